/*
 * Holds the views of one comment row, each looked up by id through kotterknife on first access. It
 * also holds a slot for an AsyncTask that produces the comment text as an Editable.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.os.AsyncTask
import android.text.Editable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import kotterknife.bindView

class CommentViewHolder : BaseViewHolder {
    val authorAvatar: ImageView by bindView(R.id.authorAvatar)
    val authorName: TextView by bindView(R.id.authorName)
    val timestamp: TextView by bindView(R.id.timestamp)
    val commentText: TextView by bindView(R.id.commentText)
    val likesIcon: ImageView by bindView(R.id.likeImg)
    val likesCount: TextView by bindView(R.id.likeNumber)

    /**
     * Stays null until a task is assigned. It is kept on the holder so the running task for this
     * row stays reachable.
     */
    var loadTask: AsyncTask<Void, Void, Editable> ?= null

    constructor(parent: ViewGroup) : super(parent, R.layout.item_comment) {
        // The light font is applied once at creation and stays across rebinds.
        // FontsManager.loadTypefaces must have run first.
        FontsManager.applyLightFont(commentText, timestamp, likesCount)
    }
}
