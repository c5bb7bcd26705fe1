/*
 * Holds the in-game button list that the server sends and hands it to the game's GAME_BUTTON
 * callback. Button data enters through setConfig, either from the init response or from
 * refreshGameButtonList's POST to gameButton/buttonList. setConfig tags each button URL with the
 * biz marker and button id, then stores the list as JSON under KEY_LIST in paramMap.
 * callbackToGame delivers paramMap once and clears the state, so the next dispatchButtons asks the
 * server again. When a tagged URL is later opened, handleBizUrl spots the marker, reads the button
 * id and launches the link page, and each delivery and click is reported as a custom_sdk_func
 * event.
 */
package com.lanrato.riversdk.global.gamebutton;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig;
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList;
import com.lanrato.riversdk.global.init.ActivityLauncher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GameButtonManager {
    public static final String TAG = "GameButtonManager";

    /**
     * Passed as setConfig's from argument; FROM_INIT only stores the list, while any other value
     * delivers it to the game at once.
     */
    public static final int FROM_INIT = 1; // get game buttons config from sdk init interface
    public static final int FROM_REFRESH = 2;  // get game buttons config from sdk refresh interface

    public static final String KEY_LIST = "list"; // key for game buttons list
    /**
     * KEY_BIZ=BIZ_GAME_BUTTON is appended to every button URL by appendBizParams, and isBizUrl
     * looks for both strings when a URL comes back.
     */
    public static final String KEY_BIZ = "cfriversdkbiz"; // url param key for sdk business id
    public static final String BIZ_GAME_BUTTON = "gameButton"; // url param value for game button business id

    public static final String TRACK_CATEGORY = "game_button";
    /**
     * Query key that holds the button id in tagged URLs; extractBizParam reads it back to tell
     * which button was clicked.
     */
    public static final String PARAM_BIZ_REPORT = "sdkBizReportParam";
    // game button action type
    public static final String ACTION_SDK_CALLBACK = "sdk_callback";
    public static final String ACTION_OPEN_LINK = "open_link";

    /**
     * Last parsed config, possibly null or invalid; joinButtonIds reads it when a delivery is
     * reported, and reset clears it.
     */
    private GameButtonConfig config;

    // param map for game to consume, key = list
    private Map<String, String> paramMap;

    /**
     * Returns the one instance, created when SingletonHolder is first loaded, so every caller
     * shares config and paramMap.
     */
    public static GameButtonManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final GameButtonManager INSTANCE = new GameButtonManager();
    }

    private GameButtonManager() {
    }

    /**
     * parse http response
     */
    private GameButtonConfig parseConfig(String jsonString) {
        GameButtonConfig buttonConfig = null;
        // Empty input yields null without calling Gson, and parse failures are logged and also
        // yield null, so callers get either a config or null.
        if (StringUtils.isEmpty(jsonString)) {
            return buttonConfig;
        }

        try {
            Gson gson = JsonUtils.getGson();
            buttonConfig = gson.fromJson(jsonString, GameButtonConfig.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!");
        }
        return buttonConfig;
    }

    /**
     * Creates the map on first use; after reset it stays null until setConfig stores a valid list
     * again.
     */
    private Map<String, String> getParamMap() {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        return paramMap;
    }

    /**
     * Drops both the config and the delivered list, so hasButtonList turns false and the next
     * dispatchButtons fetches from the server again.
     */
    private void reset() {
        config = null;
        paramMap = null;
    }

    /**
     * set game button data
     *
     * @param from FROM_INIT or FROM_REFRESH
     */
    public synchronized void setConfig(Context context, int from, JSONObject gameBtnData) {
        LogHelper.d(TAG, "setGameBtnConfig context=" + context + " from=" + from
                + " gameBtnData=" + gameBtnData);
        // A null payload leaves any earlier config and list untouched.
        if (gameBtnData == null) {
            return;
        }

        // config is replaced even when the new data fails to parse or is invalid, but in that case
        // paramMap keeps the list from an earlier call.
        config = parseConfig(gameBtnData.toString());
        // URLs are tagged before serialization, so the JSON handed to the game already carries the
        // biz marker and button id.
        appendBizParams(config);
        if (config != null && config.isValid()) {
            try {
                // The button list is turned back into a JSON array string, because paramMap only
                // holds strings.
                Type buttonListType = new TypeToken<List<GameButtonList.GameButton>>() {
                }.getType();
                JsonArray buttonList = JsonUtils.getGson().toJsonTree(config.getData().getList(), buttonListType).getAsJsonArray();
                getParamMap().put(KEY_LIST, buttonList.toString());
                // callback to game
                if (FROM_INIT != from) {
                    callbackToGame(context);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * callback button data if present, otherwise refresh it from server
     */
    public void dispatchButtons(Context context) {
        // Delivers cached data if it exists; otherwise it sends a request, and the success path
        // through setConfig delivers the result.
        if (hasButtonList()) {
            callbackToGame(context);
        } else {
            // refresh button data
            refreshGameButtonList(context);
        }
    }

    /**
     * refresh button config from server
     */
    public void refreshGameButtonList(final Context context) {
        // The POST body carries the player's account and role fields from buildBundle.
        Bundle postBundle = buildBundle();
        RequestEntity entity = RequestEntity.obtain(postBundle);
        String requestUrl = ApiUrlProvider.getInstance().getUrl(7, "gameButton/buttonList");
        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackError(String errMsg) {
                LogHelper.e(TAG, "refreshGameButtonList error :" + errMsg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "refreshGameButtonList callbackSuccess result:" + StringUtils.valueOf(result));
                if (result != null) {
                    // A null context is passed, so the callbackToGame that follows runs with
                    // context null.
                    setConfig(null, FROM_REFRESH, result);
                }
            }
        };
        NetworkClient.getInstance().post(context, requestUrl,
                entity, jsonCallback);
    }

    private boolean isBizUrl(String bizUrl) {
        // These are plain substring checks: the key and the value must each appear somewhere in
        // the URL, not necessarily as a pair.
        return StringUtils.isNotEmpty(bizUrl) && bizUrl.contains(KEY_BIZ)
                && bizUrl.contains(BIZ_GAME_BUTTON);
    }

    private String joinButtonIds(GameButtonConfig gameButtonConfig) {
        // Builds a comma list such as 3,7,12 for the delivery event by appending each id with a
        // comma and then dropping the final comma.
        if (gameButtonConfig == null || !gameButtonConfig.isDataValid()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<GameButtonList.GameButton> buttons = gameButtonConfig.getData().getList();
        for (GameButtonList.GameButton button : buttons) {
            stringBuilder.append(button.getId()).append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * if there is button data to dispatch
     */
    public boolean hasButtonList() {
        // Decides only on whether paramMap exists, which holds from a valid setConfig until
        // callbackToGame resets the state.
        return paramMap != null && paramMap.size() >= 0;
    }

    public void scheduleDispatch(final Context context) {
        // dispatch the buttons after a delay
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchButtons(context);
            }
        }, 3000l);
    }

    /**
     * append sdk biz params into each button url
     */
    private void appendBizParams(GameButtonConfig gameButtonConfig) {
        // Changes the buttons in place; null or invalid configs are skipped.
        if (gameButtonConfig == null || !gameButtonConfig.isDataValid()) {
            return;
        }
        List<GameButtonList.GameButton> buttons = gameButtonConfig.getData().getList();
        for (GameButtonList.GameButton button : buttons) {
            String url = button.getUrl();
            StringBuilder paramBuilder = new StringBuilder();
            paramBuilder.append(KEY_BIZ).append("=").append(BIZ_GAME_BUTTON).append("&");
            paramBuilder.append(PARAM_BIZ_REPORT).append("=").append(button.getId());
            if (url.indexOf("?") >= 0) {
                url = url + "&" + paramBuilder;
            } else {
                url = url + "?" + paramBuilder;
            }
            button.setUrl(url);
        }
    }

    public void openButtonLink(Context context, String bizId) {
        // The launched page receives the account and role fields plus the clicked button id under
        // "id".
        Bundle postBundle = buildBundle();
        postBundle.putString("id", bizId);
        ActivityLauncher.launch(context, postBundle);

        // Reported after the launch; trackAction drops the event when bizId is null or empty.
        trackAction(ACTION_OPEN_LINK, bizId);
    }

    private void trackAction(String actionCode, String bizId) {
        // Both values must be non-empty, so a delivery whose ids could not be joined is not
        // reported.
        if (  StringUtils.isNotEmpty(actionCode) && StringUtils.isNotEmpty(bizId)){
            Map<String, Object> parmMap = new HashMap<>();
            parmMap.put("action_type",actionCode);
            parmMap.put("sdk_btn_id",bizId);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func",TRACK_CATEGORY,parmMap);
        }
    }

    /**
     * get params for network request
     */
    public Bundle buildBundle() {
        // Values are read from GameConfig and AccountInfo at call time, so refreshes and link
        // opens use the current login and role.
        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String loginNameStr = AccountInfo.getInstance().getLoginName();
        String uid = AccountInfo.getInstance().getUid();
        String roleIdStr = AccountInfo.getInstance().getRoleId();
        String serverIdStr = AccountInfo.getInstance().getGameServerId();
        String roleLevelStr = AccountInfo.getInstance().getRoleLevel();
        String roleNameStr = AccountInfo.getInstance().getRoleName();

        Bundle postBundle = new Bundle();
        postBundle.putString("gameId", gameId);
        postBundle.putString("loginAccount", loginNameStr);
        postBundle.putString("uid", uid);
        postBundle.putString("roleId", roleIdStr);
        postBundle.putString("roleLevel", roleLevelStr);
        postBundle.putString("serverId", serverIdStr);
        postBundle.putString("roleName", roleNameStr);

        return postBundle;
    }

    public void callbackToGame(Context context) {
        ResultCallback resultCallback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON);
        // only runs when both callback and paramMap exist; reset afterwards so it is not invoked repeatedly
        if (resultCallback != null && paramMap != null) {
            LogHelper.d(TAG, "gameButtonCallback2Game  gameBtnList:" + paramMap);
            // Result code 1 with the map whose KEY_LIST entry holds the button JSON.
            resultCallback.onResult(1, paramMap);
            // Ids are taken from config before reset clears it, so reset has to stay last.
            trackAction(ACTION_SDK_CALLBACK, joinButtonIds(config));
            reset();
        }
    }

    public static String extractParam(String url, String key) {
        // The trailing & lets the pattern's closing & match a parameter at the very end of the
        // URL.
        url = url + "&";
        // The value may only be letters and digits. Trace:
        // ...?cfriversdkbiz=gameButton&sdkBizReportParam=5 plus & matches &sdkBizReportParam=5&,
        // splitting on = gives 5&, and removing & leaves 5; a value with other characters gives no
        // match and null.
        Pattern pattern =Pattern.compile("(\\?|&){1}#{0,1}"+key+"="+"[a-zA-Z0-9]*(&{1})");
        Matcher matcher =pattern.matcher(url);
        String ret = null;
        if(matcher.find()){
            ret = matcher.group(0).split("=")[1].replace("&","");
        }
        return ret;
    }

    private String extractBizParam(String url) {
        String bizParam = null;
        try {
            // Decoding first means an encoded URL, for example one using %26 for &, shows its
            // parameters to the regex.
            String tempUrl = URLDecoder.decode(url,"UTF-8");
            bizParam = extractParam(tempUrl,PARAM_BIZ_REPORT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bizParam;
    }

    public boolean handleBizUrl(Context context, String url) {
        boolean isBizUrl = isBizUrl(url);
        if (isBizUrl) {
            String bizId = extractBizParam(url);
            // bizId may be null when the id is missing; the link still opens and only the event is
            // skipped. The return value tells the caller whether the URL was taken.
            openButtonLink(context, bizId);
        }
        return isBizUrl;
    }
}
