/*
 * Backs an AutoCompleteTextView with items supplied by a server request instead of filtering
 * locally. Each new prefix cancels the pending request, starts another through createRequest and
 * clears the list. The subclass later delivers the response through setResults, which publishes it
 * through the same filter. Offline, getOfflineResults is used instead, and getView binds each row
 * through bindItem with a reused view holder.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.agakat2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for AutoCompleteTextView adapters. 
 */
public abstract class BaseAutoCompleteAdapter<T> extends BaseAdapter implements Filterable {

    protected static class AutoCompleteViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Filter class used to avoid save adapter items. It just accept server results.
     */
    private class AutoCompleteFilter extends Filter {

        /**
         * Only the latest request is kept, so the next prefix can cancel it.
         */
        private Request request;
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            List<T> cleared = new ArrayList<>();
            FilterResults res;
            if (ConnectionManager.isConnected()) {
                if (request != null)
                    request.cancel();
                request = createRequest(prefix);
                // Returns an empty list, so the dropdown is empty until setResults
                // delivers the server items.
                res = toFilterResults(cleared);
            } else {
                // Offline falls back to getOfflineResults. Its default null is replaced by an
                // empty list, so the dropdown is emptied.
                List<T> results = getOfflineResults(prefix);
                res = toFilterResults(results != null ? results : cleared);
            }
            return res;
        }

        /**
         * A null list gives results with no values and a count of 0.
         */
        protected FilterResults toFilterResults(List values) {
            FilterResults res = new FilterResults();
            if (values != null) {
                res.values = values;
                res.count = values.size();
            }
            return res;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Results without values keep the current items but still notify, so setResults(null)
            // leaves the list as it was.
            if (results != null && results.values != null) {
                items = (List<T>) results.values;
            }

            notifyDataSetChanged();
        }
    }

    public abstract Request createRequest(CharSequence prefix);
    public abstract void bindItem(AutoCompleteViewHolder holder, T item);

    public List<T> getOfflineResults(CharSequence prefix) { return null; }
    /**
     * Calls publishResults directly on the caller's thread, so notifyDataSetChanged also runs on
     * that thread.
     */
    public final void setResults(List<T> items) {
        filter.publishResults(null, filter.toFilterResults(items));
    }

    /**
     * Replaced by publishResults, never changed in place; it starts empty, so getCount is 0 before
     * any results arrive.
     */
    private List<T> items = new ArrayList<>();
    private final AutoCompleteFilter filter = new AutoCompleteFilter();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the items are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoCompleteViewHolder holder;
        // A new row inflates the layout once and stores its holder as the view's tag; a recycled
        // row takes the holder back from the tag.
        if (convertView == null) {
            holder = new AutoCompleteViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_autocomplete, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (AutoCompleteViewHolder) convertView.getTag();
        }
        bindItem(holder, getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
