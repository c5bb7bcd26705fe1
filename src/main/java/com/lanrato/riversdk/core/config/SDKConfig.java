/*
 * Only names constants and reads no values. Changing a constant's text breaks its tie to the
 * string resource and to every map lookup made with it.
 */
package com.lanrato.riversdk.core.config;

/**
 * Names of the SDK settings. Each field's value is the name of a string resource (in
 * res/values/riversdk_settings.xml) and the key under which GameConfig.loadConfig puts that
 * resource's text into GameConfig.getSdkConfig().
 */
public class SDKConfig {

    /** Platform key, e.g. "global". */
    public static final String PTCODE = "PTCODE";
    /** Game id, sent as gameId. */
    public static final String PRODUCTID = "PRODUCTID";
    /** Game code, sent as gameCode. */
    public static final String GAMECODE = "GAMECODE";
    /** Key that signs requests; SdkUtil.uploadParams sends it with the other settings. */
    public static final String SECRETKEY = "SECRETKEY";
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    /** Numeric SDK language code (see SdkUtil). */
    public static final String LANGUAGE = "LANGUAGE";

    /** Second-level domain of the SDK hosts. */
    public static final String RIVERSDK_SLD = "RiverSDK.SLD";
    /** Top-level domain of the SDK hosts. */
    public static final String RIVERSDK_TLD = "RiverSDK.TLD";
    /** When not empty, the base address of every SDK host, e.g. "http://127.0.0.1:8080/". */
    public static final String RIVERSDK_SERVER_URL = "RiverSDK.ServerUrl";
    /** The store the app is built for: GOOGLEPLAY, ONESTORE or DMM. */
    public static final String RIVERSDK_STORE = "RiverSDK.Store";
    /**
     * Like every setting here, its value arrives in getSdkConfig as resource text, so each reader
     * must parse a flag or number itself.
     */
    public static final String RIVERSDK_CLOSE_UPDATE = "RiverSDK.CloseUpdate";
    public static final String RIVERSDK_HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";
    public static final String RIVERSDK_OPEN_SERVER_CACHE = "RiverSDK.OpenServerCache";
    public static final String RIVERSDK_WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";
    public static final String RIVERSDK_HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";
    public static final String RIVERSDK_DEBUG = "RiverSDK.Debug";
    /** Address SdkUtil.uploadParams posts the settings to. */
    public static final String RIVERSDK_PARAMS_URL = "RiverSDK.ParamsUrl";
}
