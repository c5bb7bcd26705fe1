package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one SDK request, as a mutable String map. obtain adds the parameters every
 * SDK request carries (gameId, gameCode, timeStamp, device, packageName, language, gameVersion
 * once the game has set it) where the caller did not set them, so a caller's own value (e.g. the
 * timeStamp it signed) is kept.
 */
public class RequestEntity extends HashMap<String, String> {

    private RequestEntity() {
    }

    /**
     * The Bundle's values as text (null values left out), plus the common parameters.
     */
    public static RequestEntity obtain(Bundle params) {
        RequestEntity entity = new RequestEntity();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    entity.put(key, String.valueOf(value));
                }
            }
        }
        entity.addCommonParams();
        return entity;
    }

    /**
     * The map's entries (null values left out), plus the common parameters.
     */
    public static RequestEntity obtain(Map<String, String> params) {
        RequestEntity entity = new RequestEntity();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    entity.put(entry.getKey(), entry.getValue());
                }
            }
        }
        entity.addCommonParams();
        return entity;
    }

    private void addCommonParams() {
        GameConfig config = GameConfig.getInstance();
        putCommon("gameId", config.getSdkConfig().getStringData("PRODUCTID"));
        putCommon("gameCode", config.getSdkConfig().getStringData("GAMECODE"));
        putCommon("timeStamp", AppUtils.getTimeStamp());
        putCommon("device", config.getDeviceId());
        putCommon("packageName", config.getPackageName());
        putCommon("language", AccountInfo.getInstance().getLanguage());
        putCommon("gameVersion", config.getSdkConfig().getStringData("gameVersion"));
    }

    private void putCommon(String key, String value) {
        if (value != null && !containsKey(key)) {
            put(key, value);
        }
    }
}
