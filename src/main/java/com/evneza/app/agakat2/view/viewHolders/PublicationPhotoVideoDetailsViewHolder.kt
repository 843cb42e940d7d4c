/*
 * Gathers every view of a publication's photo or video row (media, author, counters and like
 * image) as lazy kotterknife bindings resolved from itemView on first use. Construction also runs
 * ButterKnife over the holder, passes the four counters to FontsManager.applyLightFont and keeps
 * RecyclerView from pooling this holder for reuse with another item.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import butterknife.ButterKnife

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.utils.VideoViewController
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

import kotterknife.bindView

class PublicationPhotoVideoDetailsViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_publication_details_photo_video) {
    //video

    val videoControlsContainer: View by bindView(R.id.video_controls_container)
    val photoTouchContainer: View by bindView(R.id.photo_touch_container)
    val photoView: ImageView by bindView(R.id.photo_view)
    val videoView: VideoView by bindView(R.id.video_view)
    val videoIcon: View by bindView(R.id.video_icon)
    val loadingIndicator: View by bindView(R.id.loading_indicator)
    val shareIcon: View by bindView(R.id.share_icon)
    val muteIcon: ImageView by bindView(R.id.mute_icon)
    val authorAvatar: ImageView by bindView(R.id.avatar)
    val authorName: TextView by bindView(R.id.author_name)
    val subscribeButton: View by bindView(R.id.subscribe_button)
    val likesIcon: ImageView by bindView(R.id.likes_icon)
    val likesCounter: TextView by bindView(R.id.likes_counter)
    val viewsCounter: TextView by bindView(R.id.views_counter)
    val commentsCounter: TextView by bindView(R.id.comments_counter)
    val favoritesCounter: TextView by bindView(R.id.favorites_counter)
    //like
    val likeImage: ImageView by bindView(R.id.like_image)

    /**
     * Null until the first bind of a video item creates it.
     */
    var videoController: VideoViewController? = null

    init {
        ButterKnife.bind(this, itemView)
        FontsManager.applyLightFont(likesCounter, viewsCounter, commentsCounter, favoritesCounter)
        // RecyclerView discards this holder when it leaves the screen instead of pooling it, so
        // items shown later get a newly created holder whose videoController starts as null again.
        setIsRecyclable(false)
    }

}
