/*
 * Menu entry that shows a help dialog. Selecting the help item asks the user notifier to show the
 * title and message resources given at construction, and any other id returns false. No fragment
 * is needed, and both resource ids are parcelled, message first and then title.
 */
package com.evneza.app.agakat2.utils.menus;

import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UserNotifier;

public class HelpMenuCaller implements MenuCaller {

  int messageResId;
  int titleResId;

  public HelpMenuCaller(int messageResId, int titleResId) {
    this.messageResId = messageResId;
    this.titleResId = titleResId;
  }

  @Override public void inflateMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_help, menu);
  }

  @Override public void prepareMenu(Menu menu) {
  }

  /**
   * True only for the help item, so other callers can handle other ids.
   */
  @Override public boolean onItemSelected(MenuItem menuItem) {
    boolean selected = true;
    if (menuItem.getItemId() == R.id.menu_item_help) {
      UserNotifier.getInstance().notifyUser(titleResId, messageResId);
    } else {
      selected = false;
    }
    return selected;
  }

  @Override public void setFragment(Fragment fragment) {
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.messageResId);
    dest.writeInt(this.titleResId);
  }

  /**
   * Must read in the same order writeToParcel writes: message first, then title.
   */
  protected HelpMenuCaller(Parcel in) {
    this.messageResId = in.readInt();
    this.titleResId = in.readInt();
  }

  public static final Creator<HelpMenuCaller> CREATOR = new Creator<HelpMenuCaller>() {
    @Override public HelpMenuCaller createFromParcel(Parcel source) {
      return new HelpMenuCaller(source);
    }

    @Override public HelpMenuCaller[] newArray(int size) {
      return new HelpMenuCaller[size];
    }
  };
}
