/*
 * Binds one comment row: author avatar and name linking to the profile, a timestamp, comment text
 * with links, and a like heart with its count. Rich text is built off the main thread once per
 * Comment and cached in spannedText. The holder's loadTask tracks the pending job so
 * onViewRecycled can cancel it. Like and row clicks go to the optional CommentClickListener; when
 * none is given, they do nothing.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.os.AsyncTask
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.v3.Comment
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.spans.LinkTouchMovementMethod
import com.evneza.app.agakat2.view.viewHolders.CommentViewHolder

class CommentViewRenderer(private val clickListener: CommentClickListener?) : ViewRenderer<BaseViewHolder, Model>() {
    override fun onViewRecycled(viewHolder: BaseViewHolder) {
        val holder = viewHolder as CommentViewHolder
        super.onViewRecycled(viewHolder)

        // Cancelling stops a pending task from writing a stale result into a holder that is about
        // to show another comment.
        if (holder.loadTask != null) {
            holder.loadTask!!.cancel(true)
            holder.loadTask = null
        }
    }

    override fun bindViewHolder(viewHolder: BaseViewHolder, model: Model) {
        val holder = viewHolder as CommentViewHolder
        val comment = model as Comment

        val context = holder.itemView.context
        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onCommentClicked(comment)
            }
        }
        holder.itemView.setOnClickListener(onClickListener)

        val author = comment.author

        // Avatar and name share this one listener, so both open the same author's profile.
        val authorClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                UiNavigator.showUserProfile(author, this)
            }
        }

        AgakatUtils.loadImageWithPlaceholder(context, author.imageUrl, R.drawable.user_default_photo, holder.authorAvatar)

        holder.authorName.text = author.name

        holder.authorAvatar.setOnClickListener(authorClickListener)
        holder.authorName.setOnClickListener(authorClickListener)

        holder.timestamp.text = AgakatUtils.formatDateWithTime(comment.timeStamp, false)

        // The first bind shows the raw text at once, then replaces it with the processed Editable
        // and caches that on the comment. Later binds take the else branch with no background
        // work.
        if (comment.spannedText == null) {
            holder.commentText.text = comment.text
            holder.loadTask = object : AsyncTask<Void, Void, Editable>() {
                override fun doInBackground(vararg voids: Void): Editable {
                    return AgakatUtils.processText(SpannableStringBuilder.valueOf(comment.text), context)
                }

                override fun onPostExecute(result: Editable) {
                    super.onPostExecute(result)
                    holder.commentText.text = result
                    comment.spannedText = result
                    holder.loadTask = null
                }
            }

            holder.loadTask!!.execute()
        } else {
            holder.commentText.text = comment.spannedText
        }
        // LinkTouchMovementMethod is given the same row listener as the item view. Long clicks on
        // the text are turned off.
        holder.commentText.movementMethod = LinkTouchMovementMethod(onClickListener)
        holder.commentText.isLongClickable = false

        holder.likesIcon.setImageResource(if (comment.isILiked)
            R.drawable.ic_icon_heart_full
        else
            R.drawable.ic_icon_heart_empty)

        holder.likesIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onLikeClicked(comment)
            }
        })

        // Zero likes shows an empty count rather than a formatted string. For example, 3 likes
        // formats R.string.photowrite_likes with 3.
        holder.likesCount.text = if (comment.likes == 0) "" else context.getString(R.string.photowrite_likes, comment.likes)

        holder.likesCount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UiNavigator.showLikersFavouritersFeed(comment.id, 12, this@CommentViewRenderer)
            }
        })
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder = CommentViewHolder(parent)

    /**
     * Callbacks for the host: onLikeClicked comes from the heart icon, and onCommentClicked comes
     * from the row listener, which the text's movement method also receives.
     */
    interface CommentClickListener {
        fun onLikeClicked(comment: Comment)
        fun onCommentClicked(comment: Comment)
    }
}
