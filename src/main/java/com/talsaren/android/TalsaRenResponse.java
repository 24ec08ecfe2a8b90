/*
 * Parses a publisher reply into code, message and data. If the text is not JSON or has no int
 * code, code stays -1 and message holds the raw reply, so callers can tell failure apart by
 * getCode() != 0 alone.
 */
package com.talsaren.android;

import org.json.JSONObject;

/**
 * 发行方接口的应答 {"code":int,"message":str,"data":{...}}
 */
public class TalsaRenResponse {
    private int code = -1;
    private String message = "";
    private String data = "";

    public TalsaRenResponse(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            code = json.getInt("code");
            message = json.optString("message");
            // optString turns a nested data object into its JSON text, which callers parse again
            // with new JSONObject.
            data = json.optString("data");
        } catch (Exception e) {
            message = "bad response: " + resp;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
