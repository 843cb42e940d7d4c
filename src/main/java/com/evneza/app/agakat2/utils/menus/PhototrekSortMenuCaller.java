/*
 * Sort menu for a single phototrek's feed. Picking the sort item opens a single-choice dialog
 * preselected with the feed's current order, and choosing a row sets that feed to ascending or
 * descending. Only the phototrek id travels in a Parcel. The Context comes from setFragment, which
 * must run before an item is picked.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.DialogUtils;

public class PhototrekSortMenuCaller implements MenuCaller
{
	// Member Variables
	private Context context;
	private String phototrekId;

	public static final Parcelable.Creator<PhototrekSortMenuCaller> CREATOR =
			new Parcelable.Creator<PhototrekSortMenuCaller>()
			{
				public PhototrekSortMenuCaller createFromParcel(Parcel in)
				{
					return new PhototrekSortMenuCaller(in);
				}

				public PhototrekSortMenuCaller[] newArray(int size)
				{
					return new PhototrekSortMenuCaller[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public PhototrekSortMenuCaller(Phototrek phototrek)
	{
		// Only the id is kept, so the phototrek object itself is neither held nor parcelled.
		this(phototrek.getId());
	}

	private PhototrekSortMenuCaller(String phototrekId)
	{
		this.phototrekId = phototrekId;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(phototrekId);
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.phototrek_menu_sortby, menu);
	}

	@Override
	public void prepareMenu(Menu menu)
	{
	}

	@Override
	public boolean onItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.menu_sortby:
			{
				handled = true;
				// Row 0 is ascending and row 1 descending; for example, a descending feed opens
				// with row 1 checked.
				int checkItem = (DataStore.getSinglePhototrekFeed(phototrekId).ascending ? 0 : 1);

				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The same mapping in reverse: any row other than 0 sets descending.
						boolean asc = (which == 0);
						DataStore.getSinglePhototrekFeed(phototrekId).setAscending(asc);

						// Dismiss dialog
						dialog.dismiss();
					}
				};

				DialogUtils.showChoiceDialog(context, R.array.menu_item_sort_by, checkItem, clickListener).show();
				break;
			}
		}

		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
		this.context = fragment.getContext();
	}

	PhototrekSortMenuCaller(Parcel in)
	{
		phototrekId = in.readString();
	}
}
