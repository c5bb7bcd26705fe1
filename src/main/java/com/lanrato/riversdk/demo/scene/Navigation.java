/*
 * Declares the scene transitions the demo can request: login, enter game, game, and opening or
 * removing settings.
 */
package com.lanrato.riversdk.demo.scene;

import java.util.Map;

/**
 *应用navigation的类
 *
 */
public interface Navigation {
    void gotoLoginScene();
    void gotoEnterGameScene(Map<String,String> params);
    void gotoGameScene(Map<String,String> params);
    void gotoSettingScene();
    void removeSettingScene();
}
