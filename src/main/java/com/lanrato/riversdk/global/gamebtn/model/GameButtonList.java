/*
 * Reply list of game buttons, each with id, name, icon and url. Only id and url have getters, and
 * setUrl lets a caller replace a button's url before the list is handed on.
 */
package com.lanrato.riversdk.global.gamebtn.model;

import java.util.List;

/**
 * The game buttons of a reply; handed to the game as JSON, so every field of a button is kept.
 */
public class GameButtonList {

    private List<GameButton> list;

    public List<GameButton> getList() {
        return list;
    }

    public static class GameButton {
        private String id;
        private String name;
        private String icon;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
