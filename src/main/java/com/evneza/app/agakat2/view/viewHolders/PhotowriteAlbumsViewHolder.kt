/*
 * Holds a block inflated from item_photowrite_albums_block, exposing a HashtagView for albums and
 * a title view, both bound lazily by id.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.ViewGroup
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.greenfrvr.hashtagview.HashtagView
import kotterknife.bindView

class PhotowriteAlbumsViewHolder : BaseViewHolder {
    val albums: HashtagView by bindView(R.id.albums)
    val blockTitle: TextView by bindView(R.id.blockTitle)

    constructor(parent: ViewGroup) : super(parent, R.layout.item_photowrite_albums_block) {
        // The title gets the light font at creation, which needs FontsManager.loadTypefaces to
        // have run.
        FontsManager.applyLightFont(blockTitle)
    }
}
