/*
 * Binds a Photowrite publication, either a photo or a video, into a details row: it loads the
 * image, wires a double-tap like, a tap for playback or full-screen photo, share, author info with
 * a subscribe button, and the like, view, comment and favorite counters. The Dagger-injected video
 * cache server turns remote video URLs into local proxy URLs before a VideoViewController is
 * built. Like, favorite and follow listeners report updated objects back through callbacks, which
 * redraw the counters or the author name through the companion helpers. The video controller is
 * stored on the holder and paused when the row is recycled.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.danikula.videocache.HttpProxyCacheServer
import com.evneza.app.agakat2.AgakatApp
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.v3.Author
import com.evneza.app.agakat2.data.model.v3.Photowrite
import com.evneza.app.agakat2.fragments.feeds.headers.ProfileHeaderHolder
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.DoubleTapListener
import com.evneza.app.agakat2.utils.ObjectUpdateListener
import com.evneza.app.agakat2.utils.PhotowriteFavoriteClickListener
import com.evneza.app.agakat2.utils.PhotowriteLikeClickListener
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.utils.UserProfileManager
import com.evneza.app.agakat2.utils.VideoViewController
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.PublicationPhotoVideoDetailsViewHolder
import javax.inject.Inject

/**
 * autoPlay is passed as both of the last two VideoViewController arguments, and
 * onCommentCounterClickListener is attached unchanged to the comments counter.
 */
