package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for Google Play services' SafetyNet attestation: attest() answers at once on the calling
 * thread with a JWS (header.payload.signature) whose payload carries the nonce, the package name,
 * basicIntegrity true and ctsProfileMatch false (an unverified device). Without an API key it
 * fails.
 */
public final class SafetyNet {

    /** Receives the JWS result or the failure. */
    public interface AttestationListener {
        void onSuccess(String jwsResult);

        void onFailure(Exception e);
    }

    private SafetyNet() {
    }

    public static void attest(Context context, byte[] nonce, String apiKey, AttestationListener listener) {
        if (apiKey == null || apiKey.isEmpty()) {
            listener.onFailure(new IllegalArgumentException("API key missing"));
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
            payload.put("timestampMs", System.currentTimeMillis());
            payload.put("apkPackageName", context.getPackageName());
            payload.put("basicIntegrity", true);
            payload.put("ctsProfileMatch", false);
            payload.put("evaluationType", "BASIC");
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            // The header says alg none and the signature part is empty, while a real SafetyNet JWS
            // is RS256-signed with its certificate chain, so signature checks reject this one.
            String jws = Base64.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8"), flags)
                    + "." + Base64.encodeToString(payload.toString().getBytes("UTF-8"), flags)
                    + ".";
            listener.onSuccess(jws);
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }
}
