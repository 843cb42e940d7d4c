package com.evneza.app.agakat2.utils;

import android.os.Bundle;
import android.view.View;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.agakat2.widget.BackgroundInfoView$1;
import com.evneza.app.agakat2.widget.BackgroundInfoView$11;
import com.evneza.app.agakat2.widget.BackgroundInfoView$12;
import com.evneza.app.agakat2.widget.BackgroundInfoView$13;
import com.evneza.app.agakat2.widget.BackgroundInfoView$14;
import com.evneza.app.agakat2.widget.BackgroundInfoView$2;
import com.evneza.app.agakat2.widget.BackgroundInfoView$3;
import com.evneza.app.agakat2.widget.BackgroundInfoView$4;
import com.evneza.app.agakat2.widget.BackgroundInfoView$5;
import com.evneza.app.agakat2.widget.BackgroundInfoView$6;
import com.evneza.app.agakat2.widget.BackgroundInfoView$7;
import com.evneza.app.agakat2.widget.BackgroundInfoView$8;
import com.evneza.app.dsglib.Log;

/**
 * Picks and configures the empty-state view for a feed. Stub names live in the fragment's
 * saved-state bundle.
 */
public class BackgroundInfoController {
    protected String feedStub;
    protected String filteredStub = "empty_global_search";
    public BackgroundInfoView infoView;
    private BaseFeed dataSource;
    private boolean stubVisible;

    /**
     * The bundle must not be null. The feed stub may stay null until saveStub is called. The
     * filtered stub falls back to "empty_global_search".
     */
    public BackgroundInfoController(Bundle fragmentSavedState) {
        feedStub = fragmentSavedState.getString("empty_feed_stub");
        this.filteredStub = fragmentSavedState.getString("empty_filtered_stub", "empty_global_search");
    }

    /**
     * infoView is required; dataSource may be null. The last show() or hide() call is applied
     * again here, so a call made before binding takes effect once a view is bound.
     */
    public final void bind(BaseFeed dataSource, BackgroundInfoView infoView) {
        if (infoView == null) {
            throw new AssertionError("background must not be null");
        } else {
            this.infoView = infoView;
            this.dataSource = dataSource;

            this.infoView.setDataSource(this.dataSource);
            this.infoView.setEmptyFeedStub(this.feedStub);
            if (this.stubVisible) {
                this.show();
            } else {
                this.hide();
            }

        }
    }

    /**
     * Writes the bundle and the field together, so a controller rebuilt from that bundle gets the
     * same stub.
     */
    public final void saveStub(Bundle bundle, String stub) {
        bundle.putString("empty_feed_stub", stub);
        this.feedStub = stub;
    }

