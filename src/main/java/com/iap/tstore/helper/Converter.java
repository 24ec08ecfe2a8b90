/*
 * Converts command requests to JSON, and JSON text to response or receipt-verification objects.
 */
package com.iap.tstore.helper;

import com.iap.tstore.pdu.CommandRequest;
import com.iap.tstore.pdu.Response;
import com.iap.tstore.pdu.VerifyReceipt;

public interface Converter {

    String toJson(CommandRequest cmd);

    Response fromJson(String s);

    VerifyReceipt fromJson2VerifyReceipt(String s);
}
