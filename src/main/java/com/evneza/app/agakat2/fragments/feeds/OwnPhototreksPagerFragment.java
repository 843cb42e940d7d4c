/*
 * Builds the three tabs of the user's own phototrek screen when the pager adapter is created: own,
 * participating and subscribed, added in that order. The first tab depends on the current user's
 * counters. A user with no phototreks but at least one published photo gets a photowrite selection
 * screen for starting a new phototrek; everyone else gets the regular own-phototreks feed. The
 * other two tabs are plain phototrek feeds that differ only in data source, title, empty message
 * and screen name.
 */
package com.evneza.app.agakat2.fragments.feeds;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.AgakatBasePagerFragment;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.menus.CreateContentMenuCaller;
import com.evneza.app.agakat2.utils.menus.FilterMenuCaller;

public class OwnPhototreksPagerFragment extends AgakatBasePagerFragment {
    public static OwnPhototreksPagerFragment newInstance() {
        return new OwnPhototreksPagerFragment();
    }
    @Override
    protected final void onAdapterCreated(FragmentPagerAdapter fragments) {

        // Reused for each phototrek feed tab; the branch that builds a selection fragment leaves
        // it unset.
        PhototreksFeedFragment feed;

        // 0 - добавляем ленту "1. Мои"
        ExtendedAuthor author = UserProfileManager.getCurrentUser();
        // A missing current user falls to the regular feed. Example: 0 phototreks and 5 published
        // photos opens the selection screen, while 0 phototreks and 0 photos gives the regular
        // feed with its no_published_treks message.
        if (author != null && author.getCounter().getPhototreks() == 0 && author.getCounter().getAccuratePublishedPhotos() > 0) {
            // A new, empty Phototrek is passed because in this branch the user has none yet.
            PhotowritesFeedFragment fragment = SelectPhotowritesController.createForMode("mode_create_phototrek", new Phototrek());
            fragment.setTitle(getString(R.string.own).toUpperCase());
            fragment.addMenuCaller(new CreateContentMenuCaller(0));
            fragment.setScreenName("Выбор фотораятов для фототрека");

            fragments.addFragment(fragment, 0);

        } else {
            feed = PhototreksFeedFragment.newInstance("own_phototreks_feed");
            feed.setTitle(getString(R.string.own).toUpperCase());
            feed.addMenuCaller(new FilterMenuCaller(R.string.hint_search_phototreks));
            feed.addMenuCaller(new CreateContentMenuCaller(0));
            feed.setEmptyMessageKey("no_published_treks");
            feed.setScreenName("Мои фототреки. Мои");

            fragments.addFragment(feed, 0);
        }

        // 1: добавляем ленту "2. Уаствую"
        feed = PhototreksFeedFragment.newInstance("own_phototreks_in_coauthorship_feed");
        feed.setTitle(getString(R.string.participate).toUpperCase());
        feed.addMenuCaller(new FilterMenuCaller(R.string.hint_search_phototreks));
        feed.addMenuCaller(new CreateContentMenuCaller(0));
        feed.setEmptyMessageKey("become_coauthor");
        feed.setScreenName("Мои фототреки. Я участвую");

        fragments.addFragment(feed, 0);

        // 2: добавляем ленту "3. Подписан"
        feed = PhototreksFeedFragment.newInstance("subscription_phototreks_feed");
        feed.setTitle(getString(R.string.subscription).toUpperCase());
        feed.addMenuCaller(new FilterMenuCaller(R.string.hint_search_phototreks));
        feed.addMenuCaller(new CreateContentMenuCaller(0));
        feed.setEmptyMessageKey("no_subscribed_phototreks");
        feed.setScreenName("Мои фототреки. Я подписан");

        fragments.addFragment(feed, 0);

    }
}
