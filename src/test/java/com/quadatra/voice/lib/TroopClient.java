/*
 * Joins a version 1 troop as a second member. A JSON POST to the index URL returns an id, a TCP
 * port and a token, and a v1 LoginReq carrying the token and that id is then written to that port.
 * The constructor reads no reply. readUntil skips frames until one of the wanted type arrives, and
 * each read fails with a timeout after 5 s.
 */
package com.quadatra.voice.lib;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.protocol.tlv.TlvCodec;
import com.protocol.tlv.v1.TlvManagerV1;
import com.protocol.tlv.v1.TlvSignal;
import com.quadatra.voice.lib.tlv.MessageBuilderV1;
import com.quadatra.voice.lib.tlv.protocolv1.LoginReq;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

/** A second troop member for the version 1 tests: index login, then the v1 protocol directly. */
class TroopClient {
    final Socket tcp;
    final DataInputStream in;
    final long yunvaId;

    TroopClient(String indexUrl, String troopsId, String userId) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(indexUrl).openConnection();
        // With output enabled, HttpURLConnection sends the body as a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"roomId\":\"" + troopsId + "\",\"userId\":\"" + userId + "\"}").getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole body as one token.
        JsonObject answer = JsonParser.parseString(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        yunvaId = answer.get("yunvaId").getAsLong();
        TlvManagerV1.getInstance().addTypeMetaCache(MessageBuilderV1.builderMessageClassList());
        tcp = new Socket("127.0.0.1", answer.get("port").getAsInt());
        tcp.setSoTimeout(5000);
        in = new DataInputStream(tcp.getInputStream());
        LoginReq login = MessageBuilderV1.buildLoginReq();
        login.setTroopsId(troopsId);
        login.setToken(answer.get("token").getAsString());
        // The id goes into userInfo as a JSON string, not a number.
        login.setUserInfo("{\"yunvaId\":\"" + yunvaId + "\"}");
        send(login);
    }

    void send(TlvSignal signal) throws IOException {
        tcp.getOutputStream().write(TlvManagerV1.getInstance().encodeData(signal));
    }

    @SuppressWarnings("unchecked")
    <T extends TlvSignal> T readUntil(Class<T> type) throws IOException {
        while (true) {
            byte[] frame = TlvCodec.readFrame(in);
            TlvSignal signal = TlvManagerV1.getInstance().decode(frame);
            if (type.isInstance(signal)) {
                return (T) signal;
            }
        }
    }
}
