/*
 * Renders a block of users as a titled, horizontally snapping strip of avatars, and hides the
 * whole item when the feed is empty. bindViewHolder sets the title from blockTitle and installs a
 * fresh Adapter. It also sets a click listener that is routed by datasourceGroup, and the Adapter
 * uses that same listener for its overflow tile. The Adapter shows up to UsersFeedItem.MAX_COUNT
 * users, and when trimToLimit reports more users than that, it turns the last tile into a link to
 * the full list.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.BaseUsersFeed
import com.evneza.app.agakat2.data.SearchLocationUsersFeed
import com.evneza.app.agakat2.data.model.aroundMe.UsersFeedItem
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.PeopleViewHolder

import kotterknife.bindView

class UsersListViewRenderer(private val showAll: Boolean) : ViewRenderer<BaseViewHolder, Model>() {
    /**
     * Tile holder for one user; fonts are applied once, when the holder is created.
     */
    private class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView by bindView(R.id.avatar)
        val name: TextView by bindView(R.id.name)
        val totalCountContainer: View by bindView(R.id.total_count_container)
        val totalCountTitle: TextView by bindView(R.id.total_count_title)
        val totalCount: TextView by bindView(R.id.total_count)

        init {
            FontsManager.applyLightFont(totalCountContainer)
            FontsManager.applyBoldFont(totalCount)
        }
    }

    /**
     * The horizontal layout and snap helper are set up once per holder, so rebinding a recycled
     * holder does not attach another snap helper.
     */
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val holder = PeopleViewHolder(parent)

        with(holder) {
            list.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            LinearSnapHelper().attachToRecyclerView(list)
        }

        return holder
    }

    override fun bindViewHolder(parent: BaseViewHolder, data: Model) {
        val holder = parent as PeopleViewHolder
        val usersData = data as UsersFeedItem

        if (usersData.feed.isEmpty()) {
            holder.itemView.visibility = View.GONE
            return
        }

        // The location-search group parses datasourceName into a location, while the subscribers
        // group passes it through as an id; any other group makes the click do nothing.
        val clickListener = View.OnClickListener {
            when (usersData.datasourceGroup) {
                "user_location_search_feed" -> UiNavigator.showRealPeople(SearchLocationUsersFeed.parseLocation(usersData.datasourceName),
                        usersData.blockTitle,
                        this)
                "user_subscribers" -> UiNavigator.showSubscribersListById(usersData.datasourceName, this)
            }
        }

        holder.title.setText(usersData.blockTitle)
        holder.title.setOnClickListener(clickListener)
        // A new Adapter is built on each bind because it captures this feed and this listener.
        holder.list.adapter = Adapter(usersData.feed, showAll, clickListener)
        holder.itemView.visibility = View.VISIBLE
    }

    private class Adapter(private val feed: BaseUsersFeed,
                          private val showAll: Boolean,
                          private val onClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_around_me_user, parent, false)
            return UsersListViewRenderer.UserViewHolder(itemView)
        }

        override fun onBindViewHolder(parent: RecyclerView.ViewHolder, position: Int) {
            val holder = parent as UsersListViewRenderer.UserViewHolder
            val author = feed.itemAt(position)

            // The avatar is loaded even for the overflow tile, so that tile keeps the image of the
            // user at its position.
            AgakatUtils.loadImageWithPlaceholder(holder.itemView.context,
                    author.imageUrl,
                    R.drawable.no_ava_grey,
                    holder.avatar)

            // Example: with 10 tiles shown and a total of 25, position 9 becomes the link tile;
            // with a total of 10 or fewer, every tile shows a user.
            val totalCount = feed.trimToLimit()
            if (position != itemCount - 1 || totalCount <= itemCount) {
                holder.name.text = author.name
                holder.totalCountContainer.visibility = View.GONE
                holder.itemView.setOnClickListener { UiNavigator.showUserProfile(author, this) }
            } else {
                // The name is cleared, so a recycled tile does not keep a name from a previous
                // user.
                holder.name.text = ""
                if (showAll) {
                    holder.totalCountTitle.setText(R.string.show_all)
                    holder.totalCount.text = totalCount.toString()
                    holder.totalCount.visibility = View.VISIBLE
                } else {
                    // Without showAll, the tile shows a fixed subscribers label and no number.
                    holder.totalCountTitle.setText(R.string.subscribers)
                    holder.totalCount.visibility = View.GONE
                }
                holder.itemView.setOnClickListener(onClickListener)
                holder.totalCountContainer.visibility = View.VISIBLE
            }
        }

        override fun getItemCount(): Int {
            // The strip is capped at MAX_COUNT tiles, and that cap decides which position is last
            // in the overflow check.
            return Math.min(feed.size, UsersFeedItem.MAX_COUNT)
        }
    }
}
