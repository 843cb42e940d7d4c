/*
 * Shows publication details in a swipeable pager. The pages come either from a DataStore feed
 * named by a type and path, or from a single publication. newInstance works out the starting page
 * index and stores it with the other inputs in the arguments, and onCreateView picks the matching
 * adapter. The current page is written back into the arguments on pause and on state saving, then
 * restored on resume after a range check. Each selected page is logged as a screen through the
 * injected analytics.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.view.adapters.fragment.PublicationDetailsPagerAdapter;

import javax.inject.Inject;

public class PublicationDetailsPagerFragment extends AgakatBaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Injected in onCreate. onPageSelected uses it, so no page may be selected before injection.
     */
    @Inject Analytics analytics;

    /**
     * When type and path are both set, the start index is the publication's position in that feed.
     * Otherwise it is 0.
     */
    public static PublicationDetailsPagerFragment newInstance(Photowrite photowrite, String type, String path) {
        PublicationDetailsPagerFragment fragment = new PublicationDetailsPagerFragment();
        fragment.resetArguments();
        fragment.setToolbarHidden(false);
        fragment.setFabHidden(true);
        fragment.setToolbarBackgroundDefault();

        Bundle arguments = fragment.getArguments();
        // resetArguments is expected to create the bundle, and a missing one fails fast.
        if (arguments == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }
        // The back icon is kept both in the field and in the arguments.
        fragment.toolbarBackButton = R.drawable.ic_back_light;
        arguments.putInt("toolbar_button_back", R.drawable.ic_back_light);

        Bundle overflowArguments = fragment.getArguments();
        if (overflowArguments == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }
        fragment.toolbarOverflowButton = R.drawable.ic_overflow_light;
        overflowArguments.putInt("toolbar_button_overflow", R.drawable.ic_overflow_light);

        // indexOf gives -1 when the publication is not in the feed. onResume skips negative
        // positions, so the pager stays on its first page. For a feed [A, B, C] with B, the index
        // is 1.
        fragment.getArguments().putInt(CURRENT_POSITION_KEY, (type == null || path == null) ? 0 : DataStore
                .getPhotowritesFeedByName(type, path).indexOf(photowrite));
        fragment.getArguments().putParcelable(PUBLICATION_KEY, photowrite);
        fragment.getArguments().putString(DATASOURCE_NAME_KEY, type);
        fragment.getArguments().putString(DATASOURCE_GROUP_KEY, path);

        return fragment;
    }

    private static final String DATASOURCE_NAME_KEY = "datasource_name_key";
    private static final String DATASOURCE_GROUP_KEY = "datasource_group_key";
    private static final String PUBLICATION_KEY = "publication_key";
    private static final String CURRENT_POSITION_KEY = "current_position_key";

    private ViewPager pager;

    @Override
    public final boolean isToolbarTranslucent() {
        // Always true for this fragment.
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection happens here, before the view exists and so before any page can be selected.
        AgakatApp.getComponent().inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_publication_details_pager, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The listener is added before the adapter is set.
        pager.addOnPageChangeListener(this);

        String type = getArguments().getString(DATASOURCE_NAME_KEY);
        String path = getArguments().getString(DATASOURCE_GROUP_KEY);
        // Feed mode needs both values. If either is missing, the adapter shows only the
        // publication from the arguments.
        if (type != null && path != null) {
            pager.setAdapter(new PublicationDetailsPagerAdapter(getChildFragmentManager(), DataStore.getPhotowritesFeedByName(type, path)));
        } else {
            pager.setAdapter(new PublicationDetailsPagerAdapter(getChildFragmentManager(), (Photowrite) getArguments().getParcelable
                    (PUBLICATION_KEY)));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        int currentPosition = getArguments().getInt(CURRENT_POSITION_KEY);
        // The position is restored only when it differs from the current page and is not negative.
        if (pager != null && pager.getCurrentItem() != currentPosition && currentPosition >= 0) {
            String type = getArguments().getString(DATASOURCE_NAME_KEY);
            String path = getArguments().getString(DATASOURCE_GROUP_KEY);
            // A count of 1 covers the single-publication adapter. For example, a stored 3 against
            // a feed of size 2 is ignored.
            int count = 1;
            if (type != null && path != null) {
                count = DataStore.getPhotowritesFeedByName(type, path).size();
            }

            if (currentPosition < count) {
                // Jumps straight to the page without animating.
                pager.setCurrentItem(currentPosition, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pager != null) {
            // The page is kept in the arguments so that the next onResume returns to it, even
            // after the view is rebuilt.
            getArguments().putInt(CURRENT_POSITION_KEY, pager.getCurrentItem());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            // This repeats onPause's bookkeeping, so the arguments hold the current page when
            // state is saved.
            getArguments().putInt(CURRENT_POSITION_KEY, pager.getCurrentItem());
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        if (pager == null) {
            return;
        }

        // The screen name comes from the fragment that the adapter's getItem returns for the
        // position. Any other fragment type is logged as "UNKNOWN".
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof PublicationDetailsPagerAdapter) {
            Fragment fragment = ((PublicationDetailsPagerAdapter) adapter).getItem(position);
            if (fragment instanceof AgakatBaseFragment) {
                analytics.logScreen(((AgakatBaseFragment) fragment).getScreenName());
            } else {
                analytics.logScreen("UNKNOWN");
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final boolean isSameFragmentType(Fragment other) {
        // Returns false for every other fragment.
        return false;
    }
}
