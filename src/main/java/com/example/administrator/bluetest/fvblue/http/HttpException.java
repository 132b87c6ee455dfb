package com.example.administrator.bluetest.fvblue.http;

/**
 * A request that failed: its HTTP code (0 when no answer came) and the action it was made for.
 */
public class HttpException extends Exception {
    private final int code;
    private final String action;

    /**
     * A code of 0 means no HTTP answer came. action is null when the request's data map had no
     * "action".
     */
    public HttpException(int code, String action) {
        super("HTTP " + code + " for " + action);
        this.code = code;
        this.action = action;
    }

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }
}
