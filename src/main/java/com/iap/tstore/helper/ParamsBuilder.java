/*
 * Joins key=value pairs with & in the order they are put, appending keys and values exactly as
 * given.
 */
package com.iap.tstore.helper;

/**
 * 请求参数 k=v&k=v
 */
public class ParamsBuilder {
    private final StringBuilder sb = new StringBuilder();

    public ParamsBuilder put(String key, String value) {
        // & goes only between pairs: put("a","1") then put("b","2") builds a=1&b=2.
        if (sb.length() > 0)
            sb.append("&");
        sb.append(key).append("=").append(value);
        return this;
    }

    public String build() {
        return sb.toString();
    }
}
