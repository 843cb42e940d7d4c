/*
 * Shows a publication's hashtags as upper-cased tags in a HashtagView and opens the matching
 * hashtag feed when one is tapped. The view is hidden when hasTags() is false. The tap listener is
 * registered once per holder, and bindViewHolder only replaces the data and visibility.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.data.model.PublicationTags
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.PhotowriteDetailsTagsViewHolder
import com.greenfrvr.hashtagview.HashtagView
import java.util.Locale

class PhotowriteDetailsTagsViewRenderer : ViewRenderer<PhotowriteDetailsTagsViewHolder, PublicationTags>() {

    override fun createViewHolder(parent: ViewGroup): PhotowriteDetailsTagsViewHolder {
        val holder = PhotowriteDetailsTagsViewHolder(parent)
        holder.tagsView.addOnTagClickListener(object : HashtagView.TagsClickListener {
            override fun onItemClicked(item: Any?) {
                if (item is String) {
                    // The feed key is "#" plus the tag with each space turned into an underscore,
                    // so "new york" becomes "#new_york".
                    UiNavigator.showHashtagFeed("#" + item.replace(" ", "_"), this@PhotowriteDetailsTagsViewRenderer)
                }
            }
        })
        return holder
    }

    override fun bindViewHolder(holder: PhotowriteDetailsTagsViewHolder, model: PublicationTags) {
        if (model.hasTags()) {
            holder.tagsView.setData(model.tags, object : HashtagView.DataTransform<String> {
                override fun prepare(item: String): CharSequence {
                    // Upper-casing uses the device's default locale, so the letter mapping follows
                    // that locale.
                    return item.toUpperCase(Locale.getDefault())
                }
            })
            holder.tagsView.visibility = View.VISIBLE
        } else {
            holder.tagsView.visibility = View.GONE
        }

    }
}
