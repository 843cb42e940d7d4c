/*
 * Holds a row inflated from item_comments_loader, exposing a load-comments button and a progress
 * view, both looked up lazily by id through kotterknife.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import kotterknife.bindView

class CommentsLoaderViewHolder : BaseViewHolder {
    val button: View by bindView(R.id.loadCommentsButton)
    val loader: View by bindView(R.id.loadCommentsProgress)

    constructor(parent: ViewGroup) : super(parent, R.layout.item_comments_loader)
}
