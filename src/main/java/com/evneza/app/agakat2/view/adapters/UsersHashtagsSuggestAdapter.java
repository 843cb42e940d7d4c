/*
 * Supplies autocomplete suggestions for text starting with "@" (users) or "#" (hashtags).
 * createRequest returns a network request whose success handler stores the names through
 * AgakatUtils and publishes them with setResults; getOfflineResults reads the stored lists back
 * for the same prefixes.
 */
package com.evneza.app.agakat2.view.adapters;

import com.android.volley.Request;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.SuggestHashTagList;
import com.evneza.app.agakat2.data.model.v3.SuggestUsersList;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

public class UsersHashtagsSuggestAdapter extends BaseAutoCompleteAdapter {

    @Override
    public final void bindItem(AutoCompleteViewHolder viewHolder, Object item) {
        // Items must be Strings, as both request branches publish lists of names.
        viewHolder.label.setText((String) item);
        viewHolder.label.setTextColor(viewHolder.label.getResources().getColor(R.color.agakat_photowries_cells_hash_tag));
    }

    @Override
    public final Request createRequest(CharSequence constrain) {
        // Stays null for a null constraint or for text with neither prefix, so no request is made.
        Request request = null;
        if (constrain != null) {
            if (constrain.toString().startsWith("@")) {
                // The whole constraint, prefix included, is sent; example: "@an" takes this
                // branch.
                request = WebServiceManager.m(constrain.toString(), new ApiResponseHandler<SuggestUsersList>(SuggestUsersList.class) {

                    // if success update search results from response
                    @Override
                    public final void onSuccess() {
                        super.onSuccess();
                        if (result != null) {
                            // Names are collected in response order and saved before publishing,
                            // so later offline lookups can find them.
                            List<String> userNames = new ArrayList<>();
                            for (SuggestUsersList.SuggestUser user : result.getSuggestUsers()) {
                                userNames.add(user.getName());
                            }
                            AgakatUtils.saveUsernameSuggestions(userNames);
                            setResults(userNames);
                        }
                    }
                });
            } else if (constrain.toString().startsWith("#")) {
                request = WebServiceManager.n(constrain.toString(), new ApiResponseHandler<SuggestHashTagList>(SuggestHashTagList.class) {
                    @Override
                    public final void onSuccess() {
                        super.onSuccess();
                        if (result != null) {
                            AgakatUtils.saveHashtagSuggestions(result.getHashTagList());
                            setResults(result.getHashTagList());
                        }
                    }
                });
            }
        }
        return request;
    }

    @Override
    public final List<String> getOfflineResults(CharSequence constrain) {
        // Unlike createRequest, the constraint must not be null here; text without either prefix
        // returns null.
        List<String> results = null;

        if (constrain.toString().startsWith("@")) {
            results = AgakatUtils.getUsernameSuggestions(constrain.toString());
        } else if (constrain.toString().startsWith("#")) {
            results = AgakatUtils.getHashtagSuggestions(constrain.toString());
        }

        return results;
    }
}
