/*
 * A Preference whose only change is to render with the preference_with_arrow layout; everything
 * else comes from the base Preference.
 */
package com.evneza.app.agakat2.view.preferences;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.evneza.app.agakat2.R;

public class AgakatArrowPreference extends Preference {
    public AgakatArrowPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_with_arrow);
    }
}
