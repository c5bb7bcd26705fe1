/*
 * Holds the outcome of one resupply attempt. The code and message are fixed when the result is
 * created. The server's answer is attached afterwards through setData, so getData returns null
 * until it has been set.
 */
package com.lanrato.riversdk.core;

import org.json.JSONObject;

/**
 * The result of one resupply attempt. Code 1 is success (data = the server's answer); 10001 a
 * request or answer error; 20060 nothing to send (no handler, order, purchase or address).
 */
public class ResupplyResult {
    private final int code;
    private final String message;
    /**
     * Not final, because the answer is only known after the result has been created.
     */
    private JSONObject data;

    public ResupplyResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only code 1 is success; every other code, including 10001 and 20060, counts as a
        // failure.
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResupplyResult{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
