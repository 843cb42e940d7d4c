/*
 * Shows a checkable list whose labels are the string resources named by the keys of codes, and
 * reports each row's id as the value stored under that key.
 */
package com.evneza.app.agakat2.view.menu.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.dialog.CheckedTextAdapter;
import com.evneza.app.agakat2.utils.FontsManager;

public class ComplaintsAdapter extends CheckedTextAdapter {

    SparseIntArray codes;

    public ComplaintsAdapter(Context context, SparseIntArray codes) {
        super(context, resolveLabels(context, codes));

        this.codes = codes;
    }

    /**
     * Static because it runs before super can be called. Label i comes from keyAt(i) and getItemId
     * reads valueAt(i), so a row's text and its id share one index in the array's key order.
     */
    private static CharSequence[] resolveLabels(Context context, SparseIntArray codes) {
        CharSequence[] labels = new CharSequence[codes.size()];

        int size = codes.size();
        for (int i = 0; i < size; i++) {
            labels[i] = context.getResources()
                    .getString(codes.keyAt(i));
        }
        return labels;
    }

    @Override
    public long getItemId(int position) {
        return codes.valueAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = super.getView(position, convertView, parent);
        // The row's CheckBox is the view CheckedTextAdapter binds the label to. The font is set on
        // every call because convertView may be a reused row.
        CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);

        cb.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"));
        return v;
    }
}
