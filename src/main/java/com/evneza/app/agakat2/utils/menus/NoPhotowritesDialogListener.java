/*
 * Wires the button of the no-photowrites dialog once its view exists: a tap closes the dialog and
 * then opens the default camera, which offers the camera to users with no published photowrites.
 */
package com.evneza.app.agakat2.utils.menus;

import android.view.View;

import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.R;

class NoPhotowritesDialogListener implements AgakatDialogFragment.OnDialogViewCreatedListener {
    final CreateContentMenuCaller caller;
    final AgakatDialogFragment dlg;

    NoPhotowritesDialogListener(CreateContentMenuCaller caller, AgakatDialogFragment dlg) {
        this.caller = caller;
        this.dlg = dlg;
    }

    @Override
    public void onDialogViewCreated(View view) {
        // The dialog layout must contain a view with this id.
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, so it is gone before the camera opens.
                dlg.dismiss();
                CreateContentMenuCaller.openDefaultCamera();
            }
        });
    }
}
