/*
 * Puts an app-wide search view in the menu with a suggestion drop-down. Typing shows suggestions
 * from SearchAutoCompleteAdapter, picking one submits its query, and a submitted query of at least
 * three characters opens the full search results. A query given to the constructor is shown in an
 * expanded view without focus. setFragment must run before inflateMenu, which reads the stored
 * activity.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.SearchSuggest;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.adapters.SearchAutoCompleteAdapter;

public class GlobalSearchMenuCaller implements SearchView.OnQueryTextListener, MenuCaller {

  /**
   * Fixed hint resource, and the only value that is parcelled.
   */
  int hintResId = R.string.global_search_hint;
  /**
   * Initial text for the view; null leaves the view iconified.
   */
  String query;

  private Activity activity;
  private SearchView searchView;

  public GlobalSearchMenuCaller(String query) {
    this.query = query;
  }

  @Override public void setFragment(Fragment fragment) {
    this.activity = fragment.getActivity();
  }

  @Override public boolean onQueryTextSubmit(String query) {
    boolean ret = false;
    // Shorter queries return false, so the SearchView performs its default action instead.
    // Example: "ab" is passed on, while "abc" opens the results and returns true.
    if (query.length() >= 3) {
      UiNavigator.showGlobalSearchAll(query, GlobalSearchMenuCaller.this);
      ret = true;
    }
    return ret;
  }

  @Override public boolean onQueryTextChange(String newText) {
    return false;
  }

  @Override public void inflateMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_search, menu);
    SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
    MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search_search);
    searchView = (SearchView) searchMenuItem.getActionView();

    // The id is the one of the support SearchView.
    ImageView searchButtonImage = (ImageView) this.searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
    searchButtonImage.setImageResource(R.drawable.ic_search_button);

    searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
    searchView.setOnQueryTextListener(this);

    if (query != null) {
      // The view is expanded before the query is set, so the text appears in the open field.
      searchView.setIconified(false);
      searchView.setQuery(query, false);
      // Dropping focus keeps the restored text without leaving the field focused.
      searchView.clearFocus();
    }

    FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"),
        searchView);

    final SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView
        .findViewById(android.support.v7.appcompat.R.id.search_src_text);

    searchEditText.setHint(activity.getString(hintResId));
    searchEditText.setHintTextColor(activity.getResources().getColor(R.color.ic_action_search));

    //Set custom search suggestion list
    final SearchAutoCompleteAdapter adapter = new SearchAutoCompleteAdapter();
    searchEditText.setAdapter(adapter);

    searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
          int oldTop, int oldRight, int oldBottom) {
        // -1 is MATCH_PARENT, so the drop-down spans the screen width; the width is set again on
        // each layout change.
        searchEditText.setDropDownWidth(-1);
      }
    });
    // The drop-down hangs from the view with id tabSearch, directly below it with no offset.
    searchEditText.setDropDownAnchor(R.id.tabSearch);
    searchEditText.setDropDownVerticalOffset(0);
    searchEditText.setDropDownBackgroundResource(R.color.text_black_secondary_color);
    searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Setting the query with submit true goes through onQueryTextSubmit, so a suggestion
        // shorter than three characters does not open results.
        SearchSuggest.SuggestItem suggestedItem = (SearchSuggest.SuggestItem) adapter.getItem(
            position);
        searchView.setQuery(suggestedItem.getQuery(), true);
      }
    });
    // Suggestions are requested from the first typed character.
    searchEditText.setThreshold(1);
  }

  @Override public void prepareMenu(Menu menu) {

  }

  @Override public boolean onItemSelected(MenuItem menuItem) {
    return false;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Writes only the hint; the Parcel constructor reads back this single int, which leaves query
    // null.
    dest.writeInt(this.hintResId);
  }

  protected GlobalSearchMenuCaller(Parcel in) {
    this.hintResId = in.readInt();
  }

  public static final Creator<GlobalSearchMenuCaller> CREATOR
      = new Creator<GlobalSearchMenuCaller>() {
    @Override public GlobalSearchMenuCaller createFromParcel(Parcel source) {
      return new GlobalSearchMenuCaller(source);
    }

    @Override public GlobalSearchMenuCaller[] newArray(int size) {
      return new GlobalSearchMenuCaller[size];
    }
  };
}
