/*
 * Renders the load-more row at the end of a comments list, showing a button while idle and a
 * progress loader while loading. A click asks the DataStore's publication details for the item's
 * photowrite to load more comments.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.data.DataStore
import com.evneza.app.agakat2.data.model.CommentsLoaderItem
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.CommentsLoaderViewHolder

class CommentsLoaderViewRenderer() : ViewRenderer<BaseViewHolder, Model>() {
    override fun bindViewHolder(viewHolder: BaseViewHolder, model: Model) {
        val holder = viewHolder as CommentsLoaderViewHolder
        val item = model as CommentsLoaderItem

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // isLoading is read at click time, so taps during a load are ignored and do not
                // call loadMoreComments again.
                if (!item.isLoading) {
                    DataStore.publicationDetailsFor(item.photowrite).loadMoreComments()
                }
            }
        })

        // Button and loader are always set opposite, so exactly one of them is visible.
        holder.button.visibility =
                if (item.isLoading) View.GONE else View.VISIBLE
        holder.loader.visibility =
                if (item.isLoading) View.VISIBLE else View.GONE
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return CommentsLoaderViewHolder(parent)
    }
}
