/*
 * Static helpers shared by the UI tests. One group seeds data on an AgakatServer through
 * StartedApp.call and StartedApp.upload, as other clients would. It pulls single values out of the
 * raw JSON replies with a regex instead of parsing them. The other group works on Robolectric
 * state and views: it fakes a known device location, types through an input connection, walks view
 * and fragment trees, and forces a RecyclerView to lay out so its rows exist. openFirstPhoto
 * chains these lookups and waits into the steps a tap takes from the feed to a photo's details.
 */
package com.evneza.app.agakat2.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PublicationDetailsFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.server.AgakatServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * Data other people put on the stand-in server, through its HTTP API as their clients would, and
 * small lookups in the views the tests click.
 */
public final class Seed {

    private Seed() {
    }

    public static String field(String json, String name) {
        // Matches "name": with an optional opening quote and captures up to the next quote, comma
        // or closing brace, so strings and numbers both work; the first match anywhere wins,
        // including inside nested objects, e.g. {"id":42,"x":1} with "id" gives "42".
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Whether the server's reply to that call holds the text (for waiting on a request in flight). */
    public static boolean says(AgakatServer server, String path, String form, String text) {
        try {
            // Wraps IOException in an unchecked exception so callers need no throws clause.
            return StartedApp.call(server, path, form, null).contains(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user id of a session token. */
    public static String userId(AgakatServer server, String token) throws IOException {
        // The greedy .* removes everything up to the last "auth_user_info" key, so the first id
        // after it belongs to the user, not to an object that comes earlier in the reply.
        return field(StartedApp.call(server, "user/home", "token=" + token, null).replaceFirst(".*\"auth_user_info\"", ""), "id");
    }

    /** Signs another person up and returns their session token. */
    public static String account(AgakatServer server, String email) throws IOException {
        // The whole address is URL-encoded so @ or + survive the form; the first "token" value in
        // the reply is returned.
        return field(StartedApp.call(server, "auth/signup", "email=" + enc(email), null), "token");
    }

    /** A published photowrite of that person at the place; returns its id. */
    public static String photo(AgakatServer server, String token, double lat, double lon, String description) throws Exception {
        return photo(server, token, lat, lon, description, "");
    }

    /** The same with more fields of the upload form ("&tags[]=..."). */
    public static String photo(AgakatServer server, String token, double lat, double lon, String description, String more) throws Exception {
        // Adding System.nanoTime makes the image bytes differ between calls, even when two photos
        // share a description.
        byte[] image = ("image of " + description + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        // more is appended unencoded, so callers must encode it; accuracy=5 is added only when
        // more does not already set accuracy, so that field is never sent twice.
        String reply = StartedApp.upload(server, "token=" + token + "&publish=1&location=" + lat + "," + lon
                + "&description=" + enc(description) + (more.contains("accuracy=") ? "" : "&accuracy=5") + more, image);
        // field returns the first "id" in the upload reply.
        return field(reply, "id");
    }

    public static String enc(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** The device knows where it is, and the app may ask. */
    public static void placeDevice(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location permissions are granted, so whichever one the app checks
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        // The fix is stamped with the current time, so it has a current age whenever it is read.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix is registered for the passive and the GPS provider, so a last-known lookup
        // on either returns it.
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Opens the first photo of the main screen's "all photos" tab, as a tap on it does, and
     * returns the list of the details screen's cards once they are more than the photo.
     */
    public static RecyclerView openFirstPhoto(FeedActivity feed) throws InterruptedException {
        // Takes the first RecyclerView in the feed fragment's view tree as the all-photos list.
        RecyclerView all = all(fragment(feed.getSupportFragmentManager(), PhotowritesFeedFragment.class).getView(), RecyclerView.class).get(0);
        // Waits for at least two items because row 1, treated as the first photo, is the one
        // tapped.
        StartedApp.waitFor(() -> all.getAdapter().getItemCount() > 1);
        // holder scrolls and lays the list out first, because an unbound row has no view to click.
        holder(all, 1).itemView.findViewById(R.id.photowrite_small_image).performClick();
        StartedApp.waitFor(() -> fragment(feed.getSupportFragmentManager(), PublicationDetailsFragment.class) != null);
        RecyclerView cards = all(fragment(feed.getSupportFragmentManager(), PublicationDetailsFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> cards.getAdapter().getItemCount() > 1);
        return cards;
    }

    /** Types the text at the end of the field, as a keyboard does. */
    public static void type(EditText field, String text) {
        field.requestFocus();
        // Moves the caret to the end first, because commitText inserts at the selection.
        field.setSelection(field.length());
        // commitText follows the soft-keyboard input path, so the field's filters and watchers
        // run; a newCursorPosition of 1 leaves the caret after the inserted text.
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** The row of a list that holds the view. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The views under root of that class, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A pre-order depth-first walk lists each parent before its children, which gives layout
        // order; root itself is included when it matches.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Lays a list out at a phone's size, so that it binds its rows. */
    public static void layOut(View view) {
        // EXACTLY specs of 1080 by 5000 px give the list a size without a real window, and the
        // tall height lets it bind many rows at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** The first fragment of that class on the screen, nested ones included. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // Depth-first search: each fragment is tested before its children, and only added
            // fragments have their child managers searched.
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The row at that position, scrolled to and bound. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list);
        // Can return null when the position is still unbound after layout, for example when it
        // lies past the end of the adapter.
        return list.findViewHolderForAdapterPosition(position);
    }
}
