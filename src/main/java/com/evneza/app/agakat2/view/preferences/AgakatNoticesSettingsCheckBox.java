/*
 * A CheckBoxPreference drawn with the preference_notice_settings layout, whose title colour
 * follows its state: black when checked and enabled, a muted colour otherwise. The two-argument
 * constructor passes the attribute set's style attribute on as the default style.
 */
package com.evneza.app.agakat2.view.preferences;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.evneza.app.agakat2.R;

public class AgakatNoticesSettingsCheckBox extends CheckBoxPreference {

    public AgakatNoticesSettingsCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.preference_notice_settings);
    }

    public AgakatNoticesSettingsCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, attrs.getStyleAttribute());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        Checkable checkable = (Checkable) holder.findViewById(android.R.id.checkbox);
        // The layout's checkbox is set from the preference's stored state on every bind, so a
        // recycled row doesn't keep another row's check.
        checkable.setChecked(isChecked());

        // Set text color
        int color;
        // Example: an unchecked preference, or a checked but disabled one, gets the not-enabled
        // colour.
        if (isChecked() && isEnabled()) {
            color = android.R.color.black;
        } else {
            color = R.color.agakat_preference_not_enabled_text_color;
        }
        textView.setTextColor(
                getContext().getResources()
                .getColor(color)
        );
    }
}
