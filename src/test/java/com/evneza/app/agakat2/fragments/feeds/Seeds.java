/*
 * Test helpers shared by the feed tests. The first group acts as other users would: it sends
 * URL-encoded form posts through StartedApp to the server API and unwraps the "response" object of
 * each JSON reply, so tests can upload, log in from a second session and read server state. The
 * second group searches the view tree. titles and tiles collect photowrite view holders from the
 * RecyclerViews under a root, text finds a visible TextView by exact text, dialog looks for text
 * in DialogFragments, and pull fires a list's refresh listener.
 */
package com.evneza.app.agakat2.fragments.feeds;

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
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * What other people do on the stand-in server, through its HTTP API as their own app would send
 * it, and a look-up of shown text.
 */
public final class Seeds {

    private Seeds() {
    }

    /** A condition that may ask the server. */
    public interface Check {
        /**
         * May throw any exception, for example from a server call or JSON parsing; waitFor below
         * decides what becomes of it.
         */
        boolean holds() throws Exception;
    }

    /** StartedApp.waitFor for a condition that asks the server. */
    public static void waitFor(Check check) throws InterruptedException {
        // A checked exception from the check is rethrown as an unchecked IllegalStateException
        // rather than being treated as false.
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
        return response(StartedApp.call(server, path, form(pairs), null));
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
        // Only the pixel at (0, 0) varies and the other 63 pixels stay black. The low 24 bits of
        // the title's hash become that pixel's RGB colour, so images for different titles usually
        // differ in bytes.
        picture.setRGB(0, 0, title.hashCode() & 0xffffff);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", image);
        // The location goes as one "lat,lon" field, so 56.95 and 24.1 become "56.95,24.1", and
        // publish is sent as "1" or "0".
        String form = form("token", token, "title", title, "location", lat + "," + lon,
                "accuracy", String.valueOf(accuracy), "publish", publish ? "1" : "0");
        return response(StartedApp.upload(server, form, image.toByteArray())).getJSONObject("data").getString("id");
    }

    private static String form(String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        // Keys are sent as written and only values are URL-encoded. With an odd number of
        // arguments the last key is dropped, since the loop needs i + 1 in range. For example
        // ("name", "Baltic coast", "publish", "1") gives name=Baltic+coast&publish=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    private static JSONObject response(String reply) throws Exception {
        JSONObject packet = new JSONObject(reply);
        // A missing or JSON-null "response" fails with the whole reply in the exception message,
        // so a server error shows what was sent back.
        if (packet.isNull("response")) throw new IllegalStateException(packet.toString());
        return packet.getJSONObject("response");
    }

    /** The titles of the photowrites a list under the view shows. */
    public static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (PhotowritesFeedAdapter.PhotowriteViewHolder tile : tiles(root)) titles.add(tile.photowrite.getTitle());
        return titles;
    }

    /** The photowrite tiles a list under the view shows. */
    public static List<PhotowritesFeedAdapter.PhotowriteViewHolder> tiles(View root) {
        List<PhotowritesFeedAdapter.PhotowriteViewHolder> tiles = new ArrayList<>();
        // Recursion stops at a RecyclerView, and only its attached children are read. Tiles not
        // laid out and lists nested inside its rows are not included, and the order follows child
        // order.
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                RecyclerView.ViewHolder holder = ((RecyclerView) root).getChildViewHolder(((RecyclerView) root).getChildAt(i));
                if (holder instanceof PhotowritesFeedAdapter.PhotowriteViewHolder) tiles.add((PhotowritesFeedAdapter.PhotowriteViewHolder) holder);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tiles.addAll(tiles(((ViewGroup) root).getChildAt(i)));
        }
        return tiles;
    }

    /** Finishes a pull on the list, as the finger that pulled it down would. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout has no public getter for its refresh listener, so the private
        // mListener field is read by reflection. setRefreshing(true) alone shows the spinner
        // without notifying the listener, hence the direct onRefresh call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Whether a dialog the activity shows holds the text. */
    public static boolean dialog(FragmentActivity activity, String text) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A DialogFragment without a view gives null from getView, which text treats as not
            // found.
            if (fragment instanceof DialogFragment && text(fragment.getView(), text) != null) return true;
        }
        return false;
    }

    /** The shown view (visible up to the root) whose text is the given one, or null. */
    public static TextView text(View root, String text) {
        // An invisible or gone view hides its whole subtree, so a match counts only when every
        // view on the path from root is VISIBLE. The first match in depth-first child order is
        // returned.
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
