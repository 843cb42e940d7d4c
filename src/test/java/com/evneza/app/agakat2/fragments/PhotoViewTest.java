/*
 * As ann, opens a published photowrite of bob's in the details pager and taps its photo to bring
 * up PhotoViewFragment. The test waits for the bitmap to load, then saves the image from the
 * viewer's popup menu and checks both the saved file and the toast. It then closes the viewer and
 * opens the photowrite's third image entry as a video. A new fragment should appear, with the
 * video area visible and no menu button. The video should play from a local loopback address that
 * ends with the encoded video address. The viewer is found each time by its fragment tag
 * "PhotoViewFragment".
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import java.io.File;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp")
public class PhotoViewTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTappedPhotoOpensTheViewerWhichSavesItAndAVideoPlaysThroughTheProxy() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        // Bob publishes before ann opens the app. The test then waits until the local store holds
        // the photowrite before navigating to it by id.
        String photo = ScreenTestKit.upload(server, bob, "publish", "1", "location", "55.75,37.62");
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        StartedApp.waitFor(() -> DataStore.findPhotowrite(photo) != null);
        UiNavigator.showPhotowriteDetailsById(photo, null);
        ScreenTestKit.shown(feed, PublicationDetailsPagerFragment.class);
        StartedApp.waitFor(() -> PublicationDetailsTest.shownPage(feed) != null);

        PublicationDetailsTest.shownPage(feed).getView().findViewById(R.id.photo_touch_container).performClick();
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment") != null);
        PhotoViewFragment viewer = (PhotoViewFragment) feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment");
        // photoBitmap becomes non-null once the viewer has loaded the image.
        StartedApp.waitFor(() -> viewer.photoBitmap != null);
        assertTrue(viewer.photoBitmap != null);

        viewer.menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the save item, which has the same effect
        // as tapping that item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_save));
        // The expected file is in the public Pictures directory and is named after the photowrite
        // id plus ".jpg".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo + ".jpg");
        StartedApp.waitFor(saved::exists);
        assertTrue(saved.exists() && saved.length() > 0);
        assertEquals(feed.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());

        // A video plays through the caching proxy, with no save menu.
        viewer.backButton.performClick();
        ScreenTestKit.settle();
        // The third entry of the photowrite's image list is passed as both the video address
        // arguments of showPhotoView.
        String video = DataStore.findPhotowrite(photo).getImage().get(2);
        UiNavigator.showPhotoView(photo, video, video, null);
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment") != null);
        PhotoViewFragment player = (PhotoViewFragment) feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment");
        // player != viewer requires a new fragment instance rather than the closed one. The video
        // container must be visible and the menu button gone.
        assertTrue(player != viewer && player.videoContainer.getVisibility() == View.VISIBLE
                && player.menuButton.getVisibility() == View.GONE);
        String played = shadowOf(player.videoView).getVideoPath();
        // The played path must start with a loopback http address and end with the URL-encoded
        // video address. For example, "a/b" is encoded as "a%2Fb".
        assertTrue(played, played.startsWith("http://127.0.0.1:") && played.endsWith(URLEncoder.encode(video, "UTF-8")));
    }
}
