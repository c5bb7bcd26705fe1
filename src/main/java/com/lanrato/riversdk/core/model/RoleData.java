package com.lanrato.riversdk.core.model;

/**
 * The game server and role the game reported (server report, character creation).
 */
public class RoleData {
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private String roleLevel;
    private String vipLevel;
    private String diamonds;
    private String castleLevel;

    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }
}
