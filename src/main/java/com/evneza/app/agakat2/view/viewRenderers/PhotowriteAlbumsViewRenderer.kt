/*
 * Shows the Phototrek albums a post belongs to as clickable tags in a HashtagView, under a
 * plural-aware block title. The click listener is attached once per holder in createViewHolder, so
 * it keeps working across rebinds. bindViewHolder only swaps in each model's albums and sets the
 * visibility.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.PhotowriteAlbums
import com.evneza.app.agakat2.data.model.v3.Phototrek
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.PhotowriteAlbumsViewHolder
import com.greenfrvr.hashtagview.HashtagView

class PhotowriteAlbumsViewRenderer : ViewRenderer<PhotowriteAlbumsViewHolder, PhotowriteAlbums>() {

    override fun createViewHolder(parent: ViewGroup): PhotowriteAlbumsViewHolder {
        val holder = PhotowriteAlbumsViewHolder(parent)
        holder.albums.addOnTagClickListener(object : HashtagView.TagsClickListener {
            override fun onItemClicked(item: Any?) {
                // Only Phototrek items open details, and any other item reported by the view is
                // ignored. The holder, not the renderer, is passed to UiNavigator.
                if (item is Phototrek) {
                    UiNavigator.showPhototrekDetails(item, holder)
                }
            }
        })
        return holder
    }

    override fun bindViewHolder(holder: PhotowriteAlbumsViewHolder, model: PhotowriteAlbums) {
        val context = holder.itemView.context
        val albums = model.albums
        // With no albums the tag view is hidden, but blockTitle keeps whatever text it had before.
        if (albums.isEmpty()) {
            holder.albums.visibility = View.GONE
        } else {
            holder.albums.setData(albums, object : HashtagView.DataTransform<Phototrek> {
                override fun prepare(item: Phototrek): CharSequence {
                    return item.title
                }
            })
            holder.blockTitle.text = context.resources.getQuantityString(R.plurals.common_post_from_trek, albums.size)
            holder.albums.visibility = View.VISIBLE
        }
    }
}
