package com.evneza.app.agakat2.utils.menus;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Interface for invoking menu for selected item
 *
 */
public interface MenuCaller extends Parcelable
{
	/**
	 * Set the fragment that holds this menu
	 */
	void setFragment(Fragment fragment);

	/**
	 * Set the menu options and visibility
	 */
	void prepareMenu(Menu menu);

	/**
	 * Inflate appropriate menu xml
	 */
	void inflateMenu(Menu menu, MenuInflater inflater);

	/**
	 * Handle click events from the menu
	 *
	 * @return True if handled here
	 */
	boolean onItemSelected(MenuItem item);
}
