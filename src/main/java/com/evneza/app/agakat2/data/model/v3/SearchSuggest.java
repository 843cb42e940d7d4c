/*
 * Holds search suggestions bound from JSON and turns missing values into empty ones, so the list
 * and each query are non-null after binding.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SearchSuggest {

    private ArrayList<SuggestItem> mData = new ArrayList<>();

    @JsonProperty("data")
    public void setData(ArrayList<SuggestItem> data) {
        // Null becomes an empty list.
        mData = data == null ? new ArrayList<SuggestItem>(0) : data;
    }

    public ArrayList<SuggestItem> getData() {
        return mData;
    }

    public static class SuggestItem {

        private String  mQuery   = "";
        private boolean mHistory;

        @JsonProperty("query")
        public void setQuery(String query) {
            // Null becomes an empty string, so getQuery and toString never return null.
            this.mQuery = query == null ? "" : query;
        }

        public String getQuery() {
            return mQuery;
        }

        @JsonProperty("history")
        public void setHistory(boolean history) {
            this.mHistory = history;
        }

        public boolean isFromHistory() {
            return mHistory;
        }

        /**
         * Returns the query, so views that show items through toString display the query text.
         */
        @Override
        public String toString() {
            return getQuery();
        }

    }
}
