/*
 * Option menu for a place, in a compact or full layout. prepareMenu sets the share item's
 * visibility and the subscribe label from the place. onItemSelected shares the place, flips its
 * subscription on the server, or opens the place editor with the stored source. Every field except
 * the fragment goes into a Parcel, so setFragment must be called again after restoring, before
 * sharing or editing.
 */
package com.evneza.app.agakat2.utils.menus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PlaceFeedMenuCaller implements MenuCaller
{
	// Member Variables
	private Fragment fragment;
	private final boolean compactMenu;
	private final Place place;
	private final boolean shareVisible;
	private final String source;

	public static final Parcelable.Creator<PlaceFeedMenuCaller> CREATOR =
			new Parcelable.Creator<PlaceFeedMenuCaller>()
			{
				public PlaceFeedMenuCaller createFromParcel(Parcel in)
				{
					return new PlaceFeedMenuCaller(in);
				}

				public PlaceFeedMenuCaller[] newArray(int size)
				{
					return new PlaceFeedMenuCaller[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public PlaceFeedMenuCaller(boolean compactMenu, Place place, boolean shareMenuVisible, String source)
	{
		this.compactMenu = compactMenu;
		this.place = place;
		this.shareVisible = shareMenuVisible;
		this.source = source;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// Booleans travel as the ints 1 or 0, and fields are written in the order the Parcel
		// constructor reads them.
		parcel.writeInt(compactMenu ? 1 : 0);
		// The place goes through Java serialization and is read back with a cast.
		parcel.writeSerializable(place);
		parcel.writeInt(shareVisible ? 1 : 0);
		parcel.writeString(source);
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(compactMenu ? R.menu.place_menu_compact : R.menu.place_menu, menu);
	}

	@Override
	public void prepareMenu(Menu menu)
	{
		MenuItem item;
		// There is no null check here, so whichever menu resource was inflated is expected to
		// contain the share item.
		menu.findItem(R.id.menu_share_place).setVisible(shareVisible);

		if ((item = menu.findItem(R.id.menu_place_subscribe)) != null)
			item.setTitle(place.isSubscribed() ?
					R.string.menu_item_place_unsubscribe :
					R.string.menu_item_place_subscribe);
	}

	@Override
	public boolean onItemSelected(MenuItem item)
	{
		boolean handled = false;

		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.menu_share_place:
				handled = true;
				UiNavigator.shareObject(fragment, place, "share_place");
				break;

			case R.id.menu_place_subscribe:
				handled = true;
				// The flag flips before the request so that the new state is what gets sent; a
				// subscribed place sends false. The handler is a plain SimpleResponseHandler, so
				// nothing here reacts to the reply.
				place.setIsSubscribed(!place.isSubscribed());
				WebServiceManager.setPlaceSubscription(place.getId(), place.isSubscribed(), new SimpleResponseHandler());
				break;

			case R.id.menu_edit_place:
			{
				handled = true;
				UiNavigator.showPlaceEditor(fragment, place, source, "save_place_sender_my_places");
			}
			break;
		}

		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
		this.fragment = fragment;
	}

	protected PlaceFeedMenuCaller(Parcel in)
	{
		// Reads in write order; for the 1 and 0 written, the > 0 and != 0 tests give the same
		// result.
		compactMenu = in.readInt() > 0;
		place = (Place) in.readSerializable();
		shareVisible = in.readInt() != 0;
		source = in.readString();
	}
}
