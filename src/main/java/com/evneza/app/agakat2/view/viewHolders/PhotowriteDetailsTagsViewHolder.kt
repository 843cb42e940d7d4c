/*
 * Holds a row inflated from item_photowrite_details_tags, exposing a single HashtagView bound
 * lazily by id on first access.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.ViewGroup
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.greenfrvr.hashtagview.HashtagView
import kotterknife.bindView

class PhotowriteDetailsTagsViewHolder : BaseViewHolder {
    val tagsView: HashtagView by bindView(R.id.tagsView)

    constructor(parent: ViewGroup) : super(parent, R.layout.item_photowrite_details_tags)
}
