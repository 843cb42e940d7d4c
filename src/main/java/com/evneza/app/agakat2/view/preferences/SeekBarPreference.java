/*
 * An integer preference edited in a dialog through a SeekBar offset by a minimum, while its row
 * shows the saved value. The value being edited lives in mValue: the dialog seeds the bar from it,
 * bar moves write back into it and refresh the dialog label, and the save button persists it. On
 * dismissal the value is reloaded from storage, so an unsaved edit is discarded. The limits and
 * the default come from XML attributes, and integer resources are the fallbacks for the range.
 */
package com.evneza.app.agakat2.view.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.FontsManager;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Namespace of the framework attributes, read here for defaultValue.
     */
    private static final String androidns = "http://schemas.android.com/apk/res/android";
    /**
     * Namespace of app-defined attributes, read here for maxValue and minValue.
     */
    private static final String appns = "http://schemas.android.com/apk/res-auto";

    private TextView mValueView;
    private final Context mContext;
    private TextView mCurrentValueView;
    private SeekBar mRadiusBarView;

    private final int mDefault, mMax, mMin;

    /**
     * Working value shared by the dialog, the bar listener and the save button. It differs from
     * storage only while the dialog is being edited.
     */
    private int mValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Falls back to 100 when no defaultValue attribute is given; the range bounds fall back to
        // integer resources.
        mDefault = attrs.getAttributeIntValue(androidns, "defaultValue",
                100);
        mMax = attrs.getAttributeIntValue(appns, "maxValue",
                context.getResources().getInteger(R.integer.config_maxRadius));
        mMin = attrs.getAttributeIntValue(appns, "minValue",
                context.getResources().getInteger(R.integer.config_minRadius));

        mValue = getPersistedInt(mDefault);

        setLayoutResource(R.layout.seekbar_preference);
    }

    protected void onValueChanged() {
        if (mCurrentValueView != null) {
            mCurrentValueView.setText(String.valueOf(mValue));
        }
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final View layout = holder.itemView;
        mValueView = (TextView) layout.findViewById(R.id.radiusValue);

        // The row shows the stored value, not mValue, so the rebinds caused by notifyChanged while
        // dragging leave the row unchanged until a save.
        mValueView.setText(String.valueOf(getPersistedInt(mDefault)));
        mValueView.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
    }

    /**
     * Creates and returns a non-null AgakatDialogFragment instance.
     *
     * @return AgakatDialogFragment which has been linked to the SeekBar layout.
     */
    public DialogFragment createDialog() {
        AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(mContext);
        // The custom layout must contain views with the ids seekbar and seekbar_value, which are
        // looked up when the dialog view is created.
        builder.customLayoutId = R.layout.seekbar_dialog;

        AgakatDialogFragment dialog = builder.setPositiveText(R.string.save_button)
                .create();
        dialog.positiveListener = new AgakatDialogFragment.OnClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, String label, int which) {
                // Only the save button writes mValue to storage.
                persistInt(mValue);
            }
        };

        // Called when the dialog is dismissed.
        dialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Revert to previous progress value.
                int value = getPersistedInt(mDefault);
                // Writes the saved value back unchanged and resets the row label and mValue, so the
                // next opening starts from the saved value.
                persistInt(value);
                mValue = value;

                if (mValueView != null) {
                    mValueView.setText(String.valueOf(value));
                }
            }
        };

        dialog.addOnDialogViewCreatedListener(new AgakatDialogFragment.OnDialogViewCreatedListener() {
            @Override
            public void onDialogViewCreated(View View) {
                // Initialize members
                mRadiusBarView = (SeekBar) View.findViewById(R.id.seekbar);
                mCurrentValueView = (TextView) View.findViewById(R.id.seekbar_value);

                // Initialize values
                mRadiusBarView.setMax(mMax - mMin);
                mRadiusBarView.setProgress(mValue - mMin);
                // The listener is attached after the initial progress is set, so seeding the bar
                // does not call onProgressChanged. The label is filled by the explicit
                // onValueChanged call below.
                mRadiusBarView.setOnSeekBarChangeListener(SeekBarPreference.this);

                onValueChanged();
            }
        });

        return dialog;
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);

        // When restoring, the stored value is used, or 0 if this preference does not persist.
        // Otherwise defaultValue is unboxed as an Integer, so it must be a non-null Integer.
        if (restore) mValue = shouldPersist() ? getPersistedInt(mDefault) : 0;
        else mValue = (Integer) defaultValue;
    }

    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Maps bar progress back into the preference range by adding mMin.
        mValue = mMin + value;
        if (fromTouch) {
            // Only update the UI if it's not coming from the user.
        } else {
            mRadiusBarView.setProgress(value);
        }
        SeekBarPreference.this.onValueChanged();
    }

    public void onStartTrackingTouch(SeekBar seek) {
    }

    public void onStopTrackingTouch(SeekBar seek) {
    }
}
