/*
 * Walks a place share to VK from the logged-in feed. With no VK token, SocialHelper starts the VK
 * login activity and opens no dialog. Once a token is stored and the login result is delivered,
 * the share dialog appears under the VK_SHARE_DIALOG tag. An expired-session error passed to
 * VKHelper's login callback clears the pending share, posts ntf_social_auth_error and starts the
 * login again, yet the dialog already open still reports its completion with a toast. A picture
 * URL the server doesn't have ends in the image-loading error toast.
 */
package com.evneza.app.agakat2.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.social.SocialHelper;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.server.AgakatServer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.concurrent.TimeUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Sharing to VK, up to the VK SDK's own share dialog: without a VK session the VK login comes
 * first; the shared picture is loaded and handed to that dialog with the link; a picture that
 * can't be loaded is told and nothing is shared.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VKShareTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the clock run on: the image loader hands out its responses in 100 ms batches. */
    private static boolean loaded(boolean shown) {
        // The argument is evaluated before the clock moves, so each poll reports the state from
        // before this 100 ms step. The next poll then sees what the step delivered.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shown;
    }

    @Test
    public void theSharedPictureGoesToTheVkShareDialog() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // Share links and the picture URL are built on the test server's loopback address and
        // port, so the image loader fetches from it.
        String site = "http://127.0.0.1:" + server.port() + "/";
        // As the share screen fills it in for a place.
        SocialHelper.ShareInfo place = new SocialHelper.ShareInfo();
        place.type = "share_place";
        place.id = "1";
        place.link = site + "place/1";
        place.imageUrl = site + "files/icons/android/xhdpi/cafe.png";

        // Without a VK session the share waits for the VK login, and goes on after it.
        SocialHelper.getInstance(feed).share(place, 0, "VK");
        Intent login = shadowOf(feed).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), login.getComponent().getClassName());
        // No dialog exists yet, because the share waits for the login result.
        assertNull(feed.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
        Map<String, String> session = new HashMap<>();
        session.put(VKAccessToken.ACCESS_TOKEN, "vk-token");
        session.put(VKAccessToken.USER_ID, "1");
        // Stores a token through replaceToken by reflection, as a finished VK login would.
        ReflectionHelpers.callStaticMethod(VKAccessToken.class, "replaceToken", ClassParameter.from(Context.class, feed),
                ClassParameter.from(VKAccessToken.class, VKAccessToken.tokenFromParameters(session)));
        // Delivering RESULT_OK for the login intent lets the waiting share go on to load the
        // picture and open the dialog.
        shadowOf(feed).receiveResult(login, Activity.RESULT_OK, null);
        StartedApp.waitFor(() -> loaded(feed.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG") != null));
        assertNotNull(feed.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));

        // VK answers the share that its session has expired (API error 5): the SDK's callback
        // forgets the share, tells the screens, and signs in to VK again.
        final List<Notification> authErrors = new ArrayList<>();
        NotificationCenter.addObserver(authErrors::add, "ntf_social_auth_error");
        // A VK_API_ERROR wrapping an API error whose code is 5, the session-expired answer the
        // comment above describes.
        VKError expired = new VKError(VKError.VK_API_ERROR);
        expired.apiError = new VKError(5);
        expired.apiError.errorCode = 5;
        // The callback is built on the same helper that holds the pending share and is invoked
        // directly, as the SDK would invoke it.
        new VKHelper.LoginResultCallback(SocialHelper.getInstance(feed).vkHelper).onError(expired);
        ShadowLooper.idleMainLooper();
        assertNull(SocialHelper.getInstance(feed).vkHelper.shareInfo);
        assertEquals(1, authErrors.size());
        // After the auth error, the next activity started is the VK login again.
        assertEquals(VKServiceActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // The open dialog still completes its share.
        VKShareDialogBuilder.VKShareDialogListener dialog = ReflectionHelpers.getField(ReflectionHelpers.getField(
                feed.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"), "mDelegate"), "mListener");
        // Completion with argument 1 shows sharedToNetwork formatted with the network's display
        // name.
        dialog.onVkShareComplete(1);
        assertEquals(feed.getString(R.string.sharedToNetwork, "\u0412\u043a\u043e\u043d\u0442\u0430\u043a\u0442\u0435"), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next toast check can only see a toast from the failing share.
        ShadowToast.reset();

        // A path the server doesn't serve, so loading the picture fails.
        place.imageUrl = site + "files/missing.jpg";
        SocialHelper.getInstance(feed).share(place, 0, "VK");
        // Polls until any toast appears. The reset above ensures it comes from this share.
        StartedApp.waitFor(() -> loaded(ShadowToast.getLatestToast() != null));
        assertEquals(feed.getString(R.string.share_image_loading_error), ShadowToast.getTextOfLatestToast());
    }
}
