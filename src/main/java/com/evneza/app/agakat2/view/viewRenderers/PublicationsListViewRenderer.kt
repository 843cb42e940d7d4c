/*
 * Renders a block of publications as a titled, horizontally snapping strip of photo tiles, or
 * hides the strip when there is nothing to show. createViewHolder configures the inner list once
 * per holder, and bindViewHolder picks the title from the feed type, decides whether the feed
 * counts as empty, and installs a fresh Adapter. The title and the overflow tile share one click
 * listener that opens the whole feed according to its type. The Adapter shows at most nine tiles
 * and can turn the last one into a link to the full feed, with the total count shown only when
 * showAll is set.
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
import com.evneza.app.agakat2.data.AroundLocationPhotowriteFeed
import com.evneza.app.agakat2.data.AroundMe
import com.evneza.app.agakat2.data.AroundPhotowriteFeed
import com.evneza.app.agakat2.data.model.aroundMe.PublicationsFeed
import com.evneza.app.agakat2.data.model.v3.Photowrite
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.utils.UserProfileManager
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.PublicationsViewHolder

import kotterknife.bindView

class PublicationsListViewRenderer(private val showAll: Boolean) : ViewRenderer<BaseViewHolder, Model>() {

    /**
     * Tile holder for one publication; fonts are applied once when the holder is created, not on
     * every bind.
     */
    private class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: ImageView by bindView(R.id.photo)
        val videoIcon: View by bindView(R.id.video_icon)
        val totalCountContainer: View by bindView(R.id.total_count_container)
        val totalCountTitle: TextView by bindView(R.id.total_count_title)
        val totalCount: TextView by bindView(R.id.total_count)

        init {
            FontsManager.applyLightFont(totalCountContainer)
            FontsManager.applyBoldFont(totalCount)
        }
    }

    /**
     * The layout manager, snap helper and empty-view button are set up here, once per holder, so
     * that rebinding a recycled holder does not attach another snap helper to the same list.
     */
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val holder = PublicationsViewHolder(parent)

        with(holder) {
            list.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            LinearSnapHelper().attachToRecyclerView(list)
            emptyViewButton.setOnClickListener { PhotowriteMakingFlowController.openDefaultCamera() }
        }

        return holder
    }

    override fun bindViewHolder(parent: BaseViewHolder, data: Model) {
        val holder = parent as PublicationsViewHolder
        val aroundData = data as PublicationsFeed
        val context = holder.itemView.context
        // The title depends only on feedType, and unknown types fall back to the region title; the
        // other-author branch requires author to be non-null because it uses author!!.name.
        val titleText = when (aroundData.feed.feedType) {
            "around_location_feed" -> context.getString(R.string.nearby_publications_in_your_region)
            "geofeed" -> context.getString(R.string.publications_by_location)
            "user_feed" -> {
                if (UserProfileManager.isCurrentUser(aroundData.author))
                    context.getString(R.string.my_publications)
                else
                    context.getString(R.string.publications_by_author, aroundData.author!!.name)
            }
            else -> context.getString(R.string.nearby_publications_in_your_region)
        }

        holder.title.text = titleText

        // Because && binds before ||, this reads as "no items" OR "exactly one item and an
        // exclusion set"; a one-item feed with any excludePhotowrite counts as empty without
        // checking which item it is.
        val isEmptyFeed = aroundData.feed.isEmpty() || aroundData.feed.size == 1 && aroundData.excludePhotowrite != null
        if (isEmptyFeed) {
            // Only the around-location feed shows the empty view with its camera button; other
            // feed types just collapse.
            holder.emptyView.visibility = when (aroundData.feed.feedType) {
                "around_location_feed" -> View.VISIBLE
                else -> View.GONE

            }
            holder.contentView.visibility = View.GONE
            return
        }

        // Shared by the title and the overflow tile. feedId is parsed only on click, and
        // unknown feed types do nothing.
        val clickListener = View.OnClickListener {
            val feed = aroundData.feed
            when (feed.feedType) {
                "geofeed" -> {
                    val location = AroundPhotowriteFeed.parseLocation(feed.feedId)
                    UiNavigator.showNearbyPublications(location, this)
                }
                "around_location_feed" -> {
                    val location = AroundLocationPhotowriteFeed.parseLocation(feed.feedId)
                    UiNavigator.showAroundLocationFeed(location, AroundMe.getRadius(), this)
                }
                "user_feed" -> UiNavigator.showUserProfileById(feed.feedId, this)
            }
        }

        holder.title.setOnClickListener(clickListener)
        // A new Adapter is built on every bind because it captures this feed and this listener.
        holder.list.adapter = Adapter(aroundData, showAll, clickListener)
        // Both visibilities are set explicitly because a recycled holder may still carry the state
        // from an earlier empty bind.
        holder.contentView.visibility = View.VISIBLE
        holder.emptyView.visibility = View.GONE
    }

    private class Adapter(private val data: PublicationsFeed,
                          private val showAll: Boolean,
                          private val goToFeedClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Built lazily on first use as a copy of the feed, with excludePhotowrite removed at most
         * once; data.feed itself is left unchanged.
         */
        private val publications: List<Photowrite> by lazy {
            val result: ArrayList<Photowrite> = ArrayList()
            result.addAll(data.feed)
            result.remove(data.excludePhotowrite)
            result
        }

        /**
         * The count comes from the whole data.feed, not from publications, so an excluded item
         * still counts toward the total.
         */
        private fun getTotalCount(): Int = data.feed.trimToLimit()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_around_me_photo, parent, false)
            return PublicationsListViewRenderer.PhotoViewHolder(itemView)
        }

        override fun onBindViewHolder(parent: RecyclerView.ViewHolder, position: Int) {
            val holder = parent as PublicationsListViewRenderer.PhotoViewHolder
            val photo = publications[position]
            AgakatUtils.loadImageWithColor(holder.itemView.context,
                    photo.image,
                    1,
                    photo.aColor,
                    holder.photo)
            holder.videoIcon.visibility = if (photo.isVideo) View.VISIBLE else View.GONE

            // The last visible tile links to the whole feed when it has more items than are shown
            val isLastItem = position == itemCount - 1
            // Example: with 20 publications, itemCount is 9, so the tile at position 8 becomes the
            // link when the total is 20; with exactly 9 publications the total is not above 9 and
            // every tile stays a plain photo.
            if (isLastItem && getTotalCount() > itemCount && getTotalCount() > 9) {
                if (showAll) {
                    holder.totalCountTitle.setText(R.string.show_all)
                    holder.totalCount.text = getTotalCount().toString()
                    holder.totalCount.visibility = View.VISIBLE
                } else {
                    holder.totalCountTitle.setText(R.string.show_more)
                    holder.totalCount.visibility = View.GONE
                }
                holder.totalCountContainer.visibility = View.VISIBLE
                holder.itemView.setOnClickListener(goToFeedClickListener)
            } else {
                // Both branches set the container and the click listener because tiles are
                // recycled between positions.
                holder.totalCountContainer.visibility = View.GONE
                // The tapped photo opens inside the full data.feed, which includes the excluded
                // item.
                holder.itemView.setOnClickListener { UiNavigator.showPhotowriteInFeed(photo, data.feed, this) }
            }
        }

        override fun getItemCount(): Int {
            // Caps the strip at nine tiles, the same number the overflow check compares the total
            // against.
            return Math.min(publications.size, 9)
        }
    }
}
