package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.safetynet.SafetyNet;
import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Risk check: asks device attestation (SafetyNet) whether the device is genuine, and tracks the
 * verdict (basicIntegrity, ctsProfileMatch) or the failure. An answer whose nonce is not ours
 * counts as failed.
 */
public class DeviceEnviromentDetector {
    private static final String TAG = "DeviceEnviromentDetector";

    public static void requestSafetyNetAttestationResult(Activity activity, String apiKey) {
        if (activity == null) {
            LogHelper.w(TAG, "no activity for attestation");
            return;
        }
        final byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        SafetyNet.attest(activity, nonce, apiKey, new SafetyNet.AttestationListener() {
            @Override
            public void onSuccess(String jwsResult) {
                try {
                    String[] parts = jwsResult.split("\\.");
                    JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"));
                    byte[] answeredNonce = Base64.decode(payload.optString("nonce"), Base64.DEFAULT);
                    if (!Arrays.equals(nonce, answeredNonce)) {
                        track("nonce_mismatch", false, false);
                        return;
                    }
                    track("success", payload.optBoolean("basicIntegrity"), payload.optBoolean("ctsProfileMatch"));
                } catch (Exception e) {
                    LogHelper.e(TAG, "attestation result unreadable: " + e);
                    track("unreadable", false, false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogHelper.e(TAG, "attestation failed: " + e);
                track("failed", false, false);
            }
        });
    }

    private static void track(String status, boolean basicIntegrity, boolean ctsProfileMatch) {
        LogHelper.d(TAG, "attestation " + status + " basicIntegrity=" + basicIntegrity + " ctsProfileMatch=" + ctsProfileMatch);
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        params.put("basicIntegrity", basicIntegrity);
        params.put("ctsProfileMatch", ctsProfileMatch);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "safety_net", params);
    }
}
