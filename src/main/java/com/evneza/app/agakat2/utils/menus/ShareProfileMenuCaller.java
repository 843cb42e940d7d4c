/*
 * Single-item menu that shares an author's profile by handing the author, this caller and the
 * "share_user" tag to UiNavigator.shareObject. The author is the only state and goes into a Parcel
 * as a Parcelable. setFragment does nothing because no fragment is used.
 */
package com.evneza.app.agakat2.utils.menus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.UiNavigator;

public class ShareProfileMenuCaller implements MenuCaller
{
	// Member Variables
	Author author;

	public static final Parcelable.Creator<ShareProfileMenuCaller> CREATOR =
			new Parcelable.Creator<ShareProfileMenuCaller>()
			{
				public ShareProfileMenuCaller createFromParcel(Parcel in)
				{
					return new ShareProfileMenuCaller(in);
				}

				public ShareProfileMenuCaller[] newArray(int size)
				{
					return new ShareProfileMenuCaller[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ShareProfileMenuCaller(Author author)
	{
		this.author = author;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// The Parcel constructor reads this back with Author's class loader, which readParcelable
		// uses to locate the class when rebuilding the object.
		parcel.writeParcelable(author, i);
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.share_profile_menu, menu);
	}

	@Override
	public void prepareMenu(Menu menu)
	{
	}

	@Override
	public boolean onItemSelected(MenuItem item)
	{
		boolean handled = false;

		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.menu_share_user:
				handled = true;
				// This passes the caller itself as the first argument, not a fragment; any other
				// id returns false.
				UiNavigator.shareObject(this, author, "share_user");
				break;
		}

		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
	}

	protected ShareProfileMenuCaller(Parcel in)
	{
		author = in.readParcelable(Author.class.getClassLoader());
	}
}
