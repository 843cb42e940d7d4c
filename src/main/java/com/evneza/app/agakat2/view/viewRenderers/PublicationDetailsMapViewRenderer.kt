/*
 * Binds a publication's map block: a map image, a location marker and a route button, shown only
 * when the model has a location. The image comes from the photowrite's mapPreview; if that is null
 * or empty, a static map URL is built from the location and the map view's measured size. Tapping
 * the map opens the photowrite map through UiNavigator, and the route button starts navigation to
 * the coordinates.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.data.model.PublicationMap
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.PublicationDetailsMapViewHolder

class PublicationDetailsMapViewRenderer : ViewRenderer<BaseViewHolder, Model>() {

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return PublicationDetailsMapViewHolder(parent)
    }

    override fun bindViewHolder(holder: BaseViewHolder, model: Model) {
        val viewHolder = holder as PublicationDetailsMapViewHolder
        val publicationMap = model as PublicationMap

        if (publicationMap.hasLocation()) {
            // The !! depends on hasLocation() having returned true; if location were null here, it
            // would throw.
            val location = publicationMap.location!!
            val photowrite = publicationMap.photowrite

            viewHolder.map.setOnClickListener { UiNavigator.showPhotowriteMap(publicationMap.photowrite, true, this) }

            // Load map image
            var mapImageUrl = photowrite.mapPreview
            if (mapImageUrl == null || mapImageUrl.isEmpty()) {
                // measuredWidth and measuredHeight are 0 until the view has been measured, and
                // they are passed on unchanged.
                mapImageUrl = AgakatUtils.buildStaticMapUrl(viewHolder.itemView.context, location, viewHolder.map.measuredWidth, viewHolder.map.measuredHeight)
            }
            AgakatUtils.loadImageWithPlaceholder(mapImageUrl, 0, viewHolder.map)

            viewHolder.routeButton.setOnClickListener {
                val context = viewHolder.itemView.context
                // Uses the location captured at bind time, not one looked up when the button is
                // clicked.
                UiNavigator.openGoogleNavigation(context, location.latitude, location.longitude)
            }

            viewHolder.map.visibility = View.VISIBLE
            viewHolder.locationMarker.visibility = View.VISIBLE
            viewHolder.routeButton.visibility = View.VISIBLE
        } else {
            // All three views are hidden so that a recycled holder doesn't keep showing the
            // previous row's map.
            viewHolder.map.visibility = View.GONE
            viewHolder.locationMarker.visibility = View.GONE
            viewHolder.routeButton.visibility = View.GONE
        }
    }
}
