/*
 * Builds three dialogs: a single-choice list from a string array, the avatar-change options, and a
 * list of a place category's subcategories whose rows start a nearby places search. The first two
 * return an AlertDialog for the caller to show. The third shows an AgakatDialogFragment itself and
 * fills its custom panel once the dialog view exists.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Adapter;
import com.evneza.app.agakat2.view.viewRenderers.PlaceCategoryViewRenderer;

/**
 * Dialogs shared by several screens.
 */
public class DialogUtils {

    /**
     * A list of the array's strings with a radio mark on the checked row (none for -1). A click
     * reaches the listener with the row index and closes the dialog. The dialog is returned
     * unshown.
     */
    public static AlertDialog showChoiceDialog(Context context, int arrayResId, final int checkedItem,
                                               DialogInterface.OnClickListener listener) {
        // Each row uses the singlechoice_item_radio layout, and ArrayAdapter puts the string into
        // the row's radioButton view.
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, R.layout.singlechoice_item_radio, R.id.radioButton);
        adapter.addAll(context.getResources().getStringArray(arrayResId));

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setAdapter(adapter, listener)
                .create();
        // The check mark needs the list's row views, which exist only once the dialog is shown, so
        // it is set in onShow and not while the dialog is built.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getChildAt counts only the rows laid out at that moment, so an index beyond them
                // gives null and no mark; -1 skips the lookup entirely.
                View row = checkedItem < 0 ? null : dialog.getListView().getChildAt(checkedItem);
                if (row != null) {
                    row.findViewById(R.id.radioButtonSelected).setVisibility(View.VISIBLE);
                }
            }
        });
        return dialog;
    }

    /**
     * The choices for a new avatar: 0 take a photo, 1 pick one from the gallery, 2 delete it.
     */
    public static AlertDialog showDefaultChoiceDialog(Context context, DialogInterface.OnClickListener listener) {
        // setItems passes the tapped index to the listener and closes the dialog after the tap.
        return new AlertDialog.Builder(context)
                .setItems(R.array.avatar_change_options, listener)
                .create();
    }

    /**
     * Lists the category's subcategories under its name. Tapping one searches for places of that
     * kind around the location; the search closes this dialog once places arrive.
     */
    public static void showPlaceCategoryDialog(Photowrite photowrite, PlaceCategory category, Location location,
                                               boolean showLoadDialog, int radius, FeedActivity activity) {
        final Adapter adapter = new Adapter();
        // The renderer is registered under the type every PlaceSubcategory reports, so all items
        // set below are drawn by PlaceCategoryViewRenderer. The renderer carries the photowrite,
        // location, radius and loading-dialog flag into the search.
        adapter.registerRenderer(new PlaceSubcategory().getType(),
                new PlaceCategoryViewRenderer(photowrite, location, showLoadDialog, radius));
        adapter.setItems(category.getSubcategories());

        AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(activity)
                .setButtonsVisible(false);
        builder.title = category.getName();
        final AgakatDialogFragment dialog = builder.create();
        // The custom panel can be filled only after the dialog view exists, so the RecyclerView is
        // added in this callback, which is registered before show.
        dialog.addOnDialogViewCreatedListener(new AgakatDialogFragment.OnDialogViewCreatedListener() {
            @Override
            public void onDialogViewCreated(View view) {
                RecyclerView list = new RecyclerView(view.getContext());
                list.setLayoutManager(new LinearLayoutManager(view.getContext()));
                list.setAdapter(adapter);
                dialog.getCustomPanel().addView(list);
            }
        });
        // The tag names this fragment inside the activity's fragment manager.
        dialog.show(activity.getSupportFragmentManager(), "place_category_dialog");
    }
}
