/*
 * Offers a single menu item that deletes a place after the user confirms. A dialog with an OK
 * button is shown, and its listener sends the delete request. On success, the current user's
 * locations feed reloads, the screen goes back and a deleted notice appears; on failure, a server
 * status message is shown. Only the place id and the request code are kept and parcelled, and no
 * fragment is used, so setFragment does nothing.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PlaceRemoveCaller implements MenuCaller
{
	// Member Variables
	private final String placeId;
	/**
	 * Passed as the first argument of UiNavigator.goBackBy after a successful delete; it plays no
	 * part in showing the dialog.
	 */
	private final int requestCode;

	public static final Parcelable.Creator<PlaceRemoveCaller> CREATOR =
			new Parcelable.Creator<PlaceRemoveCaller>()
			{
				public PlaceRemoveCaller createFromParcel(Parcel in)
				{
					return new PlaceRemoveCaller(in);
				}

				public PlaceRemoveCaller[] newArray(int size)
				{
					return new PlaceRemoveCaller[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public PlaceRemoveCaller(String placeId, int requestCode)
	{
		this.placeId = placeId;
		this.requestCode = requestCode;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(placeId);
		parcel.writeInt(requestCode);
	}

	protected PlaceRemoveCaller(Parcel in)
	{
		// Reads in write order: the id, then the code.
		placeId = in.readString();
		requestCode = in.readInt();
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.delete_place_menu, menu);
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
			case R.id.menu_place_remove:
				handled = true;

				UserNotifier.getInstance().notifyUserWithButtons(R.string.text_confirm,
						R.string.text_delete_place_confirm, R.string.action_ok, new AgakatDialogFragment.OnClickListener()
				{
					@Override
					public void onButtonClick(DialogInterface dialog, String button, int requestCode)
					{
						// Runs only when the confirmation dialog's OK button is clicked.
						WebServiceManager.deletePlace(placeId, new SimpleResponseHandler()
						{
							@Override
							public void onSuccess()
							{
								super.onSuccess();

								// Update locations feed
								DataStore.getLocationsFeed(UserProfileManager.getCurrentUser()).reload();

								// The field is qualified with PlaceRemoveCaller.this because the
								// listener's requestCode parameter shadows it; a bare this here is
								// the response handler, not the caller.
								UiNavigator.goBackBy(PlaceRemoveCaller.this.requestCode, this);
								UserNotifier.getInstance().notifyInfoByResource(R.string.text_place_deleted, 0, 0);
							}

							@Override
							public void onFailure()
							{
								super.onFailure();
								UserNotifier.getInstance().notifyInfoByResource(R.string.status_no_server, R.string.status_unavailable, 0);
							}
						});
					}
				});
				break;
		}

		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
	}
}
