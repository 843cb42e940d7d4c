/*
 * Represents a block of users taken from a feed in DataStore, addressed by a datasource name and
 * group, with a string resource id as its block title. The feed is looked up again on each getFeed
 * call.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseUsersFeed;
import com.evneza.app.agakat2.data.DataStore;

public class UsersFeedItem extends AroundMeListItem {
    public static int MAX_COUNT = 9;
    private final String datasourceName;
    private final String datasourceGroup;
    private final int blockTitle;

    public UsersFeedItem() {
        // last argument is the string resource of the block title
        this(null, "user_search_feed", R.string.block_photowriters);
    }

    public UsersFeedItem(String datasourceName, String datasourceGroup, int blockTitle) {
        // list item type
        super(6);

        this.datasourceName = datasourceName;
        this.datasourceGroup = datasourceGroup;
        this.blockTitle = blockTitle;

        // The null check short-circuits, so the no-argument form, whose name is null, never
        // queries the store and stays unloaded.
        setLoaded(datasourceName != null && !getFeed().isEmpty());
    }

    public BaseUsersFeed getFeed() {
        return DataStore.getUsersFeedByGroup(datasourceName, datasourceGroup);
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public String getDatasourceGroup() {
        return datasourceGroup;
    }

    public int getBlockTitle() {
        return blockTitle;
    }
}
