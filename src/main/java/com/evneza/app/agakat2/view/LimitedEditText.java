/*
 * Text field that caps its length at maxLength and reports attempts to go past it. The input
 * filter admits one character more than the limit, and OverflowTextWatcher trims that extra text
 * back to the limit, puts the caret at the end and calls the TextOverflowListener. A limit of zero
 * or less turns off both the filter and the trimming.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Extension to {@link android.widget.EditText} which limits the maximum text length.
 * Takes maximum length from XML (if present). If not, you can set it directly using <code>setMaxLength()</code>.
 */
public class LimitedEditText extends DelayAutoCompleteTextView {
    private int maxLength;
    private TextOverflowListener overflowListener;

    public interface TextOverflowListener {
        public void onOverflow();
    }

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:maxLength as a plain integer, -1 when absent; if that gives nothing
        // positive, the attribute is tried as a reference to an integer resource.
        int maxLength = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1) : -1;
        if (maxLength <= 0 && attrs != null) {
            int maxLengthResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "maxLength", 0);
            if (maxLengthResId != 0) {
                maxLength = context.getResources().getInteger(maxLengthResId);
            }
        }
        setMaxLength(maxLength);
        addTextChangedListener(new OverflowTextWatcher());
    }

    public LimitedEditText(Context context) {
        this(context, null);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.maxLength > 0) {
            // The one spare character lets the watcher see the overflow: with a limit of 10 an
            // eleventh character gets in, is trimmed, and fires onOverflow.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength + 1)});
        }
        else {
            // Replaces every filter on the field, including any set elsewhere, with none.
            setFilters(new InputFilter[0]);
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setTextOverflowListener(TextOverflowListener overflowListener) {
        this.overflowListener = overflowListener;
    }

    private class OverflowTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > maxLength && maxLength > 0) {
                // After the delete the length equals maxLength, so the afterTextChanged call
                // caused by setText does not trim again.
                LimitedEditText.this.setText(editable.delete(maxLength, editable.length()));
                LimitedEditText.this.setSelection(maxLength);
                if (overflowListener != null) {
                    overflowListener.onOverflow();
                }
            }
        }
    }
}
