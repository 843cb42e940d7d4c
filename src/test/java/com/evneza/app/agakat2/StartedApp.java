package com.evneza.app.agakat2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.activities.SplashActivity;
import com.evneza.app.server.AgakatServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program as its host starts it here: the stand-in server on this machine, config.json in the
 * app's files folder pointing the app at it, then SplashActivity through the real AgakatApp,
 * followed into FeedActivity. The test class must load the application lazily, so config.json is
 * in place before AgakatApp reads it.
 */
public final class StartedApp {

    private StartedApp() {
    }

    public static AgakatServer startServer() throws IOException {
        AgakatServer server = AgakatServer.start(0);
        writeConfig(server);
        return server;
    }

    public static void writeConfig(AgakatServer server) throws IOException {
        String base = "http://127.0.0.1:" + server.port() + "/";
        try (FileWriter config = new FileWriter(configFile())) {
            config.write("{\"apiUrlBase\":\"" + base + "\",\"googleApiUrlBase\":\"" + base + "\",\"agakatUrlBase\":\""
                    + base + "\",\"mobileAgakatUrlBase\":\"" + base + "\",\"agakatUrlSt1\":\"" + base + "\"}");
        }
    }

    /**
     * The config.json that AgakatApp will read: in the app's own files folder, which Robolectric
     * keeps in the test's temporary folder under the package name before the app is made.
     */
    public static File configFile() throws IOException {
        File dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.evneza.app.agakat2-dataDir").toFile();
        File files = new File(dataDir, "files");
        files.mkdirs();
        return new File(files, "config.json");
    }

    /**
     * A form post to the stand-in server, as another client would send it; returns the status.
     */
    public static int post(AgakatServer server, String path, String form) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        call.setDoOutput(true);
        try (OutputStream body = call.getOutputStream()) {
            body.write(form.getBytes("UTF-8"));
        }
        return call.getResponseCode();
    }

    /**
     * A form post to the stand-in server as another client sends it, multipart with the image when
     * one is given; returns the reply's body.
     */
    public static String call(AgakatServer server, String path, String form, byte[] image) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        call.setDoOutput(true);
        byte[] body = form.getBytes(StandardCharsets.UTF_8);
        if (image != null) {
            ByteArrayOutputStream parts = new ByteArrayOutputStream();
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                parts.write(("--b\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                        + URLDecoder.decode(field[1], "UTF-8") + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            parts.write("--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.jpg\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            parts.write(image);
            parts.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
            body = parts.toByteArray();
            call.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        }
        try (OutputStream out = call.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
        }
        return reply.toString("UTF-8");
    }

    /**
     * Uploads a photowrite of the image with the form's fields and the image's digest, as the
     * app's uploader sends it; returns the reply's body.
     */
    public static String upload(AgakatServer server, String form, byte[] image) throws IOException {
        StringBuilder digest = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(image)) digest.append(String.format("%02x", b));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return call(server, "photo/upload", form + "&digest=" + digest, image);
    }

    /**
     * Signs another account up and logs it in as its own device would; returns the session token.
     */
    public static String token(AgakatServer server, String email) throws IOException, JSONException {
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + signUp(server, email);
        return new JSONObject(call(server, "auth/login", form, null)).getJSONObject("response").getJSONObject("data").getString("token");
    }

    /**
     * Signs an account up on the stand-in server and returns the password it mailed.
     */
    public static String signUp(AgakatServer server, String email) throws IOException {
        post(server, "auth/signup", "email=" + email.replace("@", "%40"));
        String mail = server.store.outbox.get(server.store.outbox.size() - 1)[1];
        return mail.substring(mail.lastIndexOf(' ') + 1);
    }

    /**
     * Logs in through the authorization screen's own fields and button, and follows the restart
     * that a login makes.
     */
    public static FeedActivity login(FeedActivity shown, String email, String password) throws InterruptedException {
        ((EditText) shown.findViewById(R.id.ui_auth_email_field)).setText(email);
        ((EditText) shown.findViewById(R.id.ui_auth_password_field)).setText(password);
        shown.findViewById(R.id.btn_auth).performClick();
        waitUntilFinishing(shown);
        return followRestart();
    }

    /**
     * Lets the main looper run the replies of the stand-in server until the activity finishes.
     */
    public static void waitUntilFinishing(FeedActivity shown) throws InterruptedException {
        waitFor(shown::isFinishing);
    }

    /**
     * Lets the main looper run (the stand-in server's replies, posted work) until the condition
     * holds, for 5 seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Signs an account up on the stand-in server, logs it in through the authorization screen
     * and returns the main screen's activity.
     */
    public static FeedActivity loggedIn(AgakatServer server, String email) throws IOException, InterruptedException {
        String password = signUp(server, email);
        return login(openFeed(), email, password);
    }

    private static ActivityController<FeedActivity> feed;

    /**
     * The screen FeedActivity shows.
     */
    public static Fragment shown(FeedActivity shown) {
        return shown.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Starts SplashActivity, waits out its delay and starts the FeedActivity it asks for.
     */
    public static FeedActivity openFeed() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup());
    }

    /**
     * After FeedActivity finished to restart the app (a login, a switch of account): ends it as the
     * system would and follows the SplashActivity it started into the next FeedActivity.
     */
    public static FeedActivity followRestart() {
        Intent splash = shadowOf(feed.get()).getNextStartedActivity();
        close();
        return follow(Robolectric.buildActivity(SplashActivity.class, splash).setup());
    }

    /** Ends the FeedActivity shown last as the system does when the app is closed. */
    public static void close() {
        feed.pause().stop().destroy();
    }

    private static FeedActivity follow(ActivityController<SplashActivity> splash) {
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        feed = Robolectric.buildActivity(FeedActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return feed.get();
    }
}
