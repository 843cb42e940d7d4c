/*
 * Shows a horizontal row of user avatars, at most maxUsers of them, followed by a shared show-all
 * icon when more users exist. setUsers builds the row directly from a list. setUsersFeed takes a
 * feed; if the feed is still empty, it registers with NotificationCenter, reloads the feed and
 * rebuilds the row from onNotification once loading finishes. Gaps between icons come from a
 * transparent divider whose width is read from XML, and the show-all icon is created once and
 * re-added on each rebuild.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.BaseUsersFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.List;

public class UsersListPreview extends LinearLayout implements NotificationListener {

    /**
     * Read from XML with a default of 3; it also limits how many feed items setUsersFeed copies.
     */
    private int maxUsers;
    private int iconSize;
    private float dividerWidth;
    private ImageView showAllView;

    public UsersListPreview(Context context) {
        this(context, null);
    }

    public UsersListPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UsersListPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UsersListPreview, 0, 0);

        try {
            // Attributes are read by position in the styleable array; the defaults are 3 users, 32
            // dp icons and a 4 dp gap, converted to pixels.
            maxUsers = a.getInt(0, 3);
            iconSize = a.getInt(1, Utils.dpToPx(32.0F));
            dividerWidth = a.getDimension(2, Utils.dpToPx(4.0F));
        } finally {
            a.recycle();
        }

        // A transparent drawable whose intrinsic width is dividerWidth turns the middle dividers
        // into empty gaps, e.g. 4 dp between icons and none before the first or after the last.
        setDividerDrawable(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicWidth() {
                return Math.round(dividerWidth);
            }
        });

        showAllView = new ImageView(context);
        showAllView.setLayoutParams(new LayoutParams(iconSize, iconSize));
        showAllView.setImageResource(R.drawable.users_show_all);
    }

    /**
     * Clears the row and adds one avatar per user, up to maxUsers; null leaves it empty. With
     * maxUsers 3, five users give three avatars plus the show-all icon, while exactly three users
     * give three avatars and no icon.
     */
    public void setUsers(List<Author> users) {
        removeAllViews();
        if (users != null) {
            int count = users.size();
            for (int i = 0; i < maxUsers && i < count; i++) {
                final Author author = users.get(i);
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new LayoutParams(iconSize, iconSize));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showUserProfile(author, this);
                    }
                });
                addView(image);

                AgakatUtils.loadImageWithPlaceholder(getContext(), author.getImageUrl(), R.drawable.users_avatar_placeholder, image);
            }

            if (users.size() > maxUsers) {
                addView(showAllView);
            }
        }
    }

    /**
     * Copying at most maxUsers + 1 items is enough, because one item more than fits tells setUsers
     * to add the icon. With maxUsers 3 and a feed of 10, four items are copied, giving three
     * avatars and the show-all icon.
     */
    public void setUsersFeed(BaseUsersFeed data) {
        // Drops any earlier registration first, so a view rebound to a new feed reacts only to
        // that feed's loading event.
        NotificationCenter.removeObserver(this);

        if (data == null) {
            setUsers(null);
        } else if (data.isEmpty()) {
            removeAllViews();

            // wait for loading complete...
            NotificationCenter.addObserver(this, "data_loading_event", data);
            data.reload();
        } else {
            // remove more data, than we can show to reduce amount of data to process
            setUsers(data.size() > maxUsers + 1 ? new ArrayList<>(data).subList(0, maxUsers + 1) : new ArrayList<>(data));
        }
    }

    /**
     * The listener stays on the single showAllView instance, so it survives later setUsers calls.
     */
    public void setShowAllClickListener(OnClickListener showAllClickListener) {
        showAllView.setOnClickListener(showAllClickListener);
    }

    @Override
    public final void onNotification(Notification n) {
        // Only a finished load is handled. The observer is removed first, a feed that is still
        // empty stays blank instead of reloading again, and a filled feed goes back through
        // setUsersFeed, which then takes its non-empty branch.
        if (BaseFeed.LoadingResult.isLoadFinished(n.extras)) {
            NotificationCenter.removeObserver(this);

            BaseUsersFeed usersFeed = (BaseUsersFeed) n.sender;

            if (usersFeed.isEmpty())
                return;

            setUsersFeed(usersFeed);
        }
    }

}
