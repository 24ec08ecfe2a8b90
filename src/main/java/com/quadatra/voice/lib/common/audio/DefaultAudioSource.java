/*
 * Both methods go through post, which sends the whole file as one body with the file name as a
 * query parameter. post checks the HTTP status and the JSON result, then returns the parsed
 * answer, and the caller reads its field from it. Calls block the calling thread, and connecting
 * and reading each time out after 10000 ms.
 */
package com.quadatra.voice.lib.common.audio;

import com.quadatra.voice.lib.config.ServerConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * POSTs the file's bytes to the upload URL, the answer is JSON {"result":0,"url":"..."}, or to the
 * speech URL, the answer is {"result":0,"text":"..."}.
 */
public class DefaultAudioSource implements AudioSource {

    @Override
    public String upload(String filePath) throws IOException {
        return post(ServerConfig.getInstance().getUploadUrl(), filePath).get("url").getAsString();
    }

    @Override
    public String speech(String filePath) throws IOException {
        return post(ServerConfig.getInstance().getSpeechUrl(), filePath).get("text").getAsString();
    }

    private JsonObject post(String url, String filePath) throws IOException {
        File file = new File(filePath);
        // The name is appended as it is; for /sd/v/a.amr, the request goes to the given URL
        // followed by ?name=a.amr.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?name=" + file.getName()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "audio/amr");
        try (OutputStream out = connection.getOutputStream()) {
            // The file is read fully into memory; a missing file throws an IOException before any
            // body bytes are written.
            out.write(Files.readAllBytes(file.toPath()));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + " http " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                body.write(buffer, 0, len);
            }
        }
        JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        // A 200 reply can still fail here: any result other than 0 throws; for example, result 3
        // gives the URL followed by "result 3".
        if (answer.get("result").getAsInt() != 0) {
            throw new IOException(url + " result " + answer.get("result").getAsInt());
        }
        return answer;
    }
}
