/*
 * Extends a RecyclerView adapter with extra rows around a feed's data rows, in adapter order:
 * headers, then footers, then data rows, then trailers. Each extra row uses a generic holder with
 * an empty FrameLayout, and the stored View is moved into that frame on bind. Data rows are
 * created, counted, typed and bound by the subclass through the abstract hooks at the end. The
 * adapter listens for the feed's loading notifications. It turns loaded-data info into range
 * notifications shifted past headers and footers, and shows or hides a loading view that
 * addTrailer keeps as the last trailer.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.Feed;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeedAdapter extends RecyclerView.Adapter
        implements NotificationListener {

    /**
     * The negative view-type constants keep extra rows apart from data view types, which default
     * to 0. getItemViewType returns this one for header positions.
     */
    public final static int FOOTER_VIEW_TYPE_BASE = -11111;

    /**
     * Every row gets this holder. Extra rows use it as-is, and data holders subclass it and can
     * override reset to drop pending work when the row is recycled. Its notification handler does
     * nothing here.
     */
    public static class BaseViewHolder<T> extends RecyclerView.ViewHolder implements NotificationListener {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onNotification(Notification n) {
        }

        public void bind(T item) {

        }

        protected void reset() {}
    }

    private final static int TRAILER_LOADING = -33333;
    private final static int FOOTER_VIEW = -22222;

    /**
     * Inflated without a parent in the constructor. Its visibility follows the feed's request
     * state even when a subclass has removed it from the trailers.
     */
    View loadingView;
    public final List<View> headers = new ArrayList<>();
    public final List<View> footers = new ArrayList<>();
    private final List<View> trailers = new ArrayList<>();

    /**
     * Read from a GridLayoutManager on attach, and stays 1 for any other layout manager. With 1,
     * getSpanIndex gives 0 for every footer and data row.
     */
    int spanCount = 1;
    public int defaultViewType = 0;

    /**
     * The feed must be non-null. The loading view starts visible only if a request is already
     * running, and the adapter then subscribes to the feed's loading events, which arrive in
     * onNotification.
     */
    public BaseFeedAdapter(Context context, BaseFeed feed) {
        loadingView = LayoutInflater.from(context).inflate(R.layout.trailer_loading, null);
        setLoadingVisible(feed.isRequestRunning());
        trailers.add(loadingView);

        NotificationCenter.addObserver(this, "data_loading_event", feed);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // All three extra-row types share the same empty, full-width FrameLayout holder. The
        // actual header, footer or trailer view is attached on bind, so one holder can show any of
        // them.
        if (viewType == TRAILER_LOADING || viewType == FOOTER_VIEW || viewType == FOOTER_VIEW_TYPE_BASE) {
            FrameLayout layout = new FrameLayout(parent.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new BaseViewHolder(layout);
        } else {
            holder = createDataViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder only returns BaseViewHolder instances, as long
        // as createDataViewHolder also returns one.
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        super.onViewRecycled(baseViewHolder);

        // let the holder release its pending work
        baseViewHolder.reset();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holderFrame, int position) {
        BaseViewHolder holder = (BaseViewHolder) holderFrame;
        // Position maps to a section. With 2 headers, 1 footer and 5 data rows, position 3 is data
        // index 3-2-1 = 0, and position 8 is trailer index 8-2-1-5 = 0.
        if (isHeaderPosition(position)) {
            attachView(holder, headers.get(position));
        } else if (isFooterPosition(position)) {
            attachView(holder, footers.get(position - getHeaderCount()));
        } else if (isTrailerPosition(position)) {
            attachView(holder, trailers.get(position  - getHeaderCount() - getFooterCount() - getDataCount()));
        }  else {
            // bindItemView gets the data index, but getDataViewType is called with the raw adapter
            // position.
            bindItemView(holder, position - getHeaderCount() - getFooterCount(), getDataViewType(position));
        }

    }

    public final void addHeader(View view) {
        insertHeader(headers.size(), view);
    }

    /**
     * Null views and views already present are ignored. Because headers come first, the index into
     * headers is also the adapter position that gets notified.
     */
    public final void insertHeader(int position, View view) {
        if (view != null && !headers.contains(view)) {

            headers.add(position, view);

            notifyItemInserted(position);
        }
    }

    public final void removeHeader(View view) {
        if (headers.contains(view)) {
            // The removal is notified with the index taken before the view leaves the list, since
            // indexOf no longer finds it afterwards.
            notifyItemRemoved(headers.indexOf(view));
            headers.remove(view);
        }
    }

    public final boolean isHeaderPosition(int position) {
        return position < headers.size();
    }

    public final int getHeaderCount() {
        return headers.size();
    }

    public final void insertFooter(int position, View view) {
        // As with headers, null views and duplicates are ignored.
        if (view != null && !footers.contains(view)) {

            footers.add(position, view);

            // Footers sit right after the headers.
            notifyItemInserted(headers.size() + position);
        }
    }

    public final void removeFooter(View view) {
        if (footers.contains(view)) {
            notifyItemRemoved(headers.size() + footers.indexOf(view));
            footers.remove(view);
        }
    }

    private boolean isFooterPosition(int position) {
        // True only for positions from the header count up to, but not including, the header count
        // plus the footer count.
        return !isHeaderPosition(position) && position - getHeaderCount() < getFooterCount();
    }

    public final int getFooterCount() {
        return footers.size();
    }

    public final void addTrailer(View view) {
        // keep the loading view as the last trailer
        int index = trailers.size() - (trailers.contains(loadingView) ? 1 : 0);
        // The index is taken before the checks. If the trailers hold only the loading view, index
        // is 0, so the new view goes in front of it. The adapter position then adds the header,
        // footer and data counts.
        if (view != null && !trailers.contains(view)) {
            trailers.add(index, view);
            notifyItemInserted(getHeaderCount() + getFooterCount() +  getDataCount() + index);
        }
    }

    public final void removeTrailer(View view) {
        if (trailers.contains(view)) {
            notifyItemRemoved(getHeaderCount() +  getFooterCount() + getDataCount() + trailers.indexOf(view));
            trailers.remove(view);
        }
    }

    public final boolean isTrailerPosition(int position) {
        // Any position at or past the end of the data counts as a trailer, so callers test header
        // and footer first, as getItemViewType does.
        return position >= getHeaderCount() + getFooterCount() + getDataCount();
    }

    public final int getTrailerCount() {
        return trailers.size();
    }

    public final void setLoadingVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the loading row keeps its space while hidden.
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final int getItemViewType(int position) {
        // The tests run in section order, so the trailer and data checks only ever see positions
        // past the headers and footers.
        return isHeaderPosition(position) ? FOOTER_VIEW_TYPE_BASE : (isFooterPosition(position) ? FOOTER_VIEW : (isTrailerPosition(position) ? TRAILER_LOADING : getDataViewType(position)));
    }

    private static void attachView(BaseViewHolder holder, View v) {
        // A View can have only one parent, so it is detached from any earlier holder first. The
        // frame is then emptied so it shows only this view.
        AgakatUtils.removeFromParent(v);
        ViewGroup vGroup = (ViewGroup) holder.itemView;
        vGroup.removeAllViews();
        vGroup.addView(v);
    }

    @Override
    public final int getItemCount() {
        return getHeaderCount() + getFooterCount() + getDataCount() + getTrailerCount();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gm = (GridLayoutManager) lm;
            spanCount = gm.getSpanCount();
        }
    }

    public int getSpanSize(int position) {
        // Headers and trailers take the full row; footers and data rows take one span each.
        return isHeaderPosition(position) || isTrailerPosition(position) ? spanCount : 1;
    }

    public int getSpanIndex(int position) {
        // Footer and data rows are counted from the first footer. With 1 header and spanCount 3,
        // position 5 gives (5-1)%3 = 1.
        return isHeaderPosition(position) || isTrailerPosition(position) ? 0 : (position - getHeaderCount()) % spanCount;
    }

    /**
     * info.position is a data index. With 2 headers and 1 footer, a type-0 change at index 4 with
     * count 2 notifies an insertion of 2 at adapter position 7. A null info, or any type other
     * than those five, refreshes everything.
     */
    protected void onDataChanged(Feed.DataChangedInfo info) {
        // types -1 and 3 refresh the whole list, 0, 1 and 2 update only the affected range
        if (info == null || info.type == -1 || info.type == 3) {
            notifyDataSetChanged();
        } else {
            int pos = info.position + getHeaderCount() + getFooterCount();
            if (info.type == 0) {
                notifyItemRangeInserted(pos, info.count);
            } else if (info.type == 1) {
                notifyItemRangeRemoved(pos, info.count);
            } else if (info.type == 2) {
                notifyItemRangeChanged(pos, info.count);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNotification(Notification n) {
        if ("data_loading_event".equals(n.name)) {
            if (BaseFeed.LoadingResult.isLoaded(n.extras)) {
                onDataChanged(n.extras.getParcelable("additional_loading_data"));
            }

            if (BaseFeed.LoadingResult.isLoading(n.extras)) {
                setLoadingVisible(true);
            } else if (BaseFeed.LoadingResult.isLoadFinished(n.extras)) {
                setLoadingVisible(false);
            }
        }
    }

    /**
     * Subclasses create their data holders here. bindItemView receives the index already shifted
     * past headers and footers.
     */
    protected abstract BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType);
    protected abstract void bindItemView(BaseViewHolder baseViewHolder, int position, int dataViewType);
    /**
     * Gives defaultViewType for every position unless overridden. Data view types must avoid the
     * three negative constants, which onCreateViewHolder claims for extra rows.
     */
    public int getDataViewType(int position) {
        return defaultViewType;
    }

    /**
     * Every position calculation above uses this count, so it must match the feed at the moment
     * each notification is sent.
     */
    public abstract int getDataCount();
}
