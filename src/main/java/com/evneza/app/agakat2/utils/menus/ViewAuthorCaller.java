/*
 * Adds a menu entry that opens the profile of a given author id from the host fragment. Only the
 * id is parceled, so setFragment must be called again after restoring, before a selection is
 * handled.
 */
package com.evneza.app.agakat2.utils.menus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UiNavigator;

public class ViewAuthorCaller implements MenuCaller {
    /**
     * Author id passed to UiNavigator.showUserProfileById; it is the only value written to the
     * Parcel.
     */
    String authorId;
    public ViewAuthorCaller(String authorId) {
        this.authorId = authorId;
    }
    Fragment fragment;
    @Override public final void inflateMenu(Menu menu, MenuInflater mi) { mi.inflate(R.menu.menu_my_posts,menu); }

    @Override public final void prepareMenu(Menu menu) {}

    /**
     * Returns true only for the profile item; other ids return false.
     */
    @Override public final boolean onItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_profile) {
            UiNavigator.showUserProfileById(authorId, fragment);
            result = true;
        }
        return result;
    }

    @Override public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.authorId);
    }

    /**
     * Reads the id written by writeToParcel; fragment stays null until setFragment runs.
     */
    protected ViewAuthorCaller(Parcel in) {
        this.authorId = in.readString();
    }

    public static final Parcelable.Creator<ViewAuthorCaller> CREATOR = new Parcelable.Creator<ViewAuthorCaller>() {
        @Override
        public ViewAuthorCaller createFromParcel(Parcel source) {
            return new ViewAuthorCaller(source);
        }

        @Override
        public ViewAuthorCaller[] newArray(int size) {
            return new ViewAuthorCaller[size];
        }
    };

}
