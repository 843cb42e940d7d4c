/*
 * Single-item menu that opens photowrite search for the held phototrek, passing this caller along
 * with it. The phototrek is the only state and travels in a Parcel through Java serialization. No
 * fragment is kept, so setFragment does nothing.
 */
package com.evneza.app.agakat2.utils.menus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.UiNavigator;

public class SearchPhotowritesMenuCaller implements MenuCaller
{
	// Member Variables
	private final Phototrek phototrek;

	public static final Parcelable.Creator<SearchPhotowritesMenuCaller> CREATOR =
			new Parcelable.Creator<SearchPhotowritesMenuCaller>()
			{
				public SearchPhotowritesMenuCaller createFromParcel(Parcel in)
				{
					return new SearchPhotowritesMenuCaller(in);
				}

				public SearchPhotowritesMenuCaller[] newArray(int size)
				{
					return new SearchPhotowritesMenuCaller[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public SearchPhotowritesMenuCaller(Phototrek phototrek)
	{
		this.phototrek = phototrek;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// Written with writeSerializable and read back by a cast in the Parcel constructor, so
		// both sides must keep this form.
		parcel.writeSerializable(phototrek);
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_search_small, menu);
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
			// Other ids return false so a different handler can take them.
			case R.id.menu_search_photowrites:
				handled = true;
				UiNavigator.showSearchPhotowrites(this, phototrek);
				break;
		}

		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
	}

	protected SearchPhotowritesMenuCaller(Parcel in)
	{
		phototrek = (Phototrek) in.readSerializable();
	}
}
