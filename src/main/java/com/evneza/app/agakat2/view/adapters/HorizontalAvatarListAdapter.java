/*
 * A BaseAdapter over a BaseUsersFeed, with the count and the items read straight from the feed by
 * position. Each getView builds a new avatar through the static avatarView, and
 * HorizontalNoticesAvatarListAdapter uses that same method for its avatars. The owner calls
 * notifyObservers after the feed changes.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseUsersFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.dsglib.Utils;

/**
 * One avatar per user of the feed for a ShowMoreListView; a tap opens that user's profile.
 */
public class HorizontalAvatarListAdapter extends BaseAdapter {
    private final Context context;
    private final BaseUsersFeed feed;

    public HorizontalAvatarListAdapter(Context context, BaseUsersFeed feed) {
        this.context = context;
        this.feed = feed;
    }

    /**
     * Tells the list view that the feed has changed.
     */
    public void notifyObservers() {
        // Needed after every change to the feed, because the adapter does not watch the feed
        // itself.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feed.size();
    }

    @Override
    public Author getItem(int position) {
        return feed.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the feed's order rather than the users.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call makes a new ImageView.
        return avatarView(context, getItem(position), R.drawable.generic_avatar_small);
    }

    /**
     * A 32dp avatar with a 4dp gap on its right that opens the author's profile.
     */
    static View avatarView(Context context, final Author author, int placeholderResId) {
        ImageView image = new ImageView(context);
        // Sizes are converted from dp to pixels, so the avatar keeps its size across screen
        // densities. The layout params expect a LinearLayout parent.
        int size = Utils.dpToPx(32.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = Utils.dpToPx(4.0F);
        image.setLayoutParams(params);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigator.showUserProfile(author, this);
            }
        });
        AgakatUtils.loadImageWithPlaceholder(context, author.getImageUrl(), placeholderResId, image);
        return image;
    }
}
