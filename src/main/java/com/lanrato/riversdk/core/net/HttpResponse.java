package com.lanrato.riversdk.core.net;

/**
 * The answer of one HTTP request: status code, status message and body text.
 */
public class HttpResponse {
    private final int code;
    private final String message;
    private final String body;

    public HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * True for an HTTP 2xx status.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }
}
