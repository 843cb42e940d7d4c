/*
 * Builds PhotowritesFeedFragment instances for picking photowrites to put in or take out of a
 * phototrek, and for searching them. createForMode configures the fragment by mode string, while
 * createForSearch first picks and resets a search feed and then builds the fragment around it.
 * Both enable selection and store a background stub key for the empty state.
 */
package com.evneza.app.agakat2.fragments.feeds;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseSearchFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.menus.HelpMenuCaller;
import com.evneza.app.agakat2.utils.menus.SearchPhotowritesMenuCaller;

public class SelectPhotowritesController {

    /**
     * @param mode a mode to initialize fragment
     * @param phototrek a phototrek to modify
     */
    public static PhotowritesFeedFragment createForMode(final String mode, final Phototrek phototrek) {

        // Every mode uses the phototrek for its header, and the known modes also use its id as the
        // data source.
        if (phototrek == null) {
            throw new AssertionError("No phototrek to select photowrites for");
        }

        // Starts with an empty data source. Each known mode sets the feed through
        // setDataSource. An unknown mode falls to default with no feed set, but the fragment is
        // still made selectable.
        PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance("");
        fragment.setFragmentHeader(mode, phototrek);

        switch (mode) {
            case "mode_create_phototrek":
                fragment.setTitleStringId(R.string.photowrites_to_phototrek);
                // In each branch getFeed is only called after setDataSource has chosen the feed.
                fragment.setDataSource(phototrek.getId(), "own_photowrites_except_phototrek");
                fragment.addMenuCaller(new HelpMenuCaller(R.string.raw_add_help, R.string.help_add_text));
                fragment.addMenuCaller(new SearchPhotowritesMenuCaller(phototrek));
                fragment.getFeed().clearFilter();
                fragment.enableSelection();
                fragment.setEmptyImage(R.drawable.photo_agakat);
                fragment.saveBackgroundStub("no_own_published_photowrites");

                break;
            case "mode_add_to__phototrek":
                fragment.setTitleStringId(R.string.photowrites_to_phototrek);
                fragment.setDataSource(phototrek.getId(), "own_photowrites_except_phototrek");
                fragment.getFeed().clearFilter();
                fragment.addMenuCaller(new SearchPhotowritesMenuCaller(phototrek));
                fragment.enableSelection();
                fragment.setEmptyImage(R.drawable.photo_agakat);
                fragment.saveBackgroundStub("no_photowrites_for_phototrek");

                break;
            case "mode_remove_from_phototrek":

                // The choice depends only on whether the current user wrote the phototrek; both
                // sources are keyed by its id.
                if (UserProfileManager.isCurrentUser(phototrek.getAuthor())) {
                    fragment.setDataSource(phototrek.getId(), "single_phototrek_feed");
                } else {
                    fragment.setDataSource(phototrek.getId(), "own_photowrites_in_phototrek");
                }
                fragment.setTitleStringId(R.string.photowrites);
                fragment.getFeed().clearFilter();
                fragment.addMenuCaller(new SearchPhotowritesMenuCaller(phototrek));
                fragment.enableSelection();
                fragment.setEmptyImage(R.drawable.no_data);
                fragment.saveBackgroundStub("no_connection");

                break;
            default:
                break;
        }

        fragment.enableSelection();

        return fragment;
    }

    /**
     * @param dateEnd only date span search are using this parameter, another just leave it null
     */
    public static PhotowritesFeedFragment createForSearch(final String searchType, final Phototrek phototrek, final String query, final String dateEnd) {

        // Each search type maps to its own feed from DataStore. The chosen feed is then cleared
        // and its requester switched to exact matching, which assumes every such feed's requester
        // is a SearchFeedRequester.
        BaseSearchFeed feed;

        // Chooses and keys the search feed; an unknown type throws before any fragment is made.
        switch (searchType) {
            case "search_type_word":
                feed = DataStore.getOwnPhotowritesSearchFeed(query);
                break;
            case "search_type_hashtag":
                // phototrek may be null here, in which case no phototrek id is passed.
                feed = DataStore.getMyHashTagSearchFeed(query, phototrek == null ? null : phototrek.getId());
                break;
            case "search_type_date":
                // The date span key joins start and end with a colon, so query "a" and dateEnd "b"
                // give "a:b"; a null dateEnd would become the text "null".
                feed = DataStore.getDateSpanSearchFeed(query + ":" + dateEnd);
                break;
            default:
                throw new IllegalStateException("Undefined search type");
        }

        // reset search data
        feed.clear();
        ((BaseSearchFeed.SearchFeedRequester) feed.requester).exactMatch = true;

        // create fragment to render data
        PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance(feed.feedId, feed.feedType);

        // load extended ui
        fragment.setTitleStringId(R.string.search_photowrites);
        fragment.addMenuCaller(new HelpMenuCaller(R.string.raw_search_help, R.string.help_search_text));
        fragment.enableSelection();
        fragment.setEmptyImage(R.drawable.photo_agakat);

        // The header uses a fixed search mode, and phototrek is passed as given, including null
        // from word or date searches.
        fragment.setFragmentHeader("mode_search_for_phototrek", phototrek);

        fragment.saveBackgroundStub("empty_global_search");

        return fragment;
    }

}
