/*
 * Exposes the map image, location marker and route button of a publication's map row; each view is
 * found inside itemView on first access, so a missing id fails only then.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

import kotterknife.bindView

class PublicationDetailsMapViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_publication_details_map) {

    val map: ImageView by bindView(R.id.map)
    val locationMarker: View by bindView(R.id.location_marker)
    val routeButton: View by bindView(R.id.route_button)
}
