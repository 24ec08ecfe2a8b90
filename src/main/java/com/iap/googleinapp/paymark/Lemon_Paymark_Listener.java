/*
 * One callback that delivers an error code, an error message and the response text.
 */
package com.iap.googleinapp.paymark;

public interface Lemon_Paymark_Listener {
    void Paymark_onComplete(int errorcode, String errormsg, String response);
}
