/*
 * Puts a search view in the menu that filters the fragment's feed as the user types. setFragment
 * must come first: it stores the activity that inflateMenu uses, and it keeps the fragment as the
 * renderer whose feed is filtered. inflateMenu restores the feed's current filter text into the
 * view and subscribes to the feed's reset notification, which later clears and collapses the view.
 * Only the hint resource is parcelled, so after restore both setFragment and inflateMenu must run
 * again.
 */
package com.evneza.app.agakat2.utils.menus;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

/**
 * MenuCaller that attach both search menu item and filter text listener to menu when menu
 * inflate. FilterableDataRenderer should be implemented by using fragment.
 *
 * @see {@link #inflateMenu(Menu, MenuInflater)}.
 */
public class FilterMenuCaller
    implements SearchView.OnQueryTextListener, MenuCaller, NotificationListener {

  /**
   * Instance that provides data which is filtered as the query text changes.
   */
  FilterableFeed.FilterableDataRenderer dataRenderer;
  /**
   * String resource shown as the hint in the search field.
   */
  int hintResId;
  private Activity activity;
  private SearchView searchView;

  /**
   * Create MenuCaller.
   *
   * @param hintResId text hint that appears inside of menu search view.
   */
  public FilterMenuCaller(int hintResId) {
    this.hintResId = hintResId;
  }

  @Override public void setFragment(Fragment fragment) {
    // Rejects fragments that cannot supply a feed, so any non-null dataRenderer is of the right
    // type.
    if (!(fragment instanceof FilterableFeed.FilterableDataRenderer)) {
      throw new IllegalArgumentException("Fragment must implement FilterableDataRenderer");
    }
    this.activity = fragment.getActivity();
    this.dataRenderer = (FilterableFeed.FilterableDataRenderer) fragment;
  }

  @Override public boolean onQueryTextSubmit(String s) {
    // Returning false lets the SearchView carry out its default submit action, since filtering
    // already happens on each change.
    return false;
  }

  @Override public boolean onQueryTextChange(String newText) {
    boolean processed = false;
    // The filter is applied only when the text differs from the feed's current filter. Example:
    // with filter "ab", the text "ab" returns false, while "abc" applies the filter and returns
    // true.
    if (dataRenderer != null && dataRenderer.getFeed() != null &&
        !dataRenderer.getFeed().filterText.equals(newText)) {
      dataRenderer.getFeed().applyFilter(newText, null);
      processed = true;
    }
    return processed;
  }

  /**
   * Inflate search menu item and saved state if any.
   */
  @Override public void inflateMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_search, menu);
    // Needs the activity stored by setFragment.
    SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
    MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search_search);
    searchView = (SearchView) searchMenuItem.getActionView();
    searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
    searchView.setOnQueryTextListener(this);
    FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"),
        searchView);
    // This id is the inner text field of the support SearchView; it is used to set the hint and
    // the hint colour.
    SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView
        .findViewById(android.support.v7.appcompat.R.id.search_src_text);

    searchEditText.setHint(activity.getString(hintResId));
    searchEditText.setHintTextColor(activity.getResources().getColor(R.color.ic_action_search));

    if (dataRenderer != null && dataRenderer.getFeed() != null) {
      // An empty filter keeps the view iconified, and a non-empty one opens it showing the text,
      // so the state carries over when the menu is created again.
      searchView.setIconified(dataRenderer.getFeed().filterText.toString().isEmpty());
      searchView.setQuery(dataRenderer.getFeed().filterText, false);

      // Registers for reset notifications from this feed only; onNotification relies on the
      // searchView assigned above.
      NotificationCenter.addObserver(this, "filter_reset", dataRenderer.getFeed());
    }
  }

  @Override public void prepareMenu(Menu menu) {

  }

  @Override public boolean onItemSelected(MenuItem menuItem) {
    return false;
  }

  @Override public void onNotification(Notification notification) {
    if ("filter_reset".equals(notification.name)) {
      // Clears the text and collapses the view to match the feed's reset filter.
      searchView.setQuery("", false);
      searchView.onActionViewCollapsed();
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Only the hint is written; the renderer, the activity and the view are rebuilt by setFragment
    // and inflateMenu.
    dest.writeInt(this.hintResId);
  }

  protected FilterMenuCaller(Parcel in) {
    this.hintResId = in.readInt();
  }

  public static final Creator<FilterMenuCaller> CREATOR = new Creator<FilterMenuCaller>() {
    @Override public FilterMenuCaller createFromParcel(Parcel source) {
      return new FilterMenuCaller(source);
    }

    @Override public FilterMenuCaller[] newArray(int size) {
      return new FilterMenuCaller[size];
    }
  };
}
