/*
 * Holds the places row's loading view, loading container and content layout, resolved lazily from
 * itemView; each id must exist in item_places or first access to that field throws.
 */
package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

import kotterknife.bindView

class PlacesViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_places) {
    val loadingView: FrameLayout by bindView(R.id.loading_view)
    val loadingContainer: LinearLayout by bindView(R.id.loading_container)
    val contentView: LinearLayout by bindView(R.id.content_view)
}
