/*
 * Chooses and shows the empty-state stub for a feed screen. The stub names come from a saved
 * Bundle, and show and hide record the wanted visibility even before a view exists; bind attaches
 * the BackgroundInfoView and data source and replays that state. show picks the filtered stub when
 * the data source is a FilterableFeed that is filtering, then maps the stub name to a layout,
 * icon, texts and button listener on the view and makes it visible. Unknown or null stub names end
 * in an AssertionError.
 */
package com.evneza.app.agakat2.utils;

import android.os.Bundle;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.Log;

public class BackgroundInfoController {
    /**
     * Stub used when the feed is empty and not filtered; may be null when the saved state has no
     * such key, and show then fails its assertion.
     */
    protected String feedStub;
    /**
     * The constructor replaces this initial value, using the same name as its default when the
     * bundle has none.
     */
    protected String filteredStub = "empty_global_search";
    /**
     * Null until bind; show and hide only touch the view once it is set.
     */
    public BackgroundInfoView infoView;
    /**
     * Checked on each show to decide between the normal and the filtered stub.
     */
    private BaseFeed dataSource;
    /**
     * Wanted visibility, kept while no view is bound so bind can restore it; a new controller
     * starts hidden.
     */
    private boolean stubVisible;

    /**
     * fragmentSavedState must not be null; its feed stub key is the one saveStub writes, so a stub
     * saved there is restored here.
     */
    public BackgroundInfoController(Bundle fragmentSavedState) {
        feedStub = fragmentSavedState.getString("empty_feed_stub");
        this.filteredStub = fragmentSavedState.getString("empty_filtered_stub", "empty_global_search");
    }

    public final void bind(BaseFeed dataSource, BackgroundInfoView infoView) {
        // A null view throws here; show and hide themselves only skip a missing view.
        if (infoView == null) {
            throw new AssertionError("background must not be null");
        } else {
            this.infoView = infoView;
            this.dataSource = dataSource;

            this.infoView.setDataSource(this.dataSource);
            // The unfiltered stub is set first; show, called next when the stub should be visible,
            // may replace it with the filtered one.
            this.infoView.setEmptyFeedStub(this.feedStub);
            if (this.stubVisible) {
                this.show();
            } else {
                this.hide();
            }

        }
    }

    /**
     * Updates both the bundle, so the stub survives recreation, and the field; a stub already on
     * screen keeps its layout until show runs again.
     */
    public final void saveStub(Bundle bundle, String stub) {
        bundle.putString("empty_feed_stub", stub);
        this.feedStub = stub;
    }

    public final void hide() {
        // The flag is set even with no view bound, so a later bind keeps the stub hidden.
        this.stubVisible = false;
        if (this.infoView != null) {
            this.infoView.setVisibility(View.GONE);
        }
    }

