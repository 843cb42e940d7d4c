/*
 * Wraps the settings screens in the app's base layout and restyles their rows. onCreateView nests
 * the list view built by the parent fragment inside a LinearLayout. onCreateAdapter swaps in
 * PreferenceAdapter, which sets a light typeface on each new row and hides the divider of the last
 * row in a run of same-type rows.
 */
package com.evneza.app.agakat2.fragments.preferences;

import android.os.Bundle;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.FontsManager;

public class AgakatBasePreferenceFragment extends AgakatBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout res = (LinearLayout) inflater.inflate(R.layout.pref_base_view, container, false);
        // res is passed as the container so the content is built against it, and the result is
        // then appended after the layout's own children.
        View content = super.onCreateView(inflater, res, savedInstanceState);
        res.addView(content);
        return res;
    }

    @Override
    protected final RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Final, so every subclass gets the typeface and divider handling.
        return new PreferenceAdapter(preferenceScreen);
    }

    protected class PreferenceAdapter extends PreferenceGroupAdapter {

        PreferenceAdapter(PreferenceGroup rootGroup) {
            super(rootGroup);
        }

        @Override
        public final PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PreferenceViewHolder holder = super.onCreateViewHolder(parent, viewType);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), holder.itemView);
            return holder;
        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            View divider = holder.itemView.findViewById(R.id.divider);
            if (divider != null) {
                int itemCount = getItemCount();
                // The check on the last row short-circuits, which keeps position + 1 in range. For
                // example, with row types [A, A, B], row 0 shows its divider, while row 1 (the
                // next row is B) and row 2 (the last row) hide it.
                if (position == itemCount - 1 || getItemViewType(position) != getItemViewType(position + 1)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
