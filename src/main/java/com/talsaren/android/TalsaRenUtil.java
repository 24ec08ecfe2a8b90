/*
 * Helpers for the SDK's HTTP calls, hashing and device details. openUrl and openUrls build their
 * connection through open, which encodes the Bundle with encodeUrl. open puts that text in the
 * query for GET or in a form body for any other method, and read then drains the reply as UTF-8.
 * md5 falls back to an empty string on failure, and most device getters do too. The ad-id getter
 * always answers with an empty id through the main looper.
 */
package com.talsaren.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talsaren.android.constant.TalsaRenURLMessage;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * SDK 工具：HTTP 请求、签名、设备信息
 */
public class TalsaRenUtil {
    private static final String TAG = "TalsaRenUtil";

    public interface LMgetLocalGoogleAdIdListener {
        void onComplete(int resultCode, String googleAdId);
    }

    /**
     * Each digest byte is masked to 0..255 and printed as two lowercase hex digits, so a success
     * is 32 characters; for example, byte -1 becomes "ff". A null input throws inside the try and
     * also gives "".
     */
    public static String md5(String str) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b)
                sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * k=v&k=v, URL-encoded; a value that is not a String is sent as its text.
     */
    public static String encodeUrl(Bundle params) {
        // A null Bundle gives an empty string, which open then leaves off the URL, or sends as an
        // empty POST body.
        if (params == null)
            return "";
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // The separator goes before every pair but the first, and URLEncoder turns a space
                // into +. For example, a=1 and b="x y" give a=1&b=x+y. Pair order is whatever
                // keySet yields.
                if (sb.length() > 0)
                    sb.append("&");
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        } catch (IOException e) {
            // URLEncoder throws this only for an unknown charset, and UTF-8 is always supported.
            // Even so, the pairs built so far are returned.
            TalsaRenLogUtil.i(TAG, "encodeUrl:" + e);
        }
        return sb.toString();
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * GET sends the params as a query string, POST as a form body. Returns the body; an HTTP error
     * status throws FileNotFoundException (or IOException) as HttpURLConnection does.
     */
    public static String openUrl(String url, String method, Bundle params, String extra) throws IOException {
        // Only the body is returned. For a status of 400 or more, getInputStream throws, so the
        // caller sees an exception instead of the status.
        HttpURLConnection conn = open(url, method, params);
        return read(conn.getInputStream());
    }

    /**
     * As openUrl, with the player id as a header; returns "body,status". The game's open API is
     * reached at the publisher's base address (meta-data talsaren.api.url), by the URL's path.
     */
    public static String openUrls(String url, String method, Bundle params, String playerId) throws IOException {
        // Only the path of url is kept and joined to BASE_URL, so its host and query are dropped;
        // for example, a URL with path /open/score goes to BASE_URL + "/open/score". The player id
        // travels as the request header playerId.
        HttpURLConnection conn = open(TalsaRenURLMessage.BASE_URL + new URL(url).getPath(), method, params, "playerId", playerId);
        int status = conn.getResponseCode();
        // Reading the status first lets an error reply be read from the error stream instead of
        // throwing. For example, status 404 with body {} returns "{},404", and a null error stream
        // gives ",500" for a 500.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        return (in == null ? "" : read(in)) + "," + status;
    }

    private static HttpURLConnection open(String url, String method, Bundle params, String... header) throws IOException {
        String query = encodeUrl(params);
        // Any method other than GET, compared case-insensitively, is sent as POST.
        boolean get = "GET".equalsIgnoreCase(method);
        // Uses & when the URL already has a query; for example, "a?x=1" with query "b=2" becomes
        // "a?x=1&b=2".
        if (get && query.length() > 0)
            url = url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(get ? "GET" : "POST");
        // header holds name, value pairs in turn. The i + 1 < length test skips a trailing name
        // that has no value.
        for (int i = 0; i + 1 < header.length; i += 2)
            conn.setRequestProperty(header[i], header[i + 1]);
        // For POST the body is fully written and closed before the connection is returned, so
        // callers only read the reply.
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return conn;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The loop ends when read returns -1 at end of stream.
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        in.close();
        // Bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // reads still decodes correctly.
        return bos.toString("UTF-8");
    }

    /**
     * Google Play services are not on this device: the id is empty, given on the main thread.
     */
    public static void getLocalGoogleAdID(Context ctx, final LMgetLocalGoogleAdIdListener listener) {
        // The post defers the call to a later loop turn even when this runs on the main thread.
        // The listener gets code 0 and an empty id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(0, "");
            }
        });
    }

    public static String getLocalAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalMacAddress(Context ctx) {
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalIpAddress(Context ctx) {
        try {
            // Returns the first non-loopback IPv4 address in interface order. IPv6 addresses are
            // skipped, and no match or an error gives an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress addr : Collections.list(ni.getInetAddresses()))
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
                        return addr.getHostAddress();
        } catch (Exception e) {
            TalsaRenLogUtil.i(TAG, "getLocalIpAddress:" + e);
        }
        return "";
    }

    public static String getLocalNetworkTypeName(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network yields an empty type name.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static String getLocalSimOperator(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }
}