    /**
     * The state is recorded even with no view bound and is applied on bind.
     */
    public final void hide() {
        this.stubVisible = false;
        if (this.infoView != null) {
            this.infoView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing visible until a view is bound. Both stub names must be non-null at that point,
     * or an AssertionError is thrown.
     */
    public final void show() {
        this.stubVisible = true;
        if (this.infoView != null) {
            if (this.feedStub != null && this.filteredStub != null) {
                Log.info("AgakatApp", String.format("Showing background stub: normal: <%s> filtered: <%s> datasource: <%s>", this.feedStub, this.filteredStub, this.dataSource));
                String feedStub = this.feedStub;
                // While a filterable feed is filtering, the filtered stub replaces the normal one.
                if (this.dataSource instanceof FilterableFeed && ((FilterableFeed)this.dataSource).isFiltering()) {
                    feedStub = this.filteredStub;
                }

                this.infoView.setEmptyFeedStub(feedStub);

                // Configure the stub layout for the current stub name
                BackgroundInfoView view = this.infoView;
                // Switches on the view's own emptyFeedStub field, set from the local just above. If
                // that field is null, the string switch throws NullPointerException.
                switch (view.emptyFeedStub) {
                    case "empty_place_feed":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231508);
                        break;
                    case "no_photos_from_your_writers":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231232);
                        break;
                    case "no_published_photowrites":
                        view.setLayout(2130903081);
                        view.setIcon(2130838007);
                        view.setInfoText(2131231066);
                        break;
                    case "no_own_unpublished_photowrites":
                        view.setLayout(2130903187);
                        view.setIcon(2130838057);
                        view.secondaryView.setVisibility(View.VISIBLE);
                        view.setInfoText(2131231068);
                        view.setOnButtonPressed(new BackgroundInfoView$3(view));
                        view.button.setVisibility(View.VISIBLE);
                        break;
                    case "no_own_published_photowrites":
                        view.setLayout(2130903083);
                        view.setIcon(2130838057);
                        view.setInfoText(2131231066);
                        view.setInfoTextTwo(2131231067);
                        view.setButtonText(2131231179);
                        view.setOnButtonPressed(new BackgroundInfoView$1(view));
                        break;
                    case "no_photowrites_for_phototrek":
                        view.setLayout(2130903080);
                        view.setInfoText(2131231230);
                        view.setInfoTextTwo(2131231229);
                        view.button.setVisibility(View.VISIBLE);
                        view.setOnButtonPressed(new BackgroundInfoView$2(view));
                        break;
                    case "no_photowrites_here":
                        view.setLayout(2130903082);
                        view.setOnButtonPressed(new BackgroundInfoView$4(view));
                        break;
                    case "no_my_places_yet":
                        view.setLayout(2130903083);
                        view.setOnButtonPressed(new BackgroundInfoView$5(view));
                        break;
                    case "no_subscribed_places_yet":
                        view.setLayout(2130903083);
                        view.setInfoText(2131231074);
                        view.setInfoTextTwo(2131231075);
                        view.setButtonText(2131231073);
                        view.setOnButtonPressed(new BackgroundInfoView$6(view));
                        break;
                    case "black_list_is_empty":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231050);
                        break;
                    case "empty_global_search":
                        view.setLayout(2130903120);
                        view.setInfoText(2131231433);
                        view.setInfoTextTwo(2131231516);
                        break;
                    case "empty_hashtag_search":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231053);
                        break;
                    case "empty_dialogs_list":
                        view.setLayout(2130903116);
                        view.setIcon(2130838031);
                        view.setInfoText(2131231051);
                        view.setInfoTextTwo(2131231052);
                        break;
                    case "empty_likers_list":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231054);
                        break;
                    case "empty_photowriters_list":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231228);
                        break;
                    case "empty_trek_participants_search":
                        view.setLayout(2130903120);
                        view.setInfoText(2131231072);
                        view.setInfoTextTwo(2131231071);
                        break;
                    case "empty_trek_participants":
                        view.setLayout(2130903120);
                        view.setInfoText(2131231054);
                        view.setInfoTextTwo(2131231070);
                        break;
                    case "no_favorite_photowrites":
                        view.setLayout(2130903083);
                        view.setInfoText(2131231240);
                        view.setIcon(2130838054);
                        view.setInfoTextTwo(2131231563);
                        view.setButtonText(2131231319);
                        view.setOnButtonPressed(new BackgroundInfoView$7(view));
                        break;
                    case "no_favorite_treks":
                        view.setLayout(2130903083);
                        view.setInfoText(2131231239);
                        view.setIcon(2130838054);
                        view.setInfoTextTwo(2131231562);
                        view.setButtonText(2131230841);
                        view.setOnButtonPressed(new BackgroundInfoView$8(view));
                        break;
                    case "empty_my_photowriters":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231226);
                        break;
                    case "no_connection":
                        // These two stubs hand layout setup to the view's own methods.
                        view.showNoConnection();
                        break;
                    case "error_404":
                        view.showNotFound();
                        break;
                    case "no_wifi":
                        view.setLayout(2130903186);
                        view.setIcon(2130838001);
                        view.setInfoText(2131231271);
                        view.setInfoTextTwo(2131231270);
                        view.setButtonText(2131230876);
                        view.setOnButtonPressed(new BackgroundInfoView$11(view));
                        break;
                    case "no_published_treks":
                        view.setLayout(2130903083);
                        view.setInfoText(2131231568);
                        view.setIcon(2130838052);
                        view.setInfoTextTwo(2131230979);
                        view.setButtonText(2131230983);
                        view.setOnButtonPressed(new BackgroundInfoView$12(view));
                        break;
                    case "no_users_treks":
                        view.setLayout(2130903078);
                        break;
                    case "empty_notices_list":
                        view.setLayout(2130903118);
                        break;
                    case "become_coauthor":
                        view.setLayout(2130903083);
                        view.setInfoText(2131231505);
                        view.setIcon(2130838052);
                        view.setInfoTextTwo(2131231504);
                        // toLowerCase() uses the default locale.
                        view.button.setText(view.button.getContext().getString(2131231444).toLowerCase());
                        view.setOnButtonPressed(new BackgroundInfoView$13(view));
                        break;
                    case "no_subscribed_phototreks":
                        view.setLayout(2130903083);
                        view.setInfoText(2131231494);
                        view.setIcon(2130838052);
                        view.setInfoTextTwo(2131231495);
                        view.button.setText(view.button.getContext().getString(2131231444).toLowerCase());
                        view.setOnButtonPressed(new BackgroundInfoView$14(view));
                        break;
                    case "noone_reads_you":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231235);
                        break;
                    case "noone_reads_user":
                        view.setLayout(2130903117);
                        view.setInfoText(2131231234);
                        break;
                    // Leaves the view's current layout as it is, but the view is still made
                    // visible below.
                    case "no_photowrites_in_trek":
                        break;
                    case "no_photos":
                        view.setLayout(2130903081);
                        view.setIcon(2130838033);
                        view.setInfoText(2131231227);
                        break;
                    // Every stub name passed in must have a case here. An unknown name throws
                    // AssertionError.
                    default:
                        throw new AssertionError("Invalid feed stub: " + view.emptyFeedStub);
                }
                // Made visible only after the layout and texts for the stub are set.
                view.setVisibility(View.VISIBLE);
            } else {
                throw new AssertionError("Stub name can't be null");
            }
        }
    }
}
