/*
 * Menu for the notifications pager: one item opens notification settings, another refreshes each
 * page the pager currently holds. No state goes through a Parcel, so the pager fragment must be
 * handed over through setFragment after creation or restoring, before any item is picked.
 */
package com.evneza.app.agakat2.utils.menus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.notice.NotificationsPagerFragment;
import com.evneza.app.agakat2.utils.UiNavigator;

public class NotificationsMenuCaller implements MenuCaller
{

	NotificationsPagerFragment pagerFragment;

	public NotificationsMenuCaller()
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{

	}

	public static final Parcelable.Creator<NotificationsMenuCaller> CREATOR =
			new Parcelable.Creator<NotificationsMenuCaller>()
			{
				public NotificationsMenuCaller createFromParcel(Parcel in)
				{
					return new NotificationsMenuCaller(in);
				}

				public NotificationsMenuCaller[] newArray(int size)
				{
					return new NotificationsMenuCaller[size];
				}
			};

	private NotificationsMenuCaller(Parcel in)
	{

	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.notifications_menu, menu);
	}

	@Override
	public void prepareMenu(Menu menu)
	{

	}

	@Override
	public boolean onItemSelected(MenuItem item)
	{
		// Starts true and only the default branch resets it, so any unlisted id reports false.
		boolean handled = true;

		switch (item.getItemId())
		{
			case R.id.menu_notifications_settings:
				UiNavigator.showNotificationsSettings(this);
				break;

			case R.id.menu_place_clear_new:
			{
				// Mark every page of the pager as viewed
				int size = pagerFragment.pagerAdapter.fragments.size();
				// The page count is taken from the adapter's fragments list at click time; with
				// three pages, refreshPage runs for 0, 1 and 2, and with none it does nothing.
				for (int i = 0; i < size; i++)
					pagerFragment.refreshPage(i);
				break;
			}

			default:
				handled = false;
		}
		return handled;
	}

	@Override
	public void setFragment(Fragment fragment)
	{
		// Any other fragment type is rejected with IllegalArgumentException, so the cast below
		// cannot fail.
		if (!(fragment instanceof NotificationsPagerFragment))
			throw new IllegalArgumentException("Fragment must implement NotificationsPagerFragment");

		this.pagerFragment = (NotificationsPagerFragment) fragment;
	}
}
