/*
 * Gives every screen one shared setup: it reads the title, screen name, toolbar look, drawer lock,
 * FAB flag and menu callers from its arguments in onCreate, and it passes options-menu callbacks
 * on to those callers. Each setter writes both the field and the arguments bundle, so the value is
 * read back when the fragment is created again. Those setters throw unless an arguments bundle has
 * been set first, for example by resetArguments. onResume and onPause show and hide a shared
 * progress indicator while a request is still waiting for a response.
 */
package com.evneza.app.agakat2.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import bolts.Task;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.menus.MenuCaller;
import com.evneza.app.dsglib.Utils;

import java.util.ArrayList;

public abstract class AgakatBaseFragment extends PreferenceFragmentCompat {
    /**
     * Completed in onCreate, so anything waiting on its task runs once the fragment has been
     * created; trySetResult is used because setting a result on an already completed source would
     * throw.
     */
    public final Task<Void>.TaskCompletionSource completionSource = Task.create();
    protected String title = "";
    protected int toolbarColor;
    protected int toolbarBackgroundRes;
    public int toolbarSandwichButton;
    public int toolbarBackButton;
    public int toolbarOverflowButton;
    protected String screenName = "UNKNOWN";
    protected boolean toolbarLocked;
    protected boolean toolbarHidden;
    protected int navigationButtonId = 0;
    protected boolean navigationDrawerLocked = false;
    protected boolean fabHidden = false;
    /**
     * Read in onResume: while this request has had no response delivered, the progress indicator
     * is shown again.
     */
    protected Request request;
    protected ArrayList<MenuCaller> menuCallers = new ArrayList<>();

    /**
     * Returns an already completed task holding true; subclasses override this to do real work,
     * and the two flags are ignored here.
     */
    public Task<Boolean> runTask(boolean flag, boolean reload) {
        return Task.forResult(true);
    }

    /**
     * navigation buttons
     */
    public final int getNavigationButtonId() {
        return navigationButtonId;
    }

    /**
     * Throws AssertionError when no arguments bundle exists; the id is stored under
     * "navigation_btn_id", which onCreate reads back.
     */
    public final void setNavigationButtonId(int resId) {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        navigationButtonId = resId;
        args.putInt("navigation_btn_id", navigationButtonId);
    }


    /**
     * Toolbar styling
     */
    public final int getToolbarColor() {
        return toolbarColor;
    }

    /**
     * Stores the light color under "toolbar_color", while onCreate falls back to toolbar_color;
     * the pager fragment shows its tab row only for toolbar_color, so calling this hides that row.
     */
    public final void setToolbarColorDefault() {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        toolbarColor = R.color.toolbar_color_light;
        args.putInt("toolbar_color", R.color.toolbar_color_light);
    }

    public final void setToolbarBackgroundDefault() {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        toolbarBackgroundRes = R.drawable.toolbar_background;
        args.putInt("toolbar_bg_res", R.drawable.toolbar_background);
    }

