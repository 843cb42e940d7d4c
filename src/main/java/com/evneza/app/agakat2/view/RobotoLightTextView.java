/*
 * TextView that sets the roboto_light typeface from FontsManager in each of its three
 * constructors.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evneza.app.agakat2.utils.FontsManager;

public class RobotoLightTextView extends TextView {

    public RobotoLightTextView(Context context) {
        super(context);
        // Skipped in edit mode, as in a layout editor preview, where the default typeface stays;
        // the same check guards each constructor.
        if (!this.isInEditMode()) {
            this.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"));
        }
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"));
        }
    }

    public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            this.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"));
        }
    }

}
