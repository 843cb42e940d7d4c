/*
 * Keeps no recycled views: every change drops all children and asks the adapter for each item
 * again. setAdapter moves the one data observer from the old adapter to the new one. That
 * observer's callbacks and setShowMoreView all lead to the same refresh.
 */
package com.evneza.app.agakat2.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row with one view per adapter item, followed by the "show more" view when one is
 * set. The row is rebuilt whenever the adapter reports a change.
 */
public class ShowMoreListView extends LinearLayout {
    private ListAdapter adapter;
    private View showMoreView;

    /**
     * The same instance is registered with every adapter this view gets, which is what lets
     * setAdapter unregister it from the previous one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public ShowMoreListView(Context context) {
        this(context, null);
    }

    public ShowMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first matters because refresh reads this.adapter. Otherwise a change in
        // the old adapter would rebuild the row from the new one.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setShowMoreView(View showMoreView) {
        this.showMoreView = showMoreView;
        refresh();
    }

    public View getShowMoreView() {
        return showMoreView;
    }

    private void refresh() {
        // Every child is removed first, showMoreView included, so adding it again below never
        // finds it still attached here. Items are requested with a null convertView, so the
        // adapter builds a fresh view each time. A null adapter counts as 0 items, which leaves
        // only the trailing view.
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(adapter.getView(i, null, this));
        }
        if (showMoreView != null) {
            addView(showMoreView);
        }
    }
}
