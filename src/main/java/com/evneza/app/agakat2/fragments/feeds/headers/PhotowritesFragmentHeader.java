/*
 * Provides a feed header row with a title, a link and an optional "more" button, plus three click
 * listeners that header owners can attach to the link or button. The header is also a
 * NotificationListener: when the selected photowrites feed changes, it shows the link only while
 * that selection is non-empty. SelectMoreClickListener, FindMoreClickListener and
 * CreateTrekSelector each work from a Phototrek, either reading the user's own photowrite feeds
 * from DataStore or handing the phototrek to UiNavigator. Views are looked up once in initViews,
 * which both constructors call before any view field is touched.
 */
package com.evneza.app.agakat2.fragments.feeds.headers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class PhotowritesFragmentHeader extends LinearLayout implements NotificationListener {

    TextView title;
    TextView link;
    TextView moreButton;
    Context context;

    /**
     * Full setup: inflates the views, applies the light Roboto typeface to the whole header, then
     * sets text resources and listeners. A null moreListener hides the more button with GONE so it
     * takes no space.
     */
    public PhotowritesFragmentHeader(Context context, int titleId, int linkId, OnClickListener linkListener, OnClickListener moreListener) {
        super(context);
        this.context = context;
        initViews();
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), this);

        title.setText(titleId);
        link.setText(linkId);
        link.setOnClickListener(linkListener);
        if (moreListener == null) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(moreListener);
        }
    }

    /**
     * Layout constructor that only inflates and looks up the views; texts, listeners, the typeface
     * and the context field are left unset. TargetApi marks the three-argument LinearLayout
     * constructor as needing API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhotowritesFragmentHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the header layout into this view and caches the title, link and more-button views;
     * these fields stay null until this runs.
     */
    private void initViews() {
        inflate(getContext(), R.layout.header_photowrites_fragment, this);
        title = (TextView) findViewById(R.id.text);
        link = (TextView) findViewById(R.id.link);
        moreButton = (TextView) findViewById(R.id.more_link);
    }

    /**
     * Reacts only to the selected-feed change event and reads the selection size from its extras:
     * a size of 0 hides the link with GONE, any other size shows it. Other notification names are
     * ignored.
     */
    @Override
    public final void onNotification(final Notification notification) {
        if ("selected_photowrites_feed_changed".equals(notification.name)) {
            final int size = notification.extras.getInt("selected_photowrites_feed_size");
            link.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Click handler that puts the user's selected photowrites at the front of the feed of their
     * photowrites outside the given phototrek, then navigates back two steps.
     */
    public static class SelectMoreClickListener implements OnClickListener {
        private final Phototrek phototrek;

        public SelectMoreClickListener(final Phototrek phototrek) {
            this.phototrek = phototrek;
        }

        @Override
        public void onClick(final View view) {
            final PhotowriteFeed selectedFeed = DataStore.getOwnSelectedPhotowritesFeed();
            final PhotowriteFeed feed = DataStore.getOwnPhotowritesExceptPhototrekFeed(phototrek.getId());
            // Removing the selected items first keeps each of them from appearing twice once they
            // are re-added below.
            feed.removeAll(selectedFeed);
            // Walking the selection backwards with addFirst keeps its order at the head. For
            // example, selected [A,B,C] and feed [X,B,Y] become [X,Y] after removeAll, then
            // [C,X,Y], then [B,C,X,Y] and finally [A,B,C,X,Y].
            for (int i = selectedFeed.size() - 1; i >= 0; i--) {
                feed.addFirst(selectedFeed.itemAt(i));
            }
            UiNavigator.goBackBy(2, this);
        }
    }

    /**
     * Click handler that opens the photowrite search for the given phototrek.
     */
    public static class FindMoreClickListener implements OnClickListener {
        private final Phototrek phototrek;

        public FindMoreClickListener(final Phototrek phototrek) {
            this.phototrek = phototrek;
        }

        @Override
        public void onClick(final View view) {
            UiNavigator.showSearchPhotowrites(this, phototrek);
        }
    }

    /**
     * Click handler that opens the create-phototrek screen only after checking the current user's
     * published photo count and the current selection.
     */
    public static class CreateTrekSelector implements OnClickListener {

        private final PhotowritesFeedFragment feedFragment;
        private final Phototrek phototrek;

        public CreateTrekSelector(final PhotowritesFeedFragment fragment, final Phototrek phototrek) {
            feedFragment = fragment;
            this.phototrek = phototrek;
        }

        @Override
        public void onClick(final View view) {
            final ExtendedAuthor user = UserProfileManager.getCurrentUser();
            // With no published photos, the dialog's button starts making a photowrite in this
            // phototrek's album instead of opening the create screen.
            if (user.getCounter().getPublishedPhotos() == 0) {
                UserNotifier.getInstance().notifyUserWithButtons(R.string.no_photowrites_message, R.string.no_photowrites_title,
                        R.string.take_photo, new AgakatDialogFragment.OnClickListener() {
                            @Override
                            public void onButtonClick(final DialogInterface dialog, final String packageName, final int which) {
                                PhotowriteMakingFlowController.makeInAlbum(phototrek);
                            }
                        });
            } else {
                final PhotowriteFeed selectedFeed = DataStore.getOwnSelectedPhotowritesFeed();
                // An empty selection still reaches the create screen, but only after the user
                // presses the dialog's button; a non-empty selection goes straight there.
                if (selectedFeed.isEmpty()) {
                    UserNotifier.getInstance().notifyUserWithButtons(R.string.remove_all_message,
                            R.string.nothing_selected_title, R.string.yes,
                            new AgakatDialogFragment.OnClickListener() {
                                @Override
                                public void onButtonClick(final DialogInterface dialog, final String packageName, final int which) {
                                    UiNavigator.showCreatePhototrek(feedFragment, phototrek);
                                }
                            });
                } else {
                    UiNavigator.showCreatePhototrek(feedFragment, phototrek);
                }
            }
        }
    }

}