    /**
     * A nonzero background resource wins; only when it is 0, the default set in onCreate, is the
     * toolbar painted with the resolved toolbarColor.
     */
    public final void applyToolbarStyle(Toolbar toolbar) {
        if (toolbarBackgroundRes == 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), toolbarColor));
        } else {
            toolbar.setBackgroundResource(toolbarBackgroundRes);
        }
    }

    public boolean isToolbarTranslucent() {
        // True when the resolved color is not fully opaque; for a color with alpha 0x80, alpha 128
        // is below 255, so it returns true.
        return Color.alpha(ContextCompat.getColor(getContext(), toolbarColor)) < 0xff;
    }

    public final boolean isToolbarLocked() {
        return toolbarLocked;
    }

    public final void lockToolbar() {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        toolbarLocked = true;
        args.putBoolean("toolbar_locked", toolbarLocked);
    }

    public boolean isFabHidden() {
        return fabHidden;
    }

    public final void setFabHidden(boolean fabHidden) {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        this.fabHidden = fabHidden;
        args.putBoolean("fab_hidden", fabHidden);
    }

    /**
     * The window's soft input mode while this screen is shown; the activity's own adjustResize.
     */
    public int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    /**
     * Argument management
     */
    protected final void resetArguments() {
        // A fresh empty bundle replaces any earlier arguments, so every value written by the
        // setters before this call is dropped.
        setArguments(new Bundle());
    }

    /**
     * Callbacks
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Screens show no preferences; the preference screens override this.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Runs before the arguments are read, so the task completes even when the arguments are
        // missing.
        completionSource.trySetResult(null);

        Bundle args = getArguments();
        if (args != null) {
            int titleId = args.getInt("title_string_id", 0);
            // A nonzero string id takes precedence; only when it is 0 is the literal
            // "title_string" used, and the empty string if that is also missing.
            title = titleId == 0 ? args.getString("title_string", "") : getString(titleId);

            screenName = args.getString("screen_name_string", "UNKNOWN");
            navigationButtonId = args.getInt("navigation_btn_id", 0);

            toolbarColor = args.getInt("toolbar_color", R.color.toolbar_color);
            toolbarBackgroundRes = args.getInt("toolbar_bg_res", 0);
            toolbarLocked = args.getBoolean("toolbar_locked", false);
            toolbarHidden = args.getBoolean("toolbar_hidden", false);
            toolbarSandwichButton = args.getInt("toolbar_button_sandwich", R.drawable.ic_toolbar_sandwich);
            toolbarBackButton = args.getInt("toolbar_button_back", R.drawable.ic_toolbar_back);
            toolbarOverflowButton = args.getInt("toolbar_button_overflow", R.drawable.ic_toolbar_overflow);
            navigationDrawerLocked = args.getBoolean("navigation_drawer_locked", false);
            fabHidden = args.getBoolean("fab_hidden", false);

            // The stored list is used directly, so later addMenuCaller calls add to the same list
            // that the arguments hold.
            menuCallers = args.getParcelableArrayList("menu_callers");
            if (menuCallers == null) {
                menuCallers = new ArrayList<>(0);
            }
        } else {
            // With no arguments, the fields below are set to the same defaults used above;
            // menuCallers keeps its initial empty list, and the remaining fields keep their
            // declared values.
            toolbarColor = R.color.toolbar_color;
            toolbarBackgroundRes = 0;
            toolbarSandwichButton = R.drawable.ic_toolbar_sandwich;
            toolbarBackButton = R.drawable.ic_toolbar_back;
            toolbarOverflowButton = R.drawable.ic_toolbar_overflow;
            toolbarLocked = false;
            toolbarHidden = false;
        }

        // Every caller is pointed back at this fragment, since callers restored from the bundle
        // arrive without one.
        for (MenuCaller menuCaller : menuCallers) {
            menuCaller.setFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView titleText = (TextView) toolbar.findViewById(R.id.activity_main_tab_title);

            // Only a fragment with no parent fragment writes the toolbar title, so pages nested
            // inside a pager do not overwrite the title that the pager has shown.
            boolean isTopFragment = getParentFragment() == null;
            if (titleText != null && isTopFragment) {
                titleText.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
                titleText.setText(title);
            }
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden from the view that currently has focus, before super.onPause
        // runs.
        Utils.hideKeyboard(getActivity().getCurrentFocus());

        super.onPause();
        Utils.hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause always hides the progress. It comes back only if a request is set and has had no
        // response delivered yet.
        if (request != null && !request.hasHadResponseDelivered()) {
            Utils.showProgress(getActivity());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory image cache to release memory.
        Glide.get(getContext()).clearMemory();
    }

    public boolean hasCustomTitle() {
        return false;
    }

    /**
     * Page size hook, 32 unless a subclass overrides it.
     */
    public int getDefaultPageLimit() {
        return 32;
    }

    /**
     * Title managing
     */
    public final void setTitleStringId(int stringId) {
        // Only the bundle is changed and the literal title is removed, so the two title keys never
        // both exist; the title field itself is updated only when onCreate reads the bundle again.
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        args.putInt("title_string_id", stringId);
        args.remove("title_string");
    }

    /**
     * Unlike setTitleStringId, this also updates the field at once, and it removes any stored
     * string id so that onCreate does not prefer it.
     */
    public final void setTitle(String title) {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        this.title = title;

        args.putString("title_string", this.title);
        args.remove("title_string_id");
    }

    public String getTitle() {
        return title;
    }

    /**
     * Screen name (logging)
     */
    public final void setScreenName(String screenName) {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        this.screenName = screenName;
        args.putString("screen_name_string", screenName);
    }

    public final String getScreenName() {
        return screenName;
    }

    /**
     * Appends the caller and stores the whole list under "menu_callers"; it returns this so calls
     * can be chained.
     */
    public final AgakatBaseFragment addMenuCaller(MenuCaller menuCaller) {
        menuCallers.add(menuCaller);
        getArguments().putParcelableArrayList("menu_callers", menuCallers);
        return this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Each caller inflates its own items into the same menu, in the order they were added.
        for (MenuCaller menuCaller : menuCallers) {
            menuCaller.inflateMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for (MenuCaller menuCaller : menuCallers) {
            menuCaller.prepareMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first caller that returns true consumes the item, and later callers never see it; if
        // none does, the platform default runs.
        for (MenuCaller menuCaller : menuCallers) {
            if (menuCaller.onItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean isSameFragmentType(Fragment fragment) {
        // Compares exact runtime classes, so an instance of a subclass does not count as the same
        // type.
        return fragment.getClass() == getClass();
    }

    public final void setToolbarHidden(boolean hidden) {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        this.toolbarHidden = hidden;
        args.putBoolean("toolbar_hidden", hidden);
    }

    public final boolean isToolbarHidden() {
        return toolbarHidden;
    }

    public final boolean isNavigationDrawerLocked() {
        return navigationDrawerLocked;
    }

    public final void lockNavigationDrawer() {
        Bundle args = getArguments();
        if (args == null) {
            throw new AssertionError("Arguments must exist prior to this call");
        }

        navigationDrawerLocked = true;
        args.putBoolean("navigation_drawer_locked", true);
    }
}
