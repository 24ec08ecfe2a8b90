/*
 * Drives the web purchase screen under Robolectric: open starts TalsaRen.webPurchase, builds the
 * activity from the intent it started and takes its WebView, so tests can read the loaded URL and
 * call the page's JavaScript bridge directly. Results reach the tests through code[0], which the
 * purchase listener sets.
 */
package com.talsaren.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.iap.PurchaseTestCase;
import com.talsaren.android.TalsaRen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TalsaRenWebviewPurchaseTest extends PurchaseTestCase {

    ShadowWebView open() {
        TalsaRen.webPurchase(activity, "1_r1_w", "gem_100", "s1", (c, m) -> code[0] = c);
        // Robolectric does not launch started activities by itself, so the intent recorded on the
        // test activity is built into a TalsaRenWebviewPurchase and taken through its lifecycle by
        // setup.
        TalsaRenWebviewPurchase page = Robolectric.buildActivity(TalsaRenWebviewPurchase.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        return Shadows.shadowOf((WebView) ReflectionHelpers.getField(page, "mWebView"));
    }

    @Test
    public void pagesFinishAndCloseReachTheListener() throws Exception {
        ShadowWebView web = open();
        String url = web.getLastLoadedUrl();
        assertTrue(url.startsWith(server.baseUrl() + "/web/usercenter?uid=20001&token=session-token&jumpto=/pay/mpay&"));
        // Fetches the page from the test server to check that it names the product and calls the
        // bridge's doFinish.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("gem_100") && html.contains("_script_2_java_.doFinish("));
        }
        Object js = web.getJavascriptInterface("_script_2_java_");
        ReflectionHelpers.callInstanceMethod(js, "doFinish",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"oid\":\"W1\",\"amount\":\"1100\",\"currency\":\"KRW\"}"));
        assertEquals(0, code[0]);
        // doClose runs on a second, newly opened screen; code[0] turning from 0 to 1 shows the
        // listener got the close.
        ReflectionHelpers.callInstanceMethod(open().getJavascriptInterface("_script_2_java_"), "doClose");
        assertEquals(1, code[0]);
    }

    @Test
    public void certificateErrorOnPageDoesNotLoadIt() {
        List<String> handled = new ArrayList<>();
        // The WebView argument is null, so the client has only the handler and the error to act
        // on.
        open().getWebViewClient().onReceivedSslError(null, new SslErrorHandler() {
            public void proceed() {
                handled.add("proceed");
            }

            public void cancel() {
                handled.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("page", "unknown", new Date(), new Date()), "https://pay.publisher.example/"));
        // Confirms the dialog, then idles the main looper so work posted by the click runs before
        // checking that only cancel was called.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("cancel"), handled);
    }
}
