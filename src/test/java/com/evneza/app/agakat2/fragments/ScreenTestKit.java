/*
 * Tests call open first, which sets up location and storage before logging in, then move between
 * screens through UiNavigator and use shown to wait for the screen they expect. View helpers walk
 * the tree depth-first, looking only at visible TextViews that are not EditTexts, so texts, click
 * and row all find the same views. call and upload talk to the server's HTTP API as other clients
 * would. click, confirm, pick and scrollToEnd each end with settle, so work posted by the action
 * has run before the next step.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * Steps the screen tests share: the app logged in with location on (else the main screen gives
 * way to the location-problems screen), other accounts acting through the server's HTTP API, and
 * waiting for a screen.
 */
public final class ScreenTestKit {

    private ScreenTestKit() {
    }

    /** Starts the stand-in server and the app, and logs the account in with location on. */
    public static FeedActivity open(AgakatServer server, String email) throws Exception {
        // The order matters: permissions and GPS are set before login, so the app starts out with
        // location available.
        locationOn();
        return StartedApp.loggedIn(server, email);
    }

    /** Grants the app location and storage, and turns GPS on. */
    public static void locationOn() {
        shadowOf(Device.locationOn()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Waits until the activity shows a screen of the type, and returns it. */
    public static <T> T shown(FeedActivity feed, Class<T> type) throws InterruptedException {
        // The assertion after the wait makes a timeout fail with the screen actually shown in its
        // message.
        StartedApp.waitFor(() -> type.isInstance(StartedApp.shown(feed)));
        assertTrue("shown: " + StartedApp.shown(feed), type.isInstance(StartedApp.shown(feed)));
        return type.cast(StartedApp.shown(feed));
    }

    /** A form post as another client sends it; returns the envelope's response. */
    public static JSONObject call(AgakatServer server, String path, String form) throws Exception {
        JSONObject packet = new JSONObject(StartedApp.call(server, path, form, null));
        // isNull is true for a missing key as well as a JSON null, so a reply with no "response"
        // is returned whole.
        return packet.isNull("response") ? packet : packet.getJSONObject("response");
    }

    /** Uploads a photowrite with a small image as another client does; returns its id. */
    public static String upload(AgakatServer server, String token, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("token=" + token);
        // Arguments are read as name/value pairs; only values are encoded, and an odd last name is
        // dropped. For example ("title","Lake walk","publish","1") gives
        // "token=…&title=Lake+walk&publish=1".
        for (int i = 0; i + 1 < fields.length; i += 2) form.append('&').append(fields[i]).append('=').append(enc(fields[i + 1]));
        // Adding nanoTime makes each upload's image bytes differ from the last.
        byte[] image = ("image " + System.nanoTime()).getBytes("UTF-8");
        // Unlike call, this reads "response" with no check, so a reply without one throws
        // JSONException.
        return new JSONObject(StartedApp.upload(server, form.toString(), image)).getJSONObject("response")
                .getJSONObject("data").getString("id");
    }

    public static String enc(String value) throws IOException {
        // Form encoding turns spaces into '+' and escapes reserved characters such as '&' and '='.
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Lets the main looper run for a while of its clock (layout passes, posted delays). */
    public static void settle() {
        // Advances the main looper's clock by 300 ms and runs every task that falls due in that
        // time.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** What DataStore hands its handler for the request. */
    @SuppressWarnings("unchecked")
    public static <T> T load(Consumer<DataStore.ObjectRequestHandler<T>> request) throws InterruptedException {
        // The one-element array lets the handler lambda store the value for the waiting thread to
        // read.
        Object[] result = new Object[1];
        // Errors are ignored: only a non-null value ends the wait.
        request.accept((value, error) -> result[0] = value);
        StartedApp.waitFor(() -> result[0] != null);
        return (T) result[0];
    }

    /** Every text shown under the view, joined by "|" (what is typed into fields left out). */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // An invisible view hides its whole subtree. EditText is skipped even though it is a
        // TextView, so typed input never shows up.
        if (view.getVisibility() != View.VISIBLE || view instanceof android.widget.EditText) return;
        // Every text is followed by '|': views "A" and "B" give "A|B|", so "|B|" matches B as a
        // whole only when some text comes before it.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
        }
    }

    /** Clicks the shown view with the text (or its first clickable parent), as a finger does. */
    public static void click(View root, String text) {
        View view = withText(root, text);
        assertTrue("no \"" + text + "\" in " + texts(root), view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static View withText(View view, String text) {
        // Uses the same skipping rules as collect, and returns the first exact match in child
        // order.
        if (view.getVisibility() != View.VISIBLE || view instanceof android.widget.EditText) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown dialog (the app's AgakatDialogFragment) with the tag, or null. */
    public static AgakatDialogFragment dialog(FeedActivity feed, String tag) {
        Fragment dialog = feed.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment found by its tag but no longer added yields null, so waits can tell a
        // dismissed dialog from a shown one.
        return dialog instanceof AgakatDialogFragment && dialog.isAdded() ? (AgakatDialogFragment) dialog : null;
    }

    /** Presses the positive button of the shown dialog with the tag. */
    public static void confirm(FeedActivity feed, String tag) throws InterruptedException {
        StartedApp.waitFor(() -> dialog(feed, tag) != null);
        dialog(feed, tag).getView().findViewById(R.id.button_positive).performClick();
        settle();
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    public static View row(View root, String text) {
        View view = withText(root, text);
        assertTrue("no \"" + text + "\" in " + texts(root), view != null);
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Picks the item with the title in the shown context menu. */
    public static void pick(String title) {
        // The context menu is taken to be the most recently shown AlertDialog.
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared through String.valueOf, so both String and other CharSequence
            // items match the title.
            if (title.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /** Scrolls the list to its last row, as a finger does. */
    public static void scrollToEnd(View list) {
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list;
        // The last position is count minus 1, so the list must have at least one row.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
    }
}
