/*
 * Keeps its own DataSetObservable in place of BaseAdapter's observers. Registering and
 * unregistering go to that public field, so changes are signalled through observable, not through
 * notifyDataSetChanged. Each row is an avatar built by HorizontalAvatarListAdapter.avatarView from
 * the event's author, using the placeholder this instance was given.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evneza.app.agakat2.data.model.v3.NotifyAuthorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of the users behind a group of like or favourite events, for a ShowMoreListView.
 * The owner swaps in events and calls observable.notifyChanged().
 */
public class HorizontalNoticesAvatarListAdapter extends BaseAdapter {
    /**
     * Public and replaceable by the owner. A null list counts as empty in getCount.
     */
    public List<NotifyAuthorEvent> events = new ArrayList<>();
    public final DataSetObservable observable = new DataSetObservable();

    private final Context context;
    private final int placeholderResId;

    public HorizontalNoticesAvatarListAdapter(Context context, int placeholderResId) {
        this.context = context;
        this.placeholderResId = placeholderResId;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public NotifyAuthorEvent getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return HorizontalAvatarListAdapter.avatarView(context, getItem(position).getAuthor(), placeholderResId);
    }
}
