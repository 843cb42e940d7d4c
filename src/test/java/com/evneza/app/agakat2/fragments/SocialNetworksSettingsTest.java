/*
 * Links and unlinks social accounts on the settings screen, with the SDKs' login flows cut short
 * at their token. Clicking the account field starts the SDK's login activity. The test then saves
 * a token directly and pauses and resumes the activity, after which the field shows the network's
 * name and the server lists it. Removing the account clears the field, empties the server's list
 * and hides the remove button. The second network is linked the same way, by setting its current
 * access token.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.vk.sdk.VKAccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SocialNetworksSettingsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void accountsAreLinkedWithTheSdksTokensAndUnlinked() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();

        UiNavigator.showSocialNetworksSettings(null);
        View screen = ScreenTestKit.shown(feed, SocialNetworksSettingsFragment.class).getView();
        TextView vk = (TextView) screen.findViewById(R.id.vk_account_username);
        // An empty field means no account of that network is linked.
        assertEquals("", vk.getText().toString());
        vk.performClick();
        // Only the started activity's description is checked, for the SDK's package name.
        String login = String.valueOf(shadowOf(feed).getNextStartedActivity());
        assertTrue(login, login.contains("com.vk.sdk"));

        // The SDK's login screen ends with a token for the app (the boundary: no real VK here),
        // and the settings screen resumes.
        VKAccessToken.tokenFromUrlString("access_token=vk-token-1&user_id=77&expires_in=0").save();
        // Pausing and then resuming runs the activity through onResume, as happens when it regains
        // focus after the SDK's login screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(feed);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(feed);
        StartedApp.waitFor(() -> "vkontakte".equals(vk.getText().toString()));
        assertEquals("vkontakte", vk.getText().toString());
        // The server must now list exactly one network, with its social_id "vkontakte".
        assertEquals("[\"vkontakte\"]", networks(ann));

        screen.findViewById(R.id.vk_remove_account).performClick();
        StartedApp.waitFor(() -> vk.getText().length() == 0);
        assertEquals("[]", networks(ann));
        // After unlinking, the remove button is hidden with GONE, not just made invisible.
        assertEquals(View.GONE, screen.findViewById(R.id.vk_remove_account).getVisibility());

        // Facebook the same way, up to its SDK's token.
        TextView fb = (TextView) screen.findViewById(R.id.fb_account_username);
        fb.performClick();
        // The token carries the app id from FacebookSdk and the user id "88"; all other fields are
        // null.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "88",
                null, null, null, null, null, null));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(feed);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(feed);
        StartedApp.waitFor(() -> "facebook".equals(fb.getText().toString()));
        assertEquals("[\"facebook\"]", networks(ann));
    }

    /** The networks linked to the account on the server. */
    private String networks(String token) throws Exception {
        org.json.JSONArray social = call(server, "user/home", "token=" + token).getJSONObject("auth_user_info").getJSONArray("social");
        StringBuilder names = new StringBuilder("[");
        // Joins every social_id in server order, quoted and comma-separated: two links give
        // ["vkontakte","facebook"], and none gives [].
        for (int i = 0; i < social.length(); i++) names.append(i > 0 ? "," : "").append('"').append(social.getJSONObject(i).getString("social_id")).append('"');
        return names.append(']').toString();
    }
}
