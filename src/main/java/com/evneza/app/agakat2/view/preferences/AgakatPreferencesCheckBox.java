/*
 * Same checked and enabled title colouring as its parent, but drawn with the preference_set
 * layout, which is set after the parent constructor so it replaces the parent's layout.
 */
package com.evneza.app.agakat2.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evneza.app.agakat2.R;

public class AgakatPreferencesCheckBox extends AgakatNoticesSettingsCheckBox {

    public AgakatPreferencesCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, attrs.getStyleAttribute());
    }

    public AgakatPreferencesCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.preference_set);
    }
}
