/*
 * Checks what a tap on a photowrite tile does, depending on who owns it and where it lives. It
 * builds Photowrite objects by hand and runs PhotowriteClickListener on them. Shown.dialog and
 * Shown.text read the resulting dialogs, and StartedApp.shown reports the screen that opened. The
 * cases run in order on one logged-in activity against the local server, and the last one calls
 * that server to set up a favourite first. `me` is the current user's profile, so ownership is
 * decided by the author set on each photowrite.
 */
package com.evneza.app.agakat2.utils;

import static com.evneza.app.agakat2.utils.Shown.confirm;
import static com.evneza.app.agakat2.utils.Shown.dialog;
import static com.evneza.app.agakat2.utils.Shown.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A tap on a photowrite in a feed: one's own opens for publishing or tells it is still on its way,
 * someone else's opens, unless it was withdrawn from a favourites list, which offers to drop it.
 * One's own, still on the phone, is deleted there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowriteClickListenerTest {

    /**
     * Builds a photowrite with the given author, id and published flag, and a local file image. An
     * empty id stands for one not yet on the server.
     */
    private static Photowrite photowrite(Author author, String id, boolean published) {
        Photowrite photo = new Photowrite();
        photo.setAuthor(author);
        photo.setId(id);
        photo.setPublished(published);
        photo.setImage(new ImageVideoUrl("file:///sdcard/DCIM/p1.jpg"));
        return photo;
    }

    @Test
    public void aTapOpensPublishesWarnsOrOffersToUnfavourite() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Device.locationOn();
        String bob = Seed.account(server, "bob@example.org");
        String hill = Seed.photo(server, bob, 55.7, 37.5, "Hill");
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // Query parameter carrying the logged-in account's token. It is prepended to the server
        // calls below.
        String ann = "token=" + Device.token();
        Author me = UserProfileManager.getCurrentUser();
        View tile = new View(feed);

        // An own photowrite with an empty id and a digest, placed in the upload queue, is expected
        // to answer a tap with the still-uploading notice.
        Photowrite local = photowrite(me, "", false);
        local.setDigest("d1");
        LocalPhotowriteHandler.addToUploadQueue(local, false, "");
        new PhotowriteClickListener(local, null).onClick(tile);
        assertEquals(feed.getString(R.string.photowrite_still_uploading), text(dialog(feed, "NotifyUser", null), "message"));
        // Pressing the deleter's button removes the queued photowrite. The null dialog, null tag
        // and zero button index are enough to trigger it, and the queue is empty afterwards.
        new PhotowriteDeleter(feed, local).onButtonClick(null, null, 0);
        assertEquals(feed.getString(R.string.photowrite_deleted), text(dialog(feed, "NotifyUserAndHide", null), "message"));
        assertTrue(LocalPhotowriteHandler.getPhotowritesInQueue(true).isEmpty());

        // An own photowrite that has a server id but is unpublished opens the publication screen.
        // The screen receives the photowrite itself under "photowrite_key".
        new PhotowriteClickListener(photowrite(me, "41", false), null).onClick(tile);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritePublicationFragment);
        assertEquals("41", ((Photowrite) StartedApp.shown(feed).getArguments().getParcelable("photowrite_key")).getId());

        // This author carries only `bob`'s server id, which is enough to make the photowrite
        // someone else's.
        Author author = new Author();
        author.setId(Seed.userId(server, bob));
        new PhotowriteClickListener(photowrite(author, hill, true), null).onClick(tile);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);

        // Bob withdrew the photo from publication after ann had added it to her favourites.
        StartedApp.call(server, "photo/favorite", ann + "&id=" + hill + "&value=1", null);
        // The same server id, now unpublished and in favourites, makes the tap offer to remove it
        // instead of opening it.
        Photowrite withdrawn = photowrite(author, hill, false);
        withdrawn.setInFavorites(true);
        new PhotowriteClickListener(withdrawn, null).onClick(tile);
        AgakatDialogFragment offer = dialog(feed, "NotifyUserWithConfirm", null);
        assertEquals(feed.getString(R.string.unfavourite_unpublished_message), text(offer, "message"));
        // Confirming sends the removal to the server. The test polls the photo details until the
        // favourite flag reads false.
        confirm(offer);
        StartedApp.waitFor(() -> Seed.says(server, "photo/details", ann + "&id=" + hill, "\"in_favorites\":false"));
        assertTrue(Seed.says(server, "photo/details", ann + "&id=" + hill, "\"in_favorites\":false"));
        server.stop();
    }
}
