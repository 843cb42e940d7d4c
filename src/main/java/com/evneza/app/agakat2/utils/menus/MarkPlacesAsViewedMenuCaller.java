/*
 * Clears the server's new-place counters for one filter when its menu item is picked, then mirrors
 * that locally. A progress indicator is shown, WebServiceManager.clearPlaceCounters runs with an
 * inline handler, and on success the matching notice count on the current user is zeroed, the user
 * is saved and that filter's locations feed reloads. Only the filter string goes into a Parcel.
 * After restoring, setFragment must run again before an item is picked, because it supplies the
 * Context for the progress indicator.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

/**
 * Used for marking places in screen as viewed
 *
 */
public class MarkPlacesAsViewedMenuCaller implements MenuCaller
{
	// Member Variables
	private Context context;
	/**
	 * Chooses both which counters the server clears and which local notice field is zeroed; the
	 * handled values are "user" and "subscribed".
	 */
	String filter;

	public static final Parcelable.Creator<MarkPlacesAsViewedMenuCaller> CREATOR =
			new Parcelable.Creator<MarkPlacesAsViewedMenuCaller>()
			{
				public MarkPlacesAsViewedMenuCaller createFromParcel(Parcel in)
				{
					return new MarkPlacesAsViewedMenuCaller(in);
				}

				public MarkPlacesAsViewedMenuCaller[] newArray(int size)
				{
					return new MarkPlacesAsViewedMenuCaller[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public MarkPlacesAsViewedMenuCaller(String filter)
	{
		// The Context stays null here; only setFragment fills it in.
		this.filter = filter;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(filter);
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.mark_places_as_viewed_menu, menu);
	}

	@Override
	public void prepareMenu(Menu menu)
	{
	}

	@Override
	public boolean onItemSelected(MenuItem item)
	{
		boolean handled = false;

		// Every other item id falls through with handled still false, so another handler may take
		// it.
		if (item.getItemId() == R.id.menu_place_clear_new)
		{
			handled = true;

			// Shown before the request is sent and hidden again in the handler's onStart.
			Utils.showProgress(context);
			WebServiceManager.clearPlaceCounters(filter, new SimpleResponseHandler()
			{
				@Override
				public void onSuccess()
				{
					super.onSuccess();

					ExtendedAuthor user = UserProfileManager.getCurrentUser();
					// With no current user, the server counters are still cleared but nothing
					// local changes.
					if (user != null)
					{
						// A filter other than these two zeroes neither field, yet the user is
						// still saved and the feed for that filter still reloads.
						if ("user".equals(filter))
							user.getNotices().places = 0;
						else if ("subscribed".equals(filter))
							user.getNotices().places_subscribed = 0;

						UserProfileManager.updateUser(user);

						//Update locations feed
						DataStore.getLocationsFeed(user, filter).reload();
					}
				}

				@Override
				public void onFailure()
				{
					super.onFailure();
					UserNotifier.getInstance().notifyUserOnDismiss(R.string.status_no_server, R.string.status_no_server, null);
				}

				@Override
				public void onStart()
				{
					// Runs once the request has ended, whether it succeeded or failed.
					super.onStart();
					Utils.hideProgress();
				}
			});
		}

		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
		this.context = fragment.getContext();
	}

	protected MarkPlacesAsViewedMenuCaller(Parcel in)
	{
		filter = in.readString();
	}
}
