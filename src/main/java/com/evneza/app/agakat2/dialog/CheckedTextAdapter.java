/*
 * Shows each text in the R.id.checkbox view of an R.layout.dialog_item_checked row, for the
 * dialog's multiple-choice list.
 */
package com.evneza.app.agakat2.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evneza.app.agakat2.R;

/**
 * 一般:CheckedTextAdapter
 * リストビュー備える チェック・ボックス Custom panel 用のアダプタ
 *
 */
public class CheckedTextAdapter extends ArrayAdapter<CharSequence> {
    // コンストラクタ
    public  CheckedTextAdapter(Context context, CharSequence...objects) {
        super(context, R.layout.dialog_item_checked, R.id.checkbox, objects);
    }

    @Override
    public boolean hasStableIds() {
        // With stable ids the list view can track checked rows by id; ids equal positions, so row
        // 3 has id 3.
        return true;
    }

    // 位置を ID として返す
    @Override
    public long getItemId(int position) {
        return position;
    }
}
