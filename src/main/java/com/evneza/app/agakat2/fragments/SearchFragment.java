/*
 * Shows search results for a query and action in a pull-to-refresh list backed by a SearchFeed
 * from DataStore. onCreate reads the arguments set by newInstance, fetches the feed and reloads it
 * when needed. onCreateView builds the list once, wires refresh and scroll prefetching to the
 * feed, and subscribes to its loading notifications. Each finished load then stops the spinner,
 * shows or hides the loading footer and rebuilds the spelling-suggestion header; onDestroy drops
 * the subscription.
 */
package com.evneza.app.agakat2.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.SearchFeed;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RecyclerViewScrollPrefetcher;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.adapters.SearchResultsAdapter;
import com.evneza.app.agakat2.view.spans.AgakatTypefaceSpan;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

/**
 * Фрагмент поиска, содержит список с поисковой выдачей.
 */
public class SearchFragment extends AgakatBaseFragment implements NotificationListener {

    public static SearchFragment newInstance(String query, String action) {
        SearchFragment fragment = new SearchFragment();
        Bundle extras = new Bundle();
        extras.putString("arg_key_query", query);
        extras.putString("arg_key_action", action);
        fragment.setArguments(extras);
        return fragment;
    }

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchFeed feed;
    private String query;
    private String action;

    private View headerView;
    private View footerView;
    private SearchResultsAdapter resultsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        query = extras.getString("arg_key_query");
        action = extras.getString("arg_key_action");
        feed = DataStore.getSearchFeed(extras.getString("arg_key_query"), extras.getString("arg_key_action"));
        // Reloads on a fresh start, or after a restore when the cached feed has no items; a
        // restored fragment whose feed has items keeps them without a new request.
        if (feed.isEmpty() || savedInstanceState == null) {
            feed.reload();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = null;
        // Inflation and all wiring happen only when rootView is still null and removeFromParent
        // reports false; otherwise the cached rootView is returned as is, so listeners and the
        // observer are not added twice.
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull discards the current feed state and requests it again; the spinner is
                    // cleared in onNotification when that load finishes.
                    feed.killAndReload();
                }
            });
            swipeRefreshLayout.setColorSchemeResources(R.color.primary);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            resultsAdapter = new SearchResultsAdapter(getContext(), feed);
            if (headerView != null) {
                resultsAdapter.insertFooter(0, headerView);
            }
            recyclerView.setAdapter(resultsAdapter);

            final RecyclerViewScrollPrefetcher scrollPrefetcher = new RecyclerViewScrollPrefetcher(feed);
            recyclerView.addOnScrollListener(scrollPrefetcher);
            // Registered only after swipeRefreshLayout and resultsAdapter exist, because
            // onNotification uses both; only "data_loading_event" notifications from this feed
            // reach it.
            NotificationCenter.addObserver(this, "data_loading_event", feed);

            // Inflated without a parent and not attached here; onNotification adds it to the
            // adapter's footers when a finished load leaves the feed empty.
            footerView = inflater.inflate(R.layout.view_list_loading, null);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), footerView.findViewById(R.id.loadingTextView));

            updateHeader();

            baseView = rootView;
        } else {
            baseView = rootView;
        }
        return baseView;
    }

    /**
     * Only the "all" action gets a header. A non-empty speller suggestion inserts the search
     * header at position 0 of the footers; otherwise the same cached header view is removed, which
     * is why buildSearchHeader runs on both branches.
     */
    private void updateHeader() {
        if("all".equals(action)) {
            if (feed.speller != null && !feed.speller.isEmpty()) {
                resultsAdapter.insertFooter(0, buildSearchHeader());
            } else {
                resultsAdapter.removeFooter(buildSearchHeader());
            }
        }
    }

    private View searchHeaderView;
    /**
     * Inflates the header once and caches it in searchHeaderView, but refills both texts, the
     * click handler and the separator on every call, so the current query, speller and feed state
     * are shown.
     */
    private View buildSearchHeader() {
        if (searchHeaderView == null) {
            searchHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_result_header, null);
        }

        String resultForText = searchHeaderView.getContext().getString(R.string.search_result_header_result_for_text);
        String didYouMeanText = searchHeaderView.getContext().getString(R.string.search_result_header_did_you_mean_text);

        Typeface typeface = FontsManager.INSTANCE.getTypeface("roboto_light");
        AgakatTypefaceSpan typefaceSpan = new AgakatTypefaceSpan(typeface);

        // The label gets the light typeface and the query after it is drawn in black; for a
        // 12-character label and the query "cat", the spans cover 0 to 12 and 12 to 15.
        SpannableStringBuilder resultBuilder = SpannableStringBuilder.valueOf(resultForText + query);
        resultBuilder.setSpan(typefaceSpan, 0, resultForText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        resultBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), resultForText.length(), resultBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) searchHeaderView.findViewById(R.id.text1)).setText(resultBuilder);

        // Same split for the suggestion line, with the suggested text drawn in the primary colour.
        SpannableStringBuilder didYouMeanBuilder = SpannableStringBuilder.valueOf(didYouMeanText + feed.speller);
        didYouMeanBuilder.setSpan(typefaceSpan, 0, didYouMeanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        didYouMeanBuilder.setSpan(
                new ForegroundColorSpan(searchHeaderView.getContext().getResources().getColor(R.color.primary)),
                didYouMeanText.length(),
                didYouMeanBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) searchHeaderView.findViewById(R.id.text2)).setText(didYouMeanBuilder);

        searchHeaderView.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the suggestion opens a global "all" search for the speller text from
                // this fragment.
                UiNavigator.showGlobalSearchAll(feed.speller, SearchFragment.this);
            }
        });

        // The separator under the header is hidden while the feed has no items.
        searchHeaderView.findViewById(R.id.separator).setVisibility(feed.isEmpty() ? View.GONE : View.VISIBLE);

        return searchHeaderView;
    }

    @Override
    public void onDestroy() {
        // Drops the subscription added in onCreateView; until this point notifications keep
        // arriving even while the view is detached.
        NotificationCenter.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public final void onNotification(Notification notification) {
        if (BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
            swipeRefreshLayout.setRefreshing(false);
            if (feed.isEmpty()) {
                // Appended after any existing footers when the finished load left the feed empty,
                // and removed once the feed has items.
                resultsAdapter.insertFooter(resultsAdapter.footers.size(), footerView);
            } else {
                resultsAdapter.removeFooter(footerView);
            }
            updateHeader();
        }
    }
}
