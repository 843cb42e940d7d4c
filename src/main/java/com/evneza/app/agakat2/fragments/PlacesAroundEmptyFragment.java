/*
 * Empty-state screen for a place search. newInstance stores the place type as both the title and
 * an argument, and onCreate reads it back. onCreateView binds the views, prefills the autocomplete
 * field with that type and sets up the dropdown. It attaches three triggers that share one search
 * rule: picking a suggestion, the keyboard search action, and the search button. A trailing icon
 * shows clear or search depending on whether the field has text.
 */
package com.evneza.app.agakat2.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.view.DelayAutoCompleteTextView;
import com.evneza.app.agakat2.view.adapters.SearchAutoCompleteAdapter;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Utils;

public class PlacesAroundEmptyFragment extends AgakatBaseFragment {

    /**
     * The same string becomes the title and the "place_type_key" argument read in onCreate.
     */
    public static PlacesAroundEmptyFragment newInstance(String placesType) {
        PlacesAroundEmptyFragment fragment = new PlacesAroundEmptyFragment();
        fragment.resetArguments();
        fragment.setTitle(placesType);
        fragment.getArguments().putString("place_type_key", placesType);
        return fragment;
    }

    View headerView;
    DelayAutoCompleteTextView searchField;
    View searchButton;
    ImageView searchFieldButton;
    private String placeType;

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of "" keeps placeType non-null, because onCreateView calls
        // placeType.length().
        placeType = getArguments().getString("place_type_key", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places_around_empty, container, false);
        // This must come first, because it fills every field used below through the view binder
        // and wires the image click.
        ButterKnife.bind(this, view);

        FontsManager.INSTANCE.applyLightFont(view);
        FontsManager.INSTANCE.applyRegularFont(searchButton);
        FontsManager.INSTANCE.applyBoldFont(headerView);

        searchField.setText(placeType);
        // The text set just above is applied before the TextWatcher exists, so the watcher never
        // sees it and the icon is chosen here by the same rule.
        searchFieldButton.setImageResource(placeType.length() > 0 ? R.drawable.ic_search_clear : R.drawable.ic_search_field);
        searchField.setAdapter(new SearchAutoCompleteAdapter());
        searchField.setDropDownBackgroundResource(R.color.dropdown_background);
        searchField.setDropDownAnchor(R.id.search_dropdown_anchor);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the dropdown is as wide as its anchor
        // view.
        searchField.setDropDownWidth(-1);
        searchField.setDropDownVerticalOffset(0);
        searchField.setPadding(Utils.dpToPx(16.0F), 0, Utils.dpToPx(32.0F), 0);

        // AutoCompleteTextView puts the chosen suggestion into the field before calling this
        // listener, so the query read here is that suggestion.
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String query = searchField.getText().toString();
                // Queries of zero or one character are ignored, so "a" does nothing and "ab"
                // searches. When offline, an error dialog appears and the text is kept. On success
                // the field is cleared, which switches the icon back through the TextWatcher.
                if (query.length() > 1) {
                    Utils.hideKeyboard(searchField);
                    if (ConnectionManager.isConnected()) {
                        UiNavigator.showGlobalSearchAll(query,
                                searchField);
                        searchField.setText("");
                    } else
                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.places_not_found,
                                R.string.error_title, (DialogInterface.OnDismissListener) null);
                }
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchFieldButton.setImageResource(editable.length() > 0 ? R.drawable.ic_search_clear : R.drawable.ic_search_field);
            }
        });
        // Suggestions start at two characters, the same minimum that the search triggers require.
        searchField.setThreshold(2);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL is the actionId reported for the Enter key, so a hardware Enter also
                // searches.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String query = searchField.getText().toString();
                    if (query.length() > 1) {
                        Utils.hideKeyboard(searchField);
                        if (ConnectionManager.isConnected()) {
                            UiNavigator.showGlobalSearchAll(query,
                                    searchField);
                            searchField.setText("");
                        } else
                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.places_not_found,
                                    R.string.error_title, (DialogInterface.OnDismissListener) null);
                    }
                }
                // The action is always consumed, even when nothing was searched.
                return true;
            }
        });
        searchFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires afterTextChanged, which switches the icon back to the search
                // drawable.
                searchField.setText("");
            }
        });
        // Same search flow as the suggestion and keyboard handlers.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String query = searchField
                        .getText()
                        .toString();
                if (query.length() > 1) {
                    Utils.hideKeyboard(searchField);
                    if (ConnectionManager.isConnected()) {
                        UiNavigator.showGlobalSearchAll(query,
                                searchField);
                        searchField.setText("");
                    } else
                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.places_not_found,
                                R.string.error_title, (DialogInterface.OnDismissListener) null);
                }
            }
        });
        return view;
    }
}
