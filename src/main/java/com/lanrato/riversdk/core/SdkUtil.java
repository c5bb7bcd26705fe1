/*
 * Localizes the SDK and reports its configuration. The SDK language code kept in AccountInfo is
 * mapped to a Locale through a fixed table, falling back to the device default. The applyLocale
 * variants push that locale into the JVM default and a context's Resources, and on API 24 and
 * above also into the default locale list. configAppLanguage goes the other way: it turns a locale
 * string into a language name stored in AccountInfo. uploadParams collects the values named by
 * SDKConfig's fields plus app details into a Bundle, posts it to the params address and toasts the
 * outcome.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtil;
import com.lanrato.riversdk.common.utils.LocaleUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

/**
 * SDK相关的工具类
 */
public class SdkUtil {
    public static final String TAG = "SDKUtil";

    /**
     * Keys are SDK language codes 1 to 16. Any other code, including 0, is unsupported and
     * resolves to LocaleUtil's default.
     */
    private static final SparseArray<Locale> LOCALES = new SparseArray<>(18);

    static {
        // SDK语言类型与Locale的对应关系
        LOCALES.put(1, Locale.SIMPLIFIED_CHINESE);
        LOCALES.put(2, Locale.US);
        LOCALES.put(3, Locale.TRADITIONAL_CHINESE);
        LOCALES.put(4, new Locale("vi", "VN"));
        LOCALES.put(5, new Locale("th", "TH"));
        LOCALES.put(6, Locale.KOREA);
        LOCALES.put(7, new Locale("tr", "TR"));
        LOCALES.put(8, Locale.JAPAN);
        LOCALES.put(9, Locale.FRANCE);
        LOCALES.put(10, Locale.GERMANY);
        LOCALES.put(11, new Locale("pt", "PT"));
        LOCALES.put(12, new Locale("es", "ES"));
        LOCALES.put(13, new Locale("ru", "RU"));
        LOCALES.put(14, new Locale("it", "IT"));
        LOCALES.put(15, new Locale("ar", "SA"));
        LOCALES.put(16, new Locale("in", "ID"));
    }

    /**
     * 根据Account接口设置的语言类型获取带有本地化语言的上下文
     *
     * @param context 当前要进行语言配置的上下文
     * @return 已经设置好本地化语言的上下文
     */
    public static Context getLocalizedContext(Context context) {
        // The language code is read from AccountInfo on every call, so a changed language takes
        // effect on the next call.
        Locale locale = getLocale(AccountInfo.getInstance().getLanguageCode());
        return applyLocale(context, locale);
    }

    public static boolean isSupportedLanguage(int language) {
        return LOCALES.indexOfKey(language) >= 0;
    }

    /**
     * Same as getLocalizedContext but drops the returned context. It relies only on the in-place
     * Resources update and the new default locale.
     */
    public static void applyLocale(Context context) {
        Locale locale = getLocale(AccountInfo.getInstance().getLanguageCode());
        applyLocale(context, locale);
    }

    public static Locale getLocale(int sdkLocale) {
        LogHelper.i(TAG, "getSysLocale sdkLocale:" + sdkLocale);
        Locale locale;
        // Example: code 4 yields vi_VN; code 17 is not in the table, so it is logged and
        // LocaleUtil.getDefaultLocale() is used.
        if (isSupportedLanguage(sdkLocale)) {
            locale = LOCALES.get(sdkLocale);
        } else {
            LogHelper.i(TAG, "getSysLocale[" + sdkLocale + "] not found in prepared map!!");
            locale = LocaleUtil.getDefaultLocale();
        }
        return locale;
    }

    public static Context applyLocale(Context context, Locale locale) {
        // locale must not be null, since toString is called before anything else.
        LogHelper.i(TAG, "configSDKLocale locale:" + locale.toString());
        Context localeContext = context;
        Resources res = context.getResources();
        Configuration config = new Configuration();
        // Starting from a copy of the current configuration means only the locale changes and
        // every other setting carries over.
        config.setTo(res.getConfiguration());

        // This changes the JVM-wide default, which affects later locale-dependent formatting
        // anywhere in the process, not just this context.
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            localeContext = context.createConfigurationContext(config);
            // The new context carries the locale in its own configuration, and the original
            // Resources are updated too, so lookups through the passed context also see it.
            res.updateConfiguration(config, res.getDisplayMetrics());
        } else {
            // Below API 24 no new context is created; the method returns the same context after
            // updating its Resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return localeContext;
    }

