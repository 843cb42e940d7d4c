/*
 * Checks that the fields of the own-profile screen are saved when the user leaves it and are shown
 * again when it reopens. Text fields are typed into, the gender is set by one click, and the birth
 * date is set through the date picker. The static open and profile helpers are shared with the
 * other profile tests: one shows the screen, the other reads the current user's profile back from
 * the local server.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditOwnProfileTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asks the navigator for the edit screen and returns the fragment once it is shown; the null
     * argument is passed on as it stands.
     */
    static EditOwnProfileFragment open(FeedActivity feed) throws InterruptedException {
        UiNavigator.showEditUserProfile(null);
        return ScreenTestKit.shown(feed, EditOwnProfileFragment.class);
    }

    /**
     * Calls the server's user/profile method for the signed-in user's id and returns the "data"
     * object; tests poll it to see what has been saved.
     */
    static JSONObject profile(AgakatServer server) throws Exception {
        return Seeds.call(server, "user/profile", "user_id", UserProfileManager.getCurrentUser().getId()).getJSONObject("data");
    }

    @Test
    public void editedFieldsAreSavedOnLeavingAndShownAgain() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        EditOwnProfileFragment screen = open(feed);
        assertEquals("ann@example.org", ((TextView) feed.findViewById(R.id.email)).getText().toString());

        ((EditText) feed.findViewById(R.id.first_name_input)).setText("Ann");
        ((EditText) feed.findViewById(R.id.last_name_input)).setText("Lee");
        ((EditText) feed.findViewById(R.id.liveplace)).setText("Riga");
        ((EditText) feed.findViewById(R.id.about_input)).setText("Walks by the sea");
        // One click on the gender field sets it to the value asserted below: the male string on
        // screen, saved as 1.
        feed.findViewById(R.id.gender).performClick();
        feed.findViewById(R.id.birth_date).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the date is 17 May 1990, stored as
        // "17.05.1990" and shown as "17 May 1990".
        picker.updateDate(1990, 4, 17);
        // The date counts only once the positive button is pressed; the looper is idled afterwards
        // so the field updates.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(feed.getString(R.string.male), ((TextView) feed.findViewById(R.id.gender)).getText().toString());

        // Leaving the screen triggers the save, which reaches the server asynchronously.
        feed.onBackPressed();
        // The first name is polled as the sign that the save has arrived; the other fields are
        // then read once.
        Seeds.waitFor(() -> "Ann".equals(profile(server).getString("firstname")));
        JSONObject saved = profile(server);
        assertEquals("Lee", saved.getString("lastname"));
        assertEquals("Riga", saved.getString("liveplace"));
        assertEquals("Walks by the sea", saved.getString("about"));
        assertEquals("17.05.1990", saved.getString("birthday"));
        assertEquals(1, saved.getInt("gender"));

        // Reopening the screen shows the saved values, with the date in its long display form.
        open(feed);
        assertEquals("Lee", ((TextView) feed.findViewById(R.id.last_name_input)).getText().toString());
        assertEquals("17 May 1990", ((TextView) feed.findViewById(R.id.birth_date)).getText().toString());
    }
}
