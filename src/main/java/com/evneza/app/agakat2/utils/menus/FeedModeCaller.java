/*
 * Menu entry that cycles the display mode of a photowrite feed through three values and shows the
 * icon of the current mode. Selecting the item stores the next mode on the feed, invalidates the
 * options menu so that prepareMenu picks the new icon, and rebuilds the fragment's adapter.
 * setFragment must be called with a PhotowritesFeedFragment before the menu is prepared, since
 * both methods read its feed. Nothing is parcelled, so the fragment must be set again after
 * restore.
 */
package com.evneza.app.agakat2.utils.menus;

import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;

public class FeedModeCaller implements MenuCaller {

  private PhotowritesFeedFragment fragment;

  @Override public void inflateMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_feed_mode, menu);
  }

  @Override public void prepareMenu(Menu menu) {
    final MenuItem item = menu.findItem(R.id.menu_item_feed_mode);
    // A mode outside the three cases leaves the icon as inflated.
    switch (AgakatUtils.getFeedMode((PhotowriteFeed) fragment.getFeed()) ) {
      case 11111 :
        item.setIcon(R.drawable.feed_mode_big);
        break;
      case 22222 :
        item.setIcon(R.drawable.feed_mode_grid);
        break;
      case 33333 :
        item.setIcon(R.drawable.feed_mode_list);
        break;
    }
  }

  @Override public boolean onItemSelected(MenuItem menuItem) {
    boolean selected = true;
    if (menuItem.getItemId() == R.id.menu_item_feed_mode) {
      PhotowriteFeed feed = (PhotowriteFeed) fragment.getFeed();
      // The cycle runs from 11111 to 22222 to 33333 and back to 11111. An unknown mode is left
      // unchanged, but the menu and the adapter are still refreshed.
      switch (AgakatUtils.getFeedMode(feed)){
        case 11111 :
          AgakatUtils.setFeedMode(feed, 22222);
          break;
        case 22222 :
          AgakatUtils.setFeedMode(feed, 33333); // menu icon can be changed in MenuCaller.prepareMenu()
          break;
        case 33333 :
          AgakatUtils.setFeedMode(feed, 11111); // menu icon can be changed in MenuCaller.prepareMenu()
          break;
      }
      // Invalidating makes the menu prepare again, so the icon follows the new mode. The list is
      // then set up again in that mode.
      fragment.getActivity().invalidateOptionsMenu();
      fragment.setupAdapter();
    } else {
      selected = false;
    }

    return selected;
  }

  @Override public void setFragment(Fragment fragment) {
    // The cast throws ClassCastException for any other fragment type.
    this.fragment = (PhotowritesFeedFragment) fragment;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
  }

  protected FeedModeCaller(Parcel in) {
  }

  public FeedModeCaller() {
  }

  public static final Creator<FeedModeCaller> CREATOR = new Creator<FeedModeCaller>() {
    @Override public FeedModeCaller createFromParcel(Parcel source) {
      return new FeedModeCaller(source);
    }

    @Override public FeedModeCaller[] newArray(int size) {
      return new FeedModeCaller[size];
    }
  };
}
