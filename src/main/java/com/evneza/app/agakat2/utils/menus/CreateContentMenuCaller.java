/*
 * Menu entry that opens a list of content-creation options in an AlertDialog and passes the chosen
 * row to CreateContentOptionListener. The mode chosen at construction picks which option array is
 * listed and, through isPhototrekMode, how the listener maps the tapped row to an action.
 * setFragment must be called before a tap, since both the dialog and the phototrek flow read the
 * fragment. Only the mode and the optional place are parcelled, so the fragment has to be set
 * again after restore.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.Context;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;

public class CreateContentMenuCaller implements MenuCaller {

  /**
   * True only when the constructor received mode 1; any other value gives the general options.
   */
  final boolean isPhototrekMode;
  Fragment fragment;
  /**
   * Starting point for a new place; when it is null, the option listener falls back to the last
   * known location.
   */
  Place place;

  static void openDefaultCamera() {
    PhotowriteMakingFlowController.openDefaultCamera();
  }

  public CreateContentMenuCaller(int mode) {
    this.isPhototrekMode = mode == 1;
  }

  @Override public void inflateMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_create_content, menu);
  }

  @Override public void prepareMenu(Menu menu) {

  }

  @Override public boolean onItemSelected(MenuItem item) {
    if (R.id.menu_item_create_content == item.getItemId()) {
      // The adapter rows come from a string array, so the row index the listener receives is the
      // position in that array.
      final Context context = fragment.getContext();
      final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
          R.layout.menu_spinner_item_textview, R.id.text1);
      adapter.addAll(fragment.getResources()
          .getStringArray(
              isPhototrekMode ? R.array.choose_photowrites_options : R.array.choose_create_options));
      new AlertDialog.Builder(context).setAdapter(adapter, new CreateContentOptionListener(this, adapter)).show();
      return true;
    }
    return false;
  }

  @Override public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.isPhototrekMode ? 1 : 0);
    dest.writeParcelable(this.place, flags);
  }

  /**
   * Reads the fields in the order writeToParcel wrote them: the mode as an int, then the place.
   */
  protected CreateContentMenuCaller(Parcel in) {
    this.isPhototrekMode = in.readInt() != 0;
    this.place = in.readParcelable(Place.class.getClassLoader());
  }

  /**
   * Called from the option listener. A user whose published photo counter is zero gets a dialog
   * whose button opens the camera; anyone else goes to the photowrite picker with a new empty
   * phototrek.
   */
  static void createPhototrek(CreateContentMenuCaller caller) {
    if (UserProfileManager.getCurrentUser().getCounter().getPublishedPhotos() == 0) {
      // Without published photowrites a phototrek can't be made, so offer the camera instead
      AgakatDialogFragment.Builder builder =
          new AgakatDialogFragment.Builder(caller.fragment.getContext());
      builder.theme = R.style.Agakat_Dialog_Light;
      AgakatDialogFragment dlg = builder.create();
      // The button is wired only once the dialog view exists, because the view is not available
      // before that.
      dlg.addOnDialogViewCreatedListener(new NoPhotowritesDialogListener(caller, dlg));
      // Shown with the child fragment manager, so the dialog belongs to the caller's fragment.
      dlg.show(caller.fragment.getChildFragmentManager(), "CreatePhototrekNoPhotowritesDialog");
    } else {
      UiNavigator.showSelectPhotowrites(caller, "mode_create_phototrek", new Phototrek());
    }
  }

  public static final Creator<CreateContentMenuCaller> CREATOR
      = new Creator<CreateContentMenuCaller>() {
    @Override public CreateContentMenuCaller createFromParcel(Parcel source) {
      return new CreateContentMenuCaller(source);
    }

    @Override public CreateContentMenuCaller[] newArray(int size) {
      return new CreateContentMenuCaller[size];
    }
  };
}
