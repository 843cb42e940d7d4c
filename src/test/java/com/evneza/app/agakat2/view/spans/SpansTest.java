/*
 * Checks, against a local test server, the touchable spans in a comment that bob leaves on ann's
 * photo. The comment "Hi @ann see #summer" must carry two TouchableSpan ranges. A tap on "@ann"
 * must open ann's photowrites feed, and after going back, a tap on "#summer" must open a feed
 * whose datasource is "#summer". The comment helper scrolls the first row of view type 16 into
 * view and returns its text. The tap helper turns a word's place in the text layout into touch
 * coordinates and sends down and up events there. The types helper lists view types so that row's
 * position can be found.
 */
package com.evneza.app.agakat2.view.spans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PublicationDetailsFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.CommentViewHolder;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// Real text measuring, so that a touch finds the word under it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpansTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** In a comment, a tap on an @name opens that user's profile and a tap on a #tag its feed. */
    @Test
    public void aMentionOpensTheProfileAndAHashtagItsFeed() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square");
        String bob = Seed.account(server, "bob@example.org");
        // %40 and %23 are the URL encodings of @ and #, and + is a space, so the comment reads "Hi
        // @ann see #summer".
        StartedApp.call(server, "comment/create", "token=" + bob + "&object_id=" + photo + "&text=Hi+%40ann+see+%23summer", null);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        RecyclerView cards = Seed.openFirstPhoto(feed);
        // Waits for the comment row, spanned text and exactly two TouchableSpan ranges, one for
        // the @name and one for the #tag, before tapping.
        StartedApp.waitFor(() -> types(cards).contains(16) && comment(cards).getText() instanceof Spanned
                && ((Spanned) comment(cards).getText()).getSpans(0, comment(cards).length(), TouchableSpan.class).length == 2);
        tap(comment(cards), "@ann");
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && ((PhotowritesFeedFragment) StartedApp.shown(feed)).user != null);
        assertEquals("ann", ((PhotowritesFeedFragment) StartedApp.shown(feed)).user.getName());

        // Back must return to PublicationDetailsPagerFragment. The comment list is then looked up
        // afresh instead of reusing cards.
        feed.onBackPressed();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
        RecyclerView again = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), PublicationDetailsFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> types(again).contains(16) && comment(again).getText() instanceof Spanned);
        tap(comment(again), "#summer");
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        // The hashtag feed is identified by its datasource argument being the tag text itself.
        assertEquals("#summer", StartedApp.shown(feed).getArguments().getString("datasource"));
    }

    /** The comment's text, scrolled into the screen as it is (a forced size would recycle the row on the next frame). */
    private static TextView comment(RecyclerView cards) {
        // Scrolling makes the row's holder exist. Idling the main looper lets the layout pass run
        // before the holder is looked up.
        cards.scrollToPosition(types(cards).indexOf(16));
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = cards.findViewHolderForAdapterPosition(types(cards).indexOf(16));
        // A missing holder yields an empty, unattached TextView instead of null, so the waits can
        // call getText() on it and simply poll again.
        return row == null ? new TextView(cards.getContext()) : ((CommentViewHolder) row).getCommentText();
    }

    /** A finger down and up on the middle of that word, and the moment the word flashes before it opens. */
    private static void tap(TextView text, String word) {
        // Offset of the word's middle character: for "@ann", which starts at index 3 after "Hi ",
        // 3 + 4/2 = 5, the first "n".
        int offset = text.getText().toString().indexOf(word) + word.length() / 2;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout positions are relative to the text area, so the total padding is added to get
        // view coordinates.
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        // The vertical middle of the line that holds that offset.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, giving a short press without
        // movement.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 200 ms so that work delayed past the flash runs before the
        // caller's wait.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Same helper as in the other tests: the view type of every position, in adapter order.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