    public final void show() {
        // Set before the view check so that a later bind shows the stub.
        this.stubVisible = true;
        if (this.infoView != null) {
            // Both names must be set whenever a view is bound, even when the filtered stub would
            // not be used.
            if (this.feedStub != null && this.filteredStub != null) {
                Log.info("AgakatApp", String.format("Showing background stub: normal: <%s> filtered: <%s> datasource: <%s>", this.feedStub, this.filteredStub, this.dataSource));
                String feedStub = this.feedStub;
                // Example: a filtering FilterableFeed with feedStub "no_photos" shows filteredStub
                // instead, by default "empty_global_search", giving the two-text nothing-found
                // layout.
                if (this.dataSource instanceof FilterableFeed && ((FilterableFeed)this.dataSource).isFiltering()) {
                    feedStub = this.filteredStub;
                }

                this.infoView.setEmptyFeedStub(feedStub);

                // Configure the stub layout for the current stub name
                BackgroundInfoView view = this.infoView;
                // Switches on the view's own emptyFeedStub field, set from the local just above. If
                // that field is null, the string switch throws NullPointerException.
                switch (view.emptyFeedStub) {
                    // Most cases pick a layout resource first and then set the icon, texts, button
                    // text and button listener that layout uses.
                    case "empty_place_feed":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_empty_place);
                        break;
                    case "no_photos_from_your_writers":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_no_photos_from_writers);
                        break;
                    case "no_published_photowrites":
                        view.setLayout(R.layout.view_background_icon_text);
                        view.setIcon(R.drawable.empty_photowrites);
                        view.setInfoText(R.string.stub_no_published_photowrites);
                        break;
                    case "no_own_unpublished_photowrites":
                        view.setLayout(R.layout.view_background_own_unpublished);
                        view.setIcon(R.drawable.empty_own_photowrites);
                        // Besides the icon and text, this stub makes the view's secondary view and
                        // its button visible.
                        view.secondaryView.setVisibility(View.VISIBLE);
                        view.setInfoText(R.string.stub_no_unpublished_photowrites);
                        view.setOnButtonPressed(new BackgroundInfoView.OwnUnpublishedCameraListener(view));
                        view.button.setVisibility(View.VISIBLE);
                        break;
                    case "no_own_published_photowrites":
                        // Sets a button text and listener but does not change the button's
                        // visibility, unlike the unpublished case above.
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setIcon(R.drawable.empty_own_photowrites);
                        view.setInfoText(R.string.stub_no_published_photowrites);
                        view.setInfoTextTwo(R.string.stub_take_and_publish_hint);
                        view.setButtonText(R.string.stub_make_photowrite);
                        view.setOnButtonPressed(new BackgroundInfoView.OwnPublishedCameraListener(view));
                        break;
                    case "no_photowrites_for_phototrek":
                        view.setLayout(R.layout.view_background_texts_button);
                        view.setInfoText(R.string.stub_no_photowrites_for_trek);
                        view.setInfoTextTwo(R.string.stub_choose_photowrites_hint);
                        view.button.setVisibility(View.VISIBLE);
                        view.setOnButtonPressed(new BackgroundInfoView.TrekPhotowritesCameraListener(view));
                        break;
                    case "no_photowrites_here":
                        // Only the button listener is set here; no icon or text is assigned.
                        view.setLayout(R.layout.view_background_no_photowrites_here);
                        view.setOnButtonPressed(new BackgroundInfoView.LastPhotowritesFeedListener(view));
                        break;
                    case "no_my_places_yet":
                        // Shares its layout with other icon-text-button stubs but sets no icon,
                        // texts or button text here, only the listener.
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setOnButtonPressed(new BackgroundInfoView.IAmHereListener(view));
                        break;
                    case "no_subscribed_places_yet":
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setInfoText(R.string.stub_no_subscribed_places);
                        view.setInfoTextTwo(R.string.stub_subscribe_places_hint);
                        view.setButtonText(R.string.stub_find_places);
                        view.setOnButtonPressed(new BackgroundInfoView.PlacesSearchListener(view));
                        break;
                    case "black_list_is_empty":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_blacklist_empty);
                        break;
                    // Also the default filtered stub, chosen by show whenever a filtering feed is
                    // bound and no other filtered name was saved.
                    case "empty_global_search":
                        view.setLayout(R.layout.view_background_two_texts);
                        view.setInfoText(R.string.stub_nothing_found);
                        view.setInfoTextTwo(R.string.stub_try_another_query);
                        break;
                    case "empty_hashtag_search":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_no_hashtag_photowrites);
                        break;
                    case "empty_dialogs_list":
                        view.setLayout(R.layout.view_background_icon_two_texts);
                        view.setIcon(R.drawable.empty_dialogs);
                        view.setInfoText(R.string.stub_no_messages);
                        view.setInfoTextTwo(R.string.stub_write_from_profile);
                        break;
                    case "empty_likers_list":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_nobody_here);
                        break;
                    case "empty_photowriters_list":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_no_photowriters);
                        break;
                    case "empty_trek_participants_search":
                        view.setLayout(R.layout.view_background_two_texts);
                        view.setInfoText(R.string.stub_nobody_found);
                        view.setInfoTextTwo(R.string.stub_try_another_name);
                        break;
                    case "empty_trek_participants":
                        view.setLayout(R.layout.view_background_two_texts);
                        view.setInfoText(R.string.stub_nobody_here);
                        view.setInfoTextTwo(R.string.stub_invite_coauthors);
                        break;
                    case "no_favorite_photowrites":
                        // The two favourites stubs share layout and icon and differ in texts,
                        // button text and listener.
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setInfoText(R.string.stub_no_favourite_photowrites);
                        view.setIcon(R.drawable.empty_favourites);
                        view.setInfoTextTwo(R.string.stub_star_photowrite_hint);
                        view.setButtonText(R.string.stub_open_feed);
                        view.setOnButtonPressed(new BackgroundInfoView.FavoritePhotowritesHomeListener(view));
                        break;
                    case "no_favorite_treks":
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setInfoText(R.string.stub_no_favourite_treks);
                        view.setIcon(R.drawable.empty_favourites);
                        view.setInfoTextTwo(R.string.stub_star_trek_hint);
                        view.setButtonText(R.string.stub_open_phototreks);
                        view.setOnButtonPressed(new BackgroundInfoView.FavoriteTreksPhototreksListener(view));
                        break;
                    case "empty_my_photowriters":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_you_follow_nobody);
                        break;
                    // This stub and error_404 hand their whole setup to dedicated view methods
                    // instead of choosing a layout here.
                    case "no_connection":
                        view.showNoConnection();
                        break;
                    case "error_404":
                        view.showNotFound();
                        break;
                    case "no_wifi":
                        // Only this stub uses the no-wifi layout, filled with an icon, two texts,
                        // a button text and a listener.
                        view.setLayout(R.layout.view_background_no_wifi);
                        view.setIcon(R.drawable.empty_no_wifi);
                        view.setInfoText(R.string.stub_no_wifi);
                        view.setInfoTextTwo(R.string.stub_no_wifi_hint);
                        view.setButtonText(R.string.open_settings);
                        view.setOnButtonPressed(new BackgroundInfoView.NoWifiHomeListener(view));
                        break;
                    case "no_published_treks":
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setInfoText(R.string.stub_no_published_treks);
                        view.setIcon(R.drawable.empty_phototreks);
                        view.setInfoTextTwo(R.string.stub_create_trek_hint);
                        view.setButtonText(R.string.stub_create_trek);
                        view.setOnButtonPressed(new BackgroundInfoView.CreateTrekCameraListener(view));
                        break;
                    // This stub and empty_notices_list only swap in a dedicated layout, with no
                    // texts or listener set here.
                    case "no_users_treks":
                        view.setLayout(R.layout.view_background_no_user_treks);
                        break;
                    case "empty_notices_list":
                        view.setLayout(R.layout.view_background_no_notices);
                        break;
                    case "become_coauthor":
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setInfoText(R.string.stub_not_coauthor);
                        view.setIcon(R.drawable.empty_phototreks);
                        view.setInfoTextTwo(R.string.stub_join_trek_hint);
                        // The button text is set on the button directly and lower-cased instead of
                        // through setButtonText; no_subscribed_phototreks does the same.
                        view.button.setText(view.button.getContext().getString(R.string.search_phototreks).toLowerCase());
                        view.setOnButtonPressed(new BackgroundInfoView.BecomeCoauthorPhototreksListener(view));
                        break;
                    case "no_subscribed_phototreks":
                        view.setLayout(R.layout.view_background_icon_texts_button);
                        view.setInfoText(R.string.stub_no_subscribed_treks);
                        view.setIcon(R.drawable.empty_phototreks);
                        view.setInfoTextTwo(R.string.stub_subscribe_treks_hint);
                        view.button.setText(view.button.getContext().getString(R.string.search_phototreks).toLowerCase());
                        view.setOnButtonPressed(new BackgroundInfoView.SubscribedTreksPhototreksListener(view));
                        break;
                    // noone_reads_you and noone_reads_user differ only in their text.
                    case "noone_reads_you":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_nobody_follows_you);
                        break;
                    case "noone_reads_user":
                        view.setLayout(R.layout.view_background_text);
                        view.setInfoText(R.string.stub_nobody_follows_user);
                        break;
                    // Changes nothing on the view, yet still reaches the visibility change below,
                    // so whatever layout the view already had becomes visible.
                    case "no_photowrites_in_trek":
                        break;
                    case "no_photos":
                        view.setLayout(R.layout.view_background_icon_text);
                        view.setIcon(R.drawable.empty_photos);
                        view.setInfoText(R.string.stub_no_photos);
                        break;
                    default:
                        // Any stub name not listed above stops here, so a new stub name needs its
                        // own case.
                        throw new AssertionError("Invalid feed stub: " + view.emptyFeedStub);
                }
                // Reached by every case that does not throw, including the delegated ones.
                view.setVisibility(View.VISIBLE);
            } else {
                // Only thrown when a view is bound; with no view, show just records the flag.
                throw new AssertionError("Stub name can't be null");
            }
        }
    }
}
