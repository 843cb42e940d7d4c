/*
 * Maps a tapped row of the create-content dialog to an action: making a phototrek, opening the
 * camera, or opening the place editor. In phototrek mode the row index is reversed first, so the
 * same three cases serve both option lists.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.ArrayAdapter;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;

class CreateContentOptionListener implements DialogInterface.OnClickListener {
    final CreateContentMenuCaller caller;
    final ArrayAdapter adapter;

    CreateContentOptionListener(CreateContentMenuCaller caller, ArrayAdapter adapter) {
        this.caller = caller;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        // In phototrek mode the options are listed in reverse order
        which = caller.isPhototrekMode ? adapter.getCount() - 1 - which : which;
        // Example: with three rows in phototrek mode, row 0 becomes 2 and row 2 becomes 0. An
        // index past 2 matches no case and does nothing.
        switch (which) {
            case 0:
                CreateContentMenuCaller.createPhototrek(caller);
                return;

            case 1:
                CreateContentMenuCaller.openDefaultCamera();
                return;

            case 2:
                Place place = caller.place;
                Object objloc = place;
                // Without a preset place, a new one is built from the last known location; if
                // there is none, the user is told and the editor does not open.
                if(objloc == null) {
                    Location loc = GeoLocationHandler.getLastLocation();
                    if (loc == null) {
                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.new_place_from_here, R.string.gps_not_available, (DialogInterface.OnDismissListener) null);
                        break;
                    }else{
                        place =  new Place();
                        place.setLatitude(loc.getLatitude());
                        place.setLongitude(loc.getLongitude());
                        objloc = place;
                    }
                }
                UiNavigator.showPlaceEditor(caller, (Place) objloc, null, "save_place_sender_current_location");
                return;
        }
    }
}
