/*
 * FeedActivity builds one of these from its own layout. The constructor finds the drawer views,
 * wires a click on the avatar, the name and each item in ITEM_IDS, and applies fonts. refresh
 * fills the header from UserProfileManager, selectItem marks one item, and open and close move the
 * drawer. A tap closes the drawer first; openScreen then maps the item id to a UiNavigator call,
 * with the click listener passed as the sender.
 */
package com.evneza.app.agakat2.view;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;

/**
 * The side menu of FeedActivity: the current user on top, then one item per root screen. The item
 * ids are the navigation button ids that the root screens set; the item of the shown root screen
 * is selected. A tap opens that screen as the new root and closes the drawer.
 */
public class NavigationDrawer {
    /**
     * Ids that are missing from the layout are skipped, both when clicks are wired and when an
     * item is selected.
     */
    private static final int[] ITEM_IDS = {R.id.nav_feed, R.id.nav_notifications, R.id.nav_messages, R.id.nav_my_photowrites, R.id.nav_my_phototreks,
            R.id.nav_favourites, R.id.nav_support, R.id.nav_settings, R.id.nav_help, R.id.nav_share_app};

    public final DrawerLayout drawerLayout;
    public final View drawerView;
    /**
     * Written by selectItem. It keeps the last id given, even 0 or an id that is not in ITEM_IDS.
     */
    public int selectedItemId;

    private final ImageView avatarView;
    private final TextView nameView;

    public NavigationDrawer(FeedActivity activity) {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerView = activity.findViewById(R.id.navigation_drawer);
        avatarView = (ImageView) drawerView.findViewById(R.id.drawer_avatar);
        nameView = (TextView) drawerView.findViewById(R.id.drawer_username);

        // The avatar and the name share one listener, which opens the current user's profile as a
        // new root. The listener object itself is passed as the sender.
        View.OnClickListener profileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                UiNavigator.showUserProfileWithRoot(UserProfileManager.getCurrentUser(), this, true);
            }
        };
        avatarView.setOnClickListener(profileListener);
        nameView.setOnClickListener(profileListener);

        // Each listener captures its own item id, which is how openScreen knows which item was
        // tapped.
        for (final int itemId : ITEM_IDS) {
            View item = drawerView.findViewById(itemId);
            if (item != null) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        openScreen(itemId, this);
                    }
                });
            }
        }

        // Light is applied to the whole drawer first and regular to the name after it, so the
        // name's face is set last.
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), drawerView);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), nameView);
    }

    /**
     * Shows the current user, or nothing while logged out.
     */
    public final void refresh() {
        Author user = UserProfileManager.getCurrentUser();
        if (user == null) {
            // The placeholder image and the empty name clear whatever an earlier user left behind.
            avatarView.setImageResource(R.drawable.generic_avatar_small);
            nameView.setText("");
        } else {
            AgakatUtils.loadImageWithPlaceholder(avatarView.getContext(), user.getImageUrl(), R.drawable.generic_avatar_small, avatarView);
            nameView.setText(user.getName());
        }
    }

    public final void open() {
        drawerLayout.openDrawer(drawerView);
    }

    public final void close() {
        drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Marks the item with this id as selected; 0 selects none.
     */
    public final void selectItem(int itemId) {
        selectedItemId = itemId;
        // Every item is set, which clears the previous selection. An id that is not in the list
        // leaves all items unselected.
        for (int id : ITEM_IDS) {
            View item = drawerView.findViewById(id);
            if (item != null) {
                item.setSelected(id == itemId);
            }
        }
    }

    /**
     * An id not matched by the switch does nothing; the drawer has already been closed by then.
     */
    private static void openScreen(int itemId, Object sender) {
        switch (itemId) {
            case R.id.nav_feed:
                UiNavigator.showHomeScreen(sender);
                break;
            case R.id.nav_notifications:
                UiNavigator.showNotifications(sender);
                break;
            case R.id.nav_messages:
                UiNavigator.showPrivateDialogList(sender);
                break;
            case R.id.nav_my_photowrites:
                UiNavigator.showPhotowriteFeed("own_photowrites_feed", sender, true);
                break;
            case R.id.nav_my_phototreks:
                UiNavigator.showUserPhototreksFeed(UserProfileManager.getCurrentUser(), sender, true);
                break;
            case R.id.nav_favourites:
                UiNavigator.showFavourites(sender);
                break;
            case R.id.nav_support:
                UiNavigator.showSupportDialog(sender);
                break;
            case R.id.nav_settings:
                UiNavigator.showSettings(sender);
                break;
            case R.id.nav_help:
                UiNavigator.showHelp(sender);
                break;
            case R.id.nav_share_app:
                // Shares the application itself, with no object and the "share_application" type,
                // which SocialHelper sends as e-mail for code 6.
                UiNavigator.shareObjectWithRoot(sender, null, "share_application", true);
                break;
        }
    }
}
