/*
 * Supplies search suggestions to an autocomplete list. createRequest asks the web service for
 * suggestions matching the typed text, and its response handler passes the returned items to
 * setResults. bindItem then draws each SuggestItem with a history icon or a search icon and its
 * query text.
 */
package com.evneza.app.agakat2.view.adapters;

import com.android.volley.Request;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.SearchSuggest;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

public class SearchAutoCompleteAdapter extends BaseAutoCompleteAdapter {
    /**
     * A color resource id for the labels. The value 0 leaves each label's color unchanged.
     */
    private int textColorRes = 0;
    @Override
    public final void bindItem(AutoCompleteViewHolder holder, Object data) {
        SearchSuggest.SuggestItem item = (SearchSuggest.SuggestItem) data;
        holder.icon.setImageResource((item.isFromHistory() ? R.drawable.ic_history : R.drawable.ic_search_small));
        holder.label.setText(item.getQuery());
        if (this.textColorRes != 0) {
            holder.label.setTextColor(holder.label.getResources().getColor(this.textColorRes));
        }
    }

    public SearchAutoCompleteAdapter() {
        this((byte) 0);
    }

    private SearchAutoCompleteAdapter(byte unused) {}

    @Override
    public final Request createRequest(CharSequence constraint) {
        return WebServiceManager.suggestSearch(constraint.toString(), new ApiResponseHandler<SearchSuggest>(SearchSuggest.class) {
            @Override
            public final void onSuccess() {
                super.onSuccess();
                // A null parsed result leaves the current suggestions in place.
                if (this.result != null) {
                    SearchAutoCompleteAdapter.this.setResults(this.result.getData());
                }
            }
        });
    }
}
