/*
 * Checks the nearby radius setting after logging in against a local test server. Its dialog first
 * shows 16000 and then displays the slider's progress plus 500. It writes the value to default
 * shared preferences under "pref_nearby_radius" only when the positive button is clicked, and a
 * dismissed dialog leaves the saved value and the row's shown value as they were. The helpers find
 * the settings row by its title text and open the dialog tagged "SeekBarPreferenceDialog" from it.
 * Every call looks the row up again, since the list may have rebound it in the meantime.
 */
package com.evneza.app.agakat2.view.preferences;

import static org.junit.Assert.assertEquals;

import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.preferences.AgakatPreferenceFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SeekBarPreferenceTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The radius setting's slider is saved by its button, and a slide dismissed without it is forgotten. */
    @Test
    public void theRadiusIsSavedOnlyByTheDialogsButton() throws Exception {
        server = StartedApp.startServer();
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        UiNavigator.showSettings(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof AgakatPreferenceFragment);
        RecyclerView rows = Seed.all(StartedApp.shown(feed).getView(), RecyclerView.class).get(0);

        AgakatDialogFragment dialog = open(feed, rows);
        // 16000 is what the dialog shows before anything has been saved.
        assertEquals("16000", ((TextView) dialog.getView().findViewById(R.id.seekbar_value)).getText().toString());
        ((SeekBar) dialog.getView().findViewById(R.id.seekbar)).setProgress(5000 - 500);
        assertEquals("5000", ((TextView) dialog.getView().findViewById(R.id.seekbar_value)).getText().toString());
        dialog.getView().findViewById(R.id.button_positive).performClick();
        StartedApp.waitFor(() -> !dialog.isAdded());
        // With 0 as the default, a value that was never written reads back as 0 rather than 5000.
        assertEquals(5000, PreferenceManager.getDefaultSharedPreferences(feed).getInt("pref_nearby_radius", 0));
        // The settings row's own radiusValue text must follow the saved value too.
        assertEquals("5000", ((TextView) Seed.rowOf(radiusRow(rows)).findViewById(R.id.radiusValue)).getText().toString());

        AgakatDialogFragment again = open(feed, rows);
        ((SeekBar) again.getView().findViewById(R.id.seekbar)).setProgress(1000 - 500);
        // Closed directly, without the positive button.
        again.dismiss();
        StartedApp.waitFor(() -> !again.isAdded());
        // Both the stored value and the row's text still read 5000.
        assertEquals(5000, PreferenceManager.getDefaultSharedPreferences(feed).getInt("pref_nearby_radius", 0));
        assertEquals("5000", ((TextView) Seed.rowOf(radiusRow(rows)).findViewById(R.id.radiusValue)).getText().toString());
        // Opened once more, the slider starts from what is saved.
        assertEquals("5000", ((TextView) open(feed, rows).getView().findViewById(R.id.seekbar_value)).getText().toString());
    }

    /**
     * Lays the list out so its rows exist as views, then returns the TextView whose text equals
     * the pref_nearby_radius title. The caller takes its row through Seed.rowOf. An AssertionError
     * is thrown if the row is absent.
     */
    private static TextView radiusRow(RecyclerView rows) {
        Seed.layOut(rows);
        for (TextView text : Seed.all(rows, TextView.class)) {
            if (text.getText().toString().equals(rows.getContext().getString(R.string.pref_nearby_radius))) return text;
        }
        throw new AssertionError("no radius row");
    }

    /**
     * Clicks the radius row and waits for the dialog fragment tagged "SeekBarPreferenceDialog". It
     * returns that fragment cast to AgakatDialogFragment.
     */
    private static AgakatDialogFragment open(FeedActivity feed, RecyclerView rows) throws InterruptedException {
        Seed.rowOf(radiusRow(rows)).performClick();
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("SeekBarPreferenceDialog") != null);
        return (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("SeekBarPreferenceDialog");
    }
}
