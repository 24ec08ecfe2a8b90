package com.quadatra.voice.lib.model;

/**
 * A status or error code with its text, as the page gets it.
 */
public class Info {
    private int code;
    private String msg;

    public Info(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
