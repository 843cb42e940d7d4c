/*
 * Holds the around-me map row: a loading view, a content view holding a Google MapView and an
 * overlay, and a radius seek bar, all bound lazily from itemView.
 */
package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.RadiusSeekBarView
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.google.android.gms.maps.MapView

import kotterknife.bindView

class MapViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_map) {
    val loadingView: FrameLayout by bindView(R.id.loading_view)
    val contentView: View by bindView(R.id.content_view)
    /**
     * A MapView draws nothing until its owner forwards lifecycle calls to it, starting with
     * onCreate.
     */
    val map: MapView by bindView(R.id.map_view)
    val mapOverlay: View by bindView(R.id.map_overlay)
    val radiusBar: RadiusSeekBarView by bindView(R.id.radius)
}
