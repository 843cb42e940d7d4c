/*
 * Builds a search pager of five SearchFragment tabs, one per result kind, all queried with the
 * same text. newInstance stores the query and maps the requested kind to a starting tab index.
 * onResume applies that index once, and onAdapterCreated creates the tabs in the order the index
 * assumes.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.menus.GlobalSearchMenuCaller;

public class GlobalSearchPagerFragment extends AgakatBasePagerFragment {

    public static GlobalSearchPagerFragment newInstance(final String query, final String types) {
        final GlobalSearchPagerFragment fragment = new GlobalSearchPagerFragment();
        fragment.getArguments().putString("query_argument", query);
        int page = 0;
        // A switch on a null string throws NullPointerException, so types must not be null; an
        // unknown kind, including "all", keeps page 0.
        switch(types) {
            case "photos":
                page = 1;
                break;
            case "users":
                page = 2;
                break;
            case "phototreks":
                page = 3;
                break;
            // "places_users" shares tab 4 with "places"; for comparison, "phototreks" gives 3.
            case "places_users":
            case "places":
                page = 4;
        }
        fragment.getArguments().putInt("page_key", page);
        fragment.addMenuCaller(new GlobalSearchMenuCaller(query));
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key is removed after use, so later resumes keep the page the user picked instead of
        // jumping back.
        if (getArguments().containsKey("page_key")) {
            setCurrentPage(getArguments().getInt("page_key", 0));
            getArguments().remove("page_key");
        }
    }

    @Override
    protected final void onAdapterCreated(final FragmentPagerAdapter fragmentPagerAdapter) {
        final String argument = getArguments().getString("query_argument");
        // Tabs are added in index order: 0 all, 1 photos, 2 users, 3 phototreks, 4 places. This
        // matches the page numbers chosen in newInstance, so reordering these calls would open the
        // wrong tab.
        AgakatBaseFragment fragment = SearchFragment.newInstance(argument, "all");
        fragment.setScreenName("Поиск. Все");
        fragment.setTitle(this.getString(R.string.search_tab_all));
        fragmentPagerAdapter.addFragment(fragment, 0);
        fragment = SearchFragment.newInstance(argument, "photos");
        fragment.setScreenName("Поиск. Фоторайты");
        fragment.setTitle(this.getString(R.string.search_tab_photos));
        fragmentPagerAdapter.addFragment(fragment, 0);
        fragment = SearchFragment.newInstance(argument, "users");
        fragment.setScreenName("Поиск. Люди");
        fragment.setTitle(this.getString(R.string.search_tab_users));
        fragmentPagerAdapter.addFragment(fragment, 0);
        fragment = SearchFragment.newInstance(argument, "phototreks");
        fragment.setScreenName("Поиск. Фототреки");
        fragment.setTitle(this.getString(R.string.search_tab_phototreks));
        fragmentPagerAdapter.addFragment(fragment, 0);
        fragment = SearchFragment.newInstance(argument, "places");
        fragment.setScreenName("Поиск. Места");
        fragment.setTitle(this.getString(R.string.search_tab_places));
        fragmentPagerAdapter.addFragment(fragment, 0);
    }

}
