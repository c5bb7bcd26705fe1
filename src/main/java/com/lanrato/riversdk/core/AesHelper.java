/*
 * Encrypts and decrypts strings with AesCipher through one lazily created instance that caches its
 * key. The key is the riversdk_key string resource. init loads it from a caller's context. If
 * encrypt or decrypt find the key still empty, they call fetchKey, which reads the resource
 * through the current activity, or else reads the static RIVER_KEY field of RiverConstants by
 * reflection. Once a non-empty key is stored, neither path replaces it.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.AesCipher;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.RiverConstants;

public class AesHelper {

    public static final String TAG = "AESWrapper";

    public static final String KEY_NAME = "RIVER_KEY";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AesHelper instance;
    /**
     * Null or empty means not loaded yet; every encrypt or decrypt call then retries fetchKey.
     */
    private String key = null;

    public static AesHelper getInstance() {
        if (instance == null) {
            synchronized (AesHelper.class) {
                if (instance == null) {
                    instance = new AesHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // A null context or an already loaded key makes this call do nothing.
        if (context != null && TextUtils.isEmpty(key)) {
            key = ResourceUtils.getString(context, "riversdk_key");
        }
    }

    public String decrypt(String value) {
        if (TextUtils.isEmpty(key)) {
            key = fetchKey();
        }
        return AesCipher.decrypt(value, key);

    }

    /**
     * Not cached here; callers store the result. An empty result leaves the key unloaded, so the
     * next call looks it up again.
     */
    public String fetchKey() {
        LogHelper.i(TAG, "aes key empty! use getAESKey()");
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        if (activity != null) {
            return ResourceUtils.getString(activity, "riversdk_key");
        } else {
            LogHelper.i(TAG, "getCurrentActivity empty!,use reflectGetValue()");
            return ReflectUtil.getStaticField(RiverConstants.class.getCanonicalName(), KEY_NAME);
        }
    }

    public String encrypt(String value) {
        if (TextUtils.isEmpty(key)) {
            key = fetchKey();
        }
        return AesCipher.encrypt(value, key);
    }

}
