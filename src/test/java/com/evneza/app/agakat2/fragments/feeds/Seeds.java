package com.evneza.app.agakat2.fragments.feeds;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.server.AgakatServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What other people do on the stand-in server, through its HTTP API as their own app would send
 * it, and a look-up of shown text.
 */
public final class Seeds {

    private Seeds() {
    }

    /**
     * The phone as its user has it: location permitted and GPS on (else the screens give way to
     * the location-problems screen). Starts the application, so config.json must be written.
     */
    public static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A condition that may ask the server. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** StartedApp.waitFor for a condition that asks the server. */
    public static void waitFor(Check check) throws InterruptedException {
        StartedApp.waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A form post; returns the "response" object of the reply. */
    public static JSONObject call(AgakatServer server, String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection call = connect(server, path, "application/x-www-form-urlencoded");
        try (OutputStream body = call.getOutputStream()) {
            body.write(form.toString().getBytes("UTF-8"));
        }
        return reply(call);
    }

    /** Signs another account up and returns its session token. */
    public static String token(AgakatServer server, String email) throws Exception {
        return login(server, email, StartedApp.signUp(server, email));
    }

    /** Logs an account in as another device of its owner would; returns the session token. */
    public static String login(AgakatServer server, String email, String password) throws Exception {
        return call(server, "auth/login", "email", email, "password", password).getJSONObject("data").getString("token");
    }

    /** The account's unread counters as the server holds them. */
    public static JSONObject notices(AgakatServer server, String token) throws Exception {
        return call(server, "user/home", "token", token).getJSONObject("auth_user_info").getJSONObject("notices");
    }

    /** Uploads a photowrite (a small image) as the token's user; returns its id. */
    public static String upload(AgakatServer server, String token, String title, double lat, double lon, float accuracy,
                                boolean publish) throws Exception {
        BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, title.hashCode() & 0xffffff);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", image);
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(image.toByteArray())) digest.append(String.format("%02x", b));
        String boundary = "seed" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"token", token, "title", title, "digest", digest.toString(), "location", lat + "," + lon,
                "accuracy", String.valueOf(accuracy), "publish", publish ? "1" : "0"};
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.jpg\"\r\n\r\n").getBytes("UTF-8"));
        body.write(image.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection call = connect(server, "photo/upload", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = call.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return reply(call).getJSONObject("data").getString("id");
    }

    private static HttpURLConnection connect(AgakatServer server, String path, String type) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", type);
        return call;
    }

    private static JSONObject reply(HttpURLConnection call) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
        }
        JSONObject packet = new JSONObject(text.toString("UTF-8"));
        if (packet.isNull("response")) throw new IllegalStateException(packet.toString());
        return packet.getJSONObject("response");
    }

    /** The titles of the photowrites a list under the view shows. */
    public static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                RecyclerView.ViewHolder holder = ((RecyclerView) root).getChildViewHolder(((RecyclerView) root).getChildAt(i));
                if (holder instanceof PhotowritesFeedAdapter.PhotowriteViewHolder) {
                    titles.add(((PhotowritesFeedAdapter.PhotowriteViewHolder) holder).photowrite.getTitle());
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) titles.addAll(titles(((ViewGroup) root).getChildAt(i)));
        }
        return titles;
    }

    /** Finishes a pull on the list, as the finger that pulled it down would. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Whether a dialog the activity shows holds the text. */
    public static boolean dialog(FragmentActivity activity, String text) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && text(fragment.getView(), text) != null) return true;
        }
        return false;
    }

    /** The shown view (visible up to the root) whose text is the given one, or null. */
    public static TextView text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
