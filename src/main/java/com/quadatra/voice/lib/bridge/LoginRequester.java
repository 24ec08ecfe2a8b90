/*
 * Runs the login on a thread named voice-login and calls the callback from that thread. post
 * builds the body and reads the JSON answer, and request branches on its result. Network failures,
 * an HTTP status other than 200, an answer that is not a JSON object and a missing field all end
 * in callback.onError.
 */
package com.quadatra.voice.lib.bridge;

import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quadatra.voice.lib.model.msgv1.Login;
import com.quadatra.voice.lib.model.msgv1.LoginRes;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsInfoResp;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP step of a version 1 login: POSTs the login as JSON, with product and channel, to the
 * index URL. A result of 0 gives the troops server (GetTroopsInfoResp) and the user's v1 id, kept in
 * UserSession; any other result comes back as a LoginRes.
 */
public class LoginRequester {

    public void request(final Login login, final HttpRequestCallback callback) {
        // Each call starts a new thread, and nothing here limits how many logins run at once;
        // callers must not expect the callback on their own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject answer = post(login);
                    // A missing result field makes get return null, so getAsInt throws, and the
                    // catch below reports the error through onError.
                    if (answer.get("result").getAsInt() != 0) {
                        LoginRes loginRes = new LoginRes();
                        loginRes.setResult(answer.get("result").getAsInt());
                        // msg is optional; without it the LoginRes carries a null message.
                        loginRes.setMsg(answer.has("msg") ? answer.get("msg").getAsString() : null);
                        callback.onResult(loginRes);
                        return;
                    }
                    // The same yunvaId value goes into both yunvaId and userId, so both session
                    // fields hold the id from this login.
                    UserSession.getInstance().setYunvaId(answer.get("yunvaId").getAsString());
                    UserSession.getInstance().setUserId(answer.get("yunvaId").getAsString());
                    UserSession.getInstance().setPassword(login.getPassword());
                    // Without a third user, the session nickname keeps whatever value it held
                    // before.
                    if (login.getThirdUser() != null) {
                        UserSession.getInstance().setNickname(login.getThirdUser().getNickname());
                    }
                    // The whole answer, not one part of it, is converted into the
                    // GetTroopsInfoResp that onResult receives.
                    callback.onResult(DataJsonTranslation.jsonToObject(answer.toString(), GetTroopsInfoResp.class));
                } catch (Exception e) {
                    MLog.e("login request error", e);
                    callback.onError(e);
                }
            }
        }, "voice-login").start();
    }

    /**
     * Serializes the login to JSON, adds productId, channelId and appId, sends it and parses the
     * reply as a JSON object.
     */
    private JsonObject post(Login login) throws IOException {
        JsonObject body = JsonParser.parseString(DataJsonTranslation.objectToJson(login)).getAsJsonObject();
        body.addProperty("productId", ServerConfig.getInstance().getProductId());
        body.addProperty("channelId", ServerConfig.getInstance().getChannelId());
        // appId is read from UserSession, so a caller has to store it there before requesting.
        body.addProperty("appId", UserSession.getInstance().getAppId());
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.getInstance().getIndexUrl()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // No request method is set; with doOutput true, HttpURLConnection sends the body as a
        // POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Any status other than 200 becomes an IOException carrying the code; for example, a 500
        // reply gives "index http 500".
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("index http " + connection.getResponseCode());
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which stops the copy; the whole body is
            // held in memory before it is parsed.
            while ((len = in.read(buffer)) > 0) {
                answer.write(buffer, 0, len);
            }
        }
        return JsonParser.parseString(answer.toString("UTF-8")).getAsJsonObject();
    }
}
