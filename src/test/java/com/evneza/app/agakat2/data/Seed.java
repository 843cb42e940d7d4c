package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data seeded as other people make it: their calls to the stand-in server's HTTP API, each with
 * its own account's token.
 */
final class Seed {

    private static final AtomicInteger files = new AtomicInteger();

    final AgakatServer server;
    final String id, token;

    private Seed(AgakatServer server, String id, String token) {
        this.server = server;
        this.id = id;
        this.token = token;
    }

    /** Another person signed up on the server. */
    static Seed signUp(AgakatServer server, String email) throws IOException, JSONException {
        JSONObject reply = reply(server, "auth/signup", "email=" + URLEncoder.encode(email, "UTF-8"), null, null);
        return new Seed(server, reply.getJSONObject("auth_user_info").getString("id"), reply.getJSONObject("data").getString("token"));
    }

    /** The account the app is logged in with, for calls made outside the app's screens. */
    static Seed app(AgakatServer server) {
        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        return new Seed(server, user.getId(), UserProfileManager.getCurrentUserToken());
    }

    /** A call with this account's token; gives the reply's "response". */
    JSONObject call(String path, String form) throws IOException, JSONException {
        return reply(server, path, "token=" + token + (form.isEmpty() ? "" : "&" + form), null, null);
    }

    /** Posts a new photowrite (a file of its own), with the form's fields; gives its id. */
    String photo(String form) throws IOException, JSONException {
        byte[] image = ("photo " + files.incrementAndGet()).getBytes("UTF-8");
        String digest;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(image)) hex.append(String.format("%02x", b));
            digest = hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The form's own fields come first, so a "publish=0" there wins.
        String fields = (form.isEmpty() ? "" : form + "&") + "token=" + token + "&digest=" + digest + "&publish=1";
        return reply(server, "photo/upload", fields, "image", image).getJSONObject("data").getString("id");
    }

    /** Posts a form (with one file as multipart when given) and returns the reply's "response". */
    private static JSONObject reply(AgakatServer server, String path, String form, String fileField, byte[] file)
            throws IOException, JSONException {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        call.setDoOutput(true);
        String boundary = "seed" + System.nanoTime();
        if (file != null) call.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream body = call.getOutputStream()) {
            if (file == null) {
                body.write(form.getBytes("UTF-8"));
            } else {
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.substring(0, eq)
                            + "\"\r\n\r\n" + java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + "\r\n").getBytes("UTF-8"));
                }
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                        + "\"; filename=\"file\"\r\n\r\n").getBytes("UTF-8"));
                body.write(file);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
        }
        InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        JSONObject packet = new JSONObject(out.toString("UTF-8"));
        if (packet.optJSONObject("error") != null) throw new IOException(path + ": " + packet.getJSONObject("error"));
        return packet.getJSONObject("response");
    }
}
