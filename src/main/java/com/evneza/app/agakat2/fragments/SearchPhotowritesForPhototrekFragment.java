/*
 * Lets the user pick publications for a phototrek by searching on a word, a hashtag or a date
 * range, then passes the chosen type and values to UiNavigator. The phototrek arrives serialized
 * in the arguments. onCreateView builds the form once, attaching date pickers to the two date
 * fields, a click handler to each search button and a keyboard search action to every field.
 * EnableInputWatcher keeps each button's enabled state in step with its input and mirrors the date
 * texts into the fields the pickers read for their bounds.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.dsglib.Log;

/**
 * Фрагмент поиска публикаций для фототрека: по слову, хэштегу или диапазону дат.
 */
public class SearchPhotowritesForPhototrekFragment extends AgakatBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    public static SearchPhotowritesForPhototrekFragment newInstance(Phototrek phototrek) {
        SearchPhotowritesForPhototrekFragment fragment = new SearchPhotowritesForPhototrekFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("phototrek", phototrek);
        fragment.setArguments(extras);
        fragment.setFabHidden(true);
        return fragment;
    }

    private View rootView;
    private EditText wordEditText;
    private EditText hashtagEditText;
    private EditText dateFromEditText;
    private EditText dateToEditText;
    /**
     * Copies of the date fields' text, kept current by EnableInputWatcher; an empty string means
     * no date has been chosen yet.
     */
    private String dateFromValue = "";
    private String dateToValue = "";
    private Phototrek phototrek;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Without arguments, phototrek stays null and performSearch passes it on as null.
        if (extras != null) {
            phototrek = (Phototrek) extras.getSerializable("phototrek");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = null;
        // The form and its listeners are set up only when rootView is still null and
        // removeFromParent reports false; otherwise the cached view is returned.
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_photowrites_for_photo_trek, container, false);
            wordEditText = (EditText) rootView.findViewById(R.id.edit_word);
            hashtagEditText = (EditText) rootView.findViewById(R.id.edit_hashtag);
            dateFromEditText = (EditText) rootView.findViewById(R.id.edit_date_from);
            dateToEditText = (EditText) rootView.findViewById(R.id.edit_date_to);

            dateFromEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reuses the profile screen's date picker, giving it this field as dateView
                    // and the search title.
                    EditOwnProfileFragment.BirthDatePickerFragment frag = new EditOwnProfileFragment.BirthDatePickerFragment();
                    frag.dateView = dateFromEditText;
                    frag.titleResId = R.string.search_date_picker_title;

                    if (!"".equals(dateToValue) && !dateFromEditText.equals(dateToEditText)) {
                        // parseDateTime's result is multiplied by 1000, so it is treated as
                        // seconds while picker bounds are in milliseconds; for example, a result
                        // of 1500000000 gives a bound of 1500000000000.
                        frag.maxDate = AgakatUtils.parseDateTime(dateToValue) * 1000;
                    } else {
                        // With no to-date, the upper bound is one second past the current time, so
                        // the current day can still be picked.
                        frag.maxDate = System.currentTimeMillis() + 1000;
                    }

                    if (!"".equals(dateFromValue) && !dateFromEditText.equals(dateFromEditText)) {
                        frag.minDate = AgakatUtils.parseDateTime(dateFromValue) * 1000;
                    }

                    frag.show(getChildFragmentManager(), "birthDatePicker");
                }
            });

            dateToEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditOwnProfileFragment.BirthDatePickerFragment frag = new EditOwnProfileFragment.BirthDatePickerFragment();
                    frag.dateView = dateToEditText;
                    frag.titleResId = R.string.search_date_picker_title;
                    if (!"".equals(dateToValue) && !dateToEditText.equals(dateToEditText)) {
                        frag.maxDate = AgakatUtils.parseDateTime(dateToValue) * 1000;
                    } else {
                        frag.maxDate = System.currentTimeMillis() + 1000;
                    }

                    // When a from-date exists, it becomes this picker's lower bound.
                    if (!"".equals(dateFromValue) && !dateToEditText.equals(dateFromEditText)) {
                        frag.minDate = AgakatUtils.parseDateTime(dateFromValue) * 1000;
                    }

                    frag.show(getChildFragmentManager(), "birthDatePicker");
                }
            });

            TextView wordButton = (TextView) rootView.findViewById(R.id.btn_word);
            TextView hashtagButton = (TextView) rootView.findViewById(R.id.btn_hashtag);
            TextView dateButton = (TextView) rootView.findViewById(R.id.btn_date);

            wordButton.setOnClickListener(this);
            hashtagButton.setOnClickListener(this);
            dateButton.setOnClickListener(this);

            wordEditText.addTextChangedListener(new EnableInputWatcher(wordEditText, wordButton));
            hashtagEditText.addTextChangedListener(new EnableInputWatcher(hashtagEditText, hashtagButton));
            // Both date fields drive the same date button, so a change to either date re-evaluates
            // it.
            dateFromEditText.addTextChangedListener(new EnableInputWatcher(dateFromEditText, dateButton));
            dateToEditText.addTextChangedListener(new EnableInputWatcher(dateToEditText, dateButton));

            wordEditText.setOnEditorActionListener(this);
            hashtagEditText.setOnEditorActionListener(this);
            dateFromEditText.setOnEditorActionListener(this);
            dateToEditText.setOnEditorActionListener(this);

            baseView = rootView;
        } else {
            baseView = rootView;
        }
        return baseView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the light typeface to the whole form each time the view is created.
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_search_photowrites_for_phototrek_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The filter item only shows the coming-soon notification and consumes the event; other
        // items go to the superclass.
        if (item.getItemId() == R.id.action_ask_filter) {
            UserNotifier.getInstance().notifyUser(R.string.notification_feature_coming_soon_title, R.string.notification_feature_coming_soon_text);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        performSearch(view.getId());
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Requires the keyboard search action and at least 3 characters in the field; the && stops
        // performSearch from running otherwise, and the event counts as handled only when a search
        // actually started.
        return actionId == EditorInfo.IME_ACTION_SEARCH && textView.getText().length() >= 3 && performSearch(textView.getId());
    }

    /**
     * Maps an input field and its button to the same search type and values, and returns true only
     * after navigating; value2 is filled only for date searches and stays empty otherwise.
     */
    private boolean performSearch(int id) {
        boolean result = false;
        String value = "";
        String value2 = "";
        String type = "";
        switch (id) {
            case R.id.edit_word:
            case R.id.btn_word:
                type = "search_type_word";
                value = wordEditText.getText().toString();
                break;
            case R.id.edit_hashtag:
            case R.id.btn_hashtag:
                type = "search_type_hashtag";
                value = hashtagEditText.getText().toString();
                break;
            case R.id.edit_date_from:
            case R.id.edit_date_to:
            case R.id.btn_date:
                type = "search_type_date";
                value = dateFromEditText.getText().toString();
                value2 = dateToEditText.getText().toString();
                // A date search needs both ends of the range; with either one missing, nothing
                // happens and false is returned.
                if(value.isEmpty() || value2.isEmpty()) {
                    return result;
                }
                break;
            default:
                // Any other view id is logged as an error and no search is made.
                Log.error("AgakatApp", "Undefined search view id, search not performed");
                return result;
        }
        UiNavigator.showSearchSelectPhotowrites(this, type, phototrek, value, value2);
        result = true;
        return result;
    }

    /**
     * Inner class so it can read the outer date fields and write dateFromValue and dateToValue;
     * each instance is tied to one field and the button it enables.
     */
    class EnableInputWatcher implements TextWatcher {
        EditText editText;
        private final TextView actionView;

        public EnableInputWatcher(EditText editText, TextView actionView) {
            this.editText = editText;
            this.actionView = actionView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Date fields refresh both stored values and enable the date button only when both are
            // set and differ, so the same text in both fields disables it; the word and hashtag
            // buttons need at least 3 characters.
            if (editText.equals(dateFromEditText) || editText.equals(dateToEditText)) {
                dateFromValue = dateFromEditText.getText().toString();
                dateToValue = dateToEditText.getText().toString();
                boolean enable = !"".equals(dateFromValue) && !"".equals(dateToValue) && !dateFromValue.equals(dateToValue);
                actionView.setEnabled(enable);
            } else {
                actionView.setEnabled(editable.length() >= 3);
            }
        }
    }
}