class PublicationPhotoVideoDetailsViewRenderer(private val autoPlay: Boolean,
                                               private val onCommentCounterClickListener: View.OnClickListener
) : ViewRenderer<PublicationPhotoVideoDetailsViewHolder, Photowrite>() {

    init {
        // Injection runs in the constructor, so videoCacheServer is set before any bind; the
        // lateinit property has no initializer, so being declared after this block does not reset
        // it.
        AgakatApp.getComponent().inject(this)
    }

    @Inject
    lateinit var videoCacheServer: HttpProxyCacheServer

    override fun createViewHolder(parent: ViewGroup): PublicationPhotoVideoDetailsViewHolder {
        return PublicationPhotoVideoDetailsViewHolder(parent)
    }


    override fun bindViewHolder(holder: PublicationPhotoVideoDetailsViewHolder, data: Photowrite) {
        val context = holder.itemView.context
        val author = data.author

        val likeAnimation = AnimationUtils.loadAnimation(context, R.anim.like)

        // The heart animation plays on every double tap, but the like click is only forwarded when
        // the photo is not yet liked, so a double tap never removes a like.
        holder.photoTouchContainer.setOnTouchListener(object : DoubleTapListener(context) {
            override fun onDoubleTapped() {
                holder.likeImage.startAnimation(likeAnimation)
                if (!data.isILiked)
                    holder.likesIcon.performClick()
            }
        })

        AgakatUtils.loadImageWithColor(context, data.image, 2, data.aColor, holder.photoView)

        if (data.isVideo) {
            // init videoController for video links
            if (holder.videoController == null) {
                // Index 2 of the video list is the URL used; a remote URL is rewritten through the
                // proxy cache so playback reads through the local cache, while a local URL is
                // played directly. This block runs only while the holder has no controller, so an
                // existing controller keeps the URL it was built with.
                var videoUrl = data.video!!.get(2)
                if (!AgakatUtils.isLocalUrl(data.video))
                    videoUrl = videoCacheServer.getProxyUrl(videoUrl)

                holder.videoController = VideoViewController(holder.videoView, holder.videoControlsContainer, holder.loadingIndicator, holder.muteIcon, videoUrl, autoPlay, autoPlay)
            }
            holder.videoIcon.setVisibility(View.VISIBLE)
            holder.muteIcon.setVisibility(View.VISIBLE)
        } else {
            holder.videoIcon.setVisibility(View.GONE)
            holder.muteIcon.setVisibility(View.GONE)
        }
        // For videos this relies on the controller created above being non-null; photos open the
        // photo viewer with the image at index 2.
        holder.photoTouchContainer.setOnClickListener({ view ->
            if (data.isVideo) {
                holder.videoController!!.togglePlayback()
            } else {
                UiNavigator.showPhotoView(data.id, data.image.get(2), null, this)
            }
        })

        holder.shareIcon.setOnClickListener({ UiNavigator.shareObject(this, data, "share_photowrite") })
        // Sharing is offered only when the publication is both published and accurate.
        holder.shareIcon.setVisibility(if (data.isPublished && data.isAccurate) View.VISIBLE else View.GONE)
        AgakatUtils.loadImageWithPlaceholder(context, author.imageUrl, R.drawable.userpic_big, holder.authorAvatar)

        bindAuthorName(holder, author)

        // Both follow callbacks copy the server's isFollowHim into the bound author and redraw the
        // name, which hides the subscribe button once following.
        holder.subscribeButton.setOnClickListener(View.OnClickListener {
            ProfileHeaderHolder.toggleSubscription(author, object : ProfileHeaderHolder.ToggleSubscriptionListener() {
                override fun onFollowed(_updated: Author) {
                    super.onFollowed(_updated)
                    author.isFollowHim = _updated.isFollowHim
                    bindAuthorName(holder, author)
                }

                override fun onUnfollowed(_updated: Author) {
                    super.onUnfollowed(_updated)
                    author.isFollowHim = _updated.isFollowHim
                    bindAuthorName(holder, author)
                }
            })
        })

        val userClickListener = View.OnClickListener { UiNavigator.showUserProfile(author, this) }
        holder.authorAvatar.setOnClickListener(userClickListener)
        holder.authorName.setOnClickListener(userClickListener)


        bindPhotowriteCounters(holder, data)
        holder.likesCounter.setOnClickListener {
            // show who liked
            if (data.likes > 0)
                UiNavigator.showLikersFavouritersFeed(data.id, 1, this)
        }

        // The like and favorite listeners hand back the updated Photowrite, and the counters are
        // redrawn from that object rather than from data.
        holder.likesIcon.setOnClickListener(PhotowriteLikeClickListener(data, object : ObjectUpdateListener<Photowrite> {
            override fun onUpdate(_object: Photowrite) {
                bindPhotowriteCounters(holder, _object)
            }
        }))
        holder.commentsCounter.setOnClickListener(onCommentCounterClickListener)

        holder.favoritesCounter.setOnClickListener(PhotowriteFavoriteClickListener(data, object : ObjectUpdateListener<Photowrite> {
            override fun onUpdate(_object: Photowrite) {
                bindPhotowriteCounters(holder, _object)
            }
        }))
    }


    override fun onViewRecycled(holder: PublicationPhotoVideoDetailsViewHolder) {
        super.onViewRecycled(holder)
        // The controller is only paused, not released, so it stays attached to the holder for the
        // next bind.
        if (holder.videoController != null) holder.videoController!!.pause()
    }

    companion object {

        /**
         * Liked or commented or favorited states use the filled icon and the secondary text
         * colour; the views icon and colour depend only on whether views is above zero.
         */
        private fun bindPhotowriteCounters(holder: PublicationPhotoVideoDetailsViewHolder, photowrite: Photowrite) {
            //likes
            holder.likesIcon.setImageResource(if (photowrite.isILiked) R.drawable.ic_heart_6 else R.drawable.ic_heart_1)
            var tc = holder.likesCounter
            tc.setTextColor(ContextCompat.getColor(tc.context, if (photowrite.isILiked) R.color.text_secondary else android.R.color.black))
            tc.setText(photowrite.likes.toString())
            // views
            setCounter(holder.viewsCounter, photowrite.views, if (photowrite.views > 0) R.drawable.ic_eye_3 else R.drawable.ic_eye_2, if (photowrite.views > 0) R.color.text_secondary else android.R.color.black)

            // comments
            setCounter(holder.commentsCounter, photowrite.comments, if (photowrite.isICommented) R.drawable.ic_message_6 else R.drawable.ic_message_5, if (photowrite.isICommented) R.color.text_secondary else android.R.color.black)

            // favorites
            setCounter(holder.favoritesCounter, photowrite.favorites, if (photowrite.isInFavorites) R.drawable.ic_star_6 else R.drawable.ic_star_1, if (photowrite.isInFavorites?: false) R.color.text_secondary else android.R.color.black)
        }

        /**
         * The drawable is placed at the start (left) of the text, with no top, right or bottom
         * drawable.
         */
        private fun setCounter(tv: TextView, counter: Int, drawableId: Int, colorId: Int) {
            tv.setTextColor(ContextCompat.getColor(tv.context, colorId))
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(tv.context, drawableId), null, null, null)
            tv.setText(counter.toString())
        }

        private fun bindAuthorName(holder: PublicationPhotoVideoDetailsViewHolder, author: Author) {
            val tv = holder.authorName
            val txt: CharSequence
            // For example, a followed author or the current user hides the button and shows "name
            // (Full Name)", or just the name when the full name is empty; an unfollowed other user
            // shows the button and only the name.
            if (!author.isFollowHim && !UserProfileManager.isCurrentUser(author)) {
                holder.subscribeButton.setVisibility(View.VISIBLE)
                txt = author.name
            } else {
                holder.subscribeButton.setVisibility(View.GONE)
                val fullName = AgakatUtils.getAuthorName(author)
                txt = if (fullName.length == 0) author.name else author.name + " (" + fullName + ")"
            }
            tv.setText(txt)
        }
    }
}
