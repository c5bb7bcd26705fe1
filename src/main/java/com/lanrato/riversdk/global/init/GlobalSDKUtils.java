/*
 * Static helpers for language selection, config lookups and device setup in the global SDK.
 * initLanguage picks a locale from the saved language code, then from a numeric LANGUAGE config
 * value, then from the device locale. It applies that locale and records the matching SDK language
 * tag in AccountInfo through configAppLanguage, which falls back to en-US when no SDKLanguage
 * matches. Loading the class runs registerMessages, which fills MessageRegistry with three hint
 * texts.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AssetUtils;
import com.lanrato.riversdk.common.utils.LocaleUtil;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.MessageRegistry;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.SdkUtil;
import com.lanrato.riversdk.global.message.ErrorMessages;
import com.lanrato.riversdk.global.model.SDKLanguage;
import com.lanrato.riversdk.global.resource.LanguageAdapter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

public class GlobalSDKUtils {
    public static final String TAG = "GlobalSDKUtils";

    public static void configAppLanguage(String language, String country) {
        LogHelper.i(TAG, "configAppLanguage language:" + language);

        // When fromLanguage yields null for a language and country pair, the default tag is stored
        // instead, so AccountInfo always receives a language tag.
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(language, country);
        if (sdkLanguage != null) {
            AccountInfo.getInstance().setLanguage(sdkLanguage.getLanguage());
        } else {
            AccountInfo.getInstance().setLanguage(getDefaultLanguage());
        }
    }

    public static void initLanguage(Context context) {
        int languageCode = AccountInfo.getInstance().getLanguageCode();
        // A nonzero code means one was saved earlier, and 0 is treated as unset, which sends
        // control to the config path.
        if (languageCode != 0) {
            Locale locale = SdkUtil.getLocale(languageCode);
            SdkUtil.applyLocale(context.getApplicationContext(), locale);
            configAppLanguage(locale.getLanguage(), locale.getCountry());
        } else {
            String storeLang = GameConfig.getInstance().getSdkConfig().getStringData("LANGUAGE");
            // Only an all-digit LANGUAGE value is used. The language adapter may remap it, and the
            // remapped code is saved so that later calls take the first branch.
            if (StringUtils.isNumeric(storeLang)) {
                int localeCode = Integer.valueOf(storeLang);
                LanguageAdapter adapter = ResourceAdapterProvider.getLanguageAdapter();
                int newLanguageCode = adapter.adaptLanguageCode(localeCode);
                Locale locale = SdkUtil.getLocale(newLanguageCode);

                AccountInfo.getInstance().setLanguageCode(newLanguageCode);
                SdkUtil.applyLocale(context.getApplicationContext(), locale);

                configAppLanguage(locale.getLanguage(), locale.getCountry());
            } else {
                // A non-numeric config value falls back to the device locale. No language code is
                // saved in this branch, so the same lookup repeats on the next call.
                configAppLanguage(LocaleUtil.getLanguage(), LocaleUtil.getCountry());
            }
        }
    }

    public static String getLocaleTag() {
        // Language en with country US gives en-US. Unlike getCurrentLanguage, the result is not
        // checked against SDKLanguage.
        StringBuilder builder = new StringBuilder();
        builder.append(LocaleUtil.getLanguage()).append("-").append(LocaleUtil.getCountry());
        return builder.toString();
    }

    public static boolean isVgm() {
        String sld = getSld();
        return "vgm".equals(sld);
    }

    public static String getSld() {
        // The built-in default here is the same value that getPlatformParams supplies under this
        // key.
        return GameConfig.getInstance().getSdkConfig().getStringData("RiverSDK.SLD", "acme");
    }

    public static String getCurrentLanguage() {
        String languageTag;
        // Unlike initLanguage, this reads only the device locale and ignores any saved language
        // code.
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(LocaleUtil.getLanguage(), LocaleUtil.getCountry());
        if (sdkLanguage == null) {
            languageTag = getDefaultLanguage();
        } else {
            languageTag = sdkLanguage.getLanguage();
        }
        return languageTag;
    }

    private static void registerMessages() {
        MessageRegistry.messages.put(ErrorMessages.PACKAGE_NAME_TIP, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        MessageRegistry.messages.put(ErrorMessages.SIGNATURE_ERROR, "签名验证错误，请确保公钥正确，具体联系acme服务端技术同事");
        MessageRegistry.messages.put(ErrorMessages.GOOGLE_FRAMEWORK_TIP, "请检查手机是否装有谷歌框架");
    }

    public static String getDefaultLanguage() {
        return "en-US";
    }

    public static String getFaqPath(Context context) {
        // For game code G and language L the path is faq/G/L/index.html. If that asset is absent,
        // L is replaced with en-US, and that fallback path is returned without checking that it
        // exists.
        String gamecode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String language = AccountInfo.getInstance().getLanguage();
        StringBuilder sb = new StringBuilder();
        sb.append("faq/").append(gamecode).append("/").append(language).append("/index.html");
        if (!AssetUtils.exists(context, sb.toString())) {
            sb = new StringBuilder();
            sb.append("faq/").append(gamecode).append("/").append(getDefaultLanguage()).append("/index.html");
        }
        LogHelper.i(TAG, "assetPath=" + sb.toString());
        return sb.toString();
    }

    /**
     * The global platform's own settings: its platform key and its default host domain.
     */
    public static Bundle getPlatformParams() {
        // Fixed values that do not depend on the context or on the loaded config.
        Bundle params = new Bundle();
        params.putString("PTCODE", "global");
        params.putString("RiverSDK.SLD", "acme");
        return params;
    }

    /**
     * Keeps the device's advertising id (PREF_GPID in the login store) for the game to read. Runs
     * on a worker thread.
     */
    public static void initDeviceInfo(Context context) {
        // When the returned Info is null, an empty string is stored, so the preference is written
        // on every call.
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        String gpid = info == null ? "" : info.getId();
        LogHelper.d(TAG, "initDeviceInfo gpid:" + gpid);
        SpHelper.put(context, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID", gpid);
    }

    static {
        // Runs once when the class is first initialized, so the messages are registered before any
        // static method here can be used.
        registerMessages();
    }
}
