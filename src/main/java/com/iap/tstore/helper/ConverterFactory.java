/*
 * One shared Converter backed by one Gson instance. The two parsers return null on a parse failure
 * instead of throwing.
 */
package com.iap.tstore.helper;

import com.google.gson.Gson;
import com.iap.tstore.pdu.CommandRequest;
import com.iap.tstore.pdu.Response;
import com.iap.tstore.pdu.VerifyReceipt;

/**
 * JSON 转换（Gson）
 */
public class ConverterFactory {

    private static final Converter converter = new Converter() {
        private final Gson gson = new Gson();

        @Override
        public String toJson(CommandRequest cmd) {
            return gson.toJson(cmd);
        }

        @Override
        public Response fromJson(String s) {
            // Gson reports malformed JSON as a RuntimeException, so callers get null both for bad
            // input and for a null string.
            try {
                return gson.fromJson(s, Response.class);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public VerifyReceipt fromJson2VerifyReceipt(String s) {
            try {
                return gson.fromJson(s, VerifyReceipt.class);
            } catch (RuntimeException e) {
                return null;
            }
        }
    };

    public static Converter getConverter() {
        return converter;
    }
}
