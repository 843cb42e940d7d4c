/*
 * Shows a dialog whose content is a layout given by resource id in the fragment arguments, with a
 * transparent window background and the "roboto_light" typeface applied. The built view is kept
 * and returned again when the view is recreated. viewCreatedListener, if set before the view is
 * created, receives the view in onViewCreated.
 */
package com.evneza.app.agakat2.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.R;

public class SimpleDialogFragment extends DialogFragment {

    public static SimpleDialogFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("custom_layout_id", R.layout.fragment_dialog_example);
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cached across onCreateView calls, so the content is built only once per fragment instance.
     */
    private View dialogView;

    public interface OnDialogViewCreatedListener {
        void onDialogViewCreated(View createdView);
    }

    public OnDialogViewCreatedListener viewCreatedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //setup with contents
        if (dialogView == null) {
            // Requires arguments to be set, as newInstance does; an id of 0 yields an empty plain
            // View.
            int customLayoutId = getArguments().getInt("custom_layout_id", 0);
            if (customLayoutId == 0) {
                dialogView = new View(getContext());
            } else {
                dialogView = inflater.inflate(customLayoutId, container, false);
            }
        }

        //init view
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every onCreateView, including when the cached view is returned.
        FontsManager.INSTANCE
                .applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), dialogView);
        return dialogView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener must be assigned before the view is created; one set later gets no callback
        // for the current view.
        if (viewCreatedListener != null) {
            viewCreatedListener.onDialogViewCreated(view);
        }
    }
}