    /**
     * Unlike the Locale overload, this resolves the locale from an SDK code and returns the
     * configuration. The configuration context made on API 24 and above is discarded, so the
     * effect comes only from the defaults and updateConfiguration.
     */
    public static Configuration applyLocale(Context context, int sdkLocale) {
        LogHelper.i(TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Locale locale = getLocale(sdkLocale);
        Resources res = context.getResources();
        Configuration config = new Configuration();
        config.setTo(res.getConfiguration());

        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.createConfigurationContext(config);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
        }

        res.updateConfiguration(config, res.getDisplayMetrics());
        return config;
    }


    /**
     * 根据local确定语言类型并保存到AccountInfo中
     *
     * @param language local无法匹配时使用的语言类型
     * @param local    locale字符串
     */
    public static void configAppLanguage(String language, String local) {
        LogHelper.i(TAG, "configAppLanguage language:" + language + " locale:" + local);
        // When StringUtils.isNotEmpty rejects local, nothing is saved, not even the fallback
        // language.
        if (StringUtils.isNotEmpty(local)) {
            // Checks run in order on plain substrings. zh with TW, HK or MO gives tw, and "en_US"
            // gives en. "zh_CN" contains none of en, th or vi, so it reaches the zh check, and
            // "ja_JP" gives jp. "ko_KR" matches nothing and saves the language argument.
            if (local.contains("zh") && local.contains("TW")) { ////中文繁体（台湾）
                AccountInfo.getInstance().setLanguage("tw");
            } else if (local.contains("zh") && local.contains("HK")) { ////中文繁体（香港）
                AccountInfo.getInstance().setLanguage("tw");
            } else if (local.contains("zh") && local.contains("MO")) { ////中文繁体（澳门）
                AccountInfo.getInstance().setLanguage("tw");
            } else if (local.contains("en")) {
                AccountInfo.getInstance().setLanguage("en");
            } else if (local.contains("th")) {
                AccountInfo.getInstance().setLanguage("th");
            } else if (local.contains("vi")) {
                AccountInfo.getInstance().setLanguage("vi");
            } else if (local.contains("zh") && local.contains("CN")) { ////中文简体（中国）
                AccountInfo.getInstance().setLanguage("zh");
            } else if (local.contains("ja") && local.contains("JP")) { ////日语（日本）
                AccountInfo.getInstance().setLanguage("jp");
            } else {
                AccountInfo.getInstance().setLanguage(language);
            }
        }
    }

    /**
     * Each declared SDKConfig field names a setting; its value is sent under the key named by the
     * field's PARAMS_<field> string resource, with a missing value sent as "". The address is the
     * setting RiverSDK.ParamsUrl (by default the params host). The first failure ends the loop,
     * so later fields are not sent, but the fixed keys below are always added.
     */
    public static void uploadParams(final Activity context, String channel) {
        Field[] fields = SDKConfig.class.getDeclaredFields();

        int length = fields.length;
        Bundle params = new Bundle();
        for (int i = 0; i < length; i++) {
            try {
                Field field = fields[i];
                String key = field.getName();
                // The static field's value, not its name, is the config key looked up; the name
                // only picks the PARAMS_ resource that labels the value. A non-static or
                // non-String field throws here.
                String strField = GameConfig.getInstance().getSdkConfig().getStringData((String) field.get(null), "");
                params.putString(context.getString(ResourceUtils.getStringId(context, "PARAMS_" + key)), strField);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // These fixed entries go in after the loop, so they overwrite any field entry that used
        // the same key.
        String pckName = context.getPackageName();
        params.putString("platformId", channel);
        params.putString("appType", "2");
        params.putString("curPlatformId", channel);
        params.putString("appPackageName", pckName);
        params.putString("gameId", GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        params.putString("APP_PACKAGE_NAME",pckName);
        params.putString("APP_NAME", AppInfoUtil.getAppName(context));
        params.putString(context.getString(ResourceUtils.getStringId(context, "PARAMS_FACEBOOK_KEYHASH")),
                AppInfoUtil.getFacebookKeyHash(context));
        params.putString(context.getString(ResourceUtils.getStringId(context, "PARAMS_LAUNCHER_ACTIVITY")),
                AppInfoUtil.getLauncherActivity(context));
        RequestEntity requestEntity = RequestEntity.obtain(params);
        // Both outcomes toast on the passed activity; the error toast shows the message from the
        // network layer.
        NetworkClient.getInstance().request(context, GameConfig.getInstance().getSdkConfig().getStringData(SDKConfig.RIVERSDK_PARAMS_URL, "http://params.example/index.php?c=gameParams-checkParams&a=receiveParams"), requestEntity, new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                ToastUtil.toastByData(context, msg);
                LogHelper.e(TAG, "uploadADParams callbackError msg=" + msg);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                ToastUtil.toastByData(context, "上报成功！");
            }
        });
    }

}
