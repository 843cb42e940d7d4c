package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.server.AgakatServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Another person on the stand-in server, acting through its HTTP API as their own app would.
 */
public final class OtherUser {

    private final AgakatServer server;
    public final String token;
    public final String id;

    private OtherUser(AgakatServer server, JSONObject login) throws Exception {
        this.server = server;
        token = login.getJSONObject("data").getString("token");
        id = login.getJSONObject("auth_user_info").getString("id");
    }

    /** Signs the account up and logs it in. */
    public static OtherUser signUp(AgakatServer server, String email) throws Exception {
        String password = StartedApp.signUp(server, email);
        return new OtherUser(server, form(server, "auth/login", "email", email, "password", password));
    }

    /** A form post with this user's token; returns the reply's "response" object. */
    public JSONObject call(String path, String... pairs) throws Exception {
        String[] all = new String[pairs.length + 2];
        all[0] = "token";
        all[1] = token;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return form(server, path, all);
    }

    private static JSONObject form(AgakatServer server, String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        call.setDoOutput(true);
        try (OutputStream body = call.getOutputStream()) {
            body.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
        }
        JSONObject packet = new JSONObject(text.toString("UTF-8"));
        if (packet.isNull("response")) throw new IllegalStateException(packet.toString());
        return packet.getJSONObject("response");
    }
}
