/*
 * Renders the around-me map row. createViewHolder builds a MapViewHolder and starts its map.
 * bindViewHolder shows the loading view until the item is loaded. It then loads the user's marker
 * icon asynchronously, and once both the icon and the map are ready it clears the map, disables
 * gestures and the toolbar, and fits the camera to the current radius. After that it adds one
 * marker per photo beneath the user marker. The radius bar writes changes back to the around-me
 * data. Recycling a still-loading row calls showLoading again.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.AroundMe
import com.evneza.app.agakat2.data.DataStore
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemMap
import com.evneza.app.agakat2.utils.AnimationUtil
import com.evneza.app.agakat2.utils.MapUtils
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.utils.UserProfileManager
import com.evneza.app.agakat2.view.RadiusSeekBarView
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.MapViewHolder
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class AroundMeMapViewRenderer : ViewRenderer<BaseViewHolder, Model>() {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val holder = MapViewHolder(parent)
        // MapView needs onCreate before use; null means there is no saved state to restore.
        holder.map.onCreate(null)
        return holder
    }

    override fun bindViewHolder(holder: BaseViewHolder, model: Model) {
        // Both casts throw ClassCastException if the adapter pairs this renderer with another
        // holder or model type.
        holder as MapViewHolder
        val item = model as AroundMeItemMap
        if (item.isLoaded()) {
            holder.mapOverlay.setOnClickListener { UiNavigator.showMapAroundPoint(item.place, this) }
            // The !! makes binding a loaded item throw when there is no current user.
            MapUtils.loadUserMarkerIconWithResource(holder.itemView.context, UserProfileManager.getCurrentUser()!!,
                    if (item.isAroundMe) R.drawable.marker_user_blue else R.drawable.marker_user_white,
                    object : MapUtils.UserMarkerIconCallback {
                        override fun onIconReady(icon: BitmapDescriptor) {
                            holder.map.getMapAsync(OnMapReadyCallback { gMap ->
                                gMap.clear()
                                gMap.uiSettings.setAllGesturesEnabled(false)
                                val uiSettings = gMap.uiSettings
                                uiSettings.isMapToolbarEnabled = false
                                val location = item.location
                                // Without a location the map stays cleared and the camera is not
                                // moved.
                                if (location != null) {
                                    val update = CameraUpdateFactory.newLatLngBounds(
                                            MapUtils.boundsAround(location, AroundMe.getRadius()), MapUtils.markerSize / 4)
                                    gMap.moveCamera(update)
                                    for (photoLocation in item.photos)
                                        // Photo markers sit at zIndex 0.5, below the user marker
                                        // at 1, so the user marker draws on top where they
                                        // overlap.
                                        gMap.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_white_24dp))
                                            .zIndex(0.5f).position(LatLng(photoLocation.latitude, photoLocation.longitude)))
                                    gMap.addMarker(MarkerOptions().icon(icon).zIndex(1f)
                                        .position(LatLng(location.latitude, location.longitude)))
                                }
                            })
                        }
                    })

            // Starts from the same global radius used for the camera bounds above.
            holder.radiusBar.setRadius(AroundMe.getRadius())
            holder.radiusBar.setRadiusChangeListener(object : RadiusSeekBarView.RadiusChangeListener {
                override fun onRadiusChanged(radius: Int) {
                    // isAroundMe chooses the user's own AroundMe data; otherwise the data kept for
                    // item.place gets the new radius.
                    if (item.isAroundMe) DataStore.getAroundMe().setRadius(radius)
                    else DataStore.getAroundMeFor(item.place).setRadius(radius)
                }
            })

            // Content is INVISIBLE rather than GONE while loading, so it keeps its space; the
            // loading view is removed entirely once loaded.
            holder.contentView.visibility = View.VISIBLE
            holder.loadingView.visibility = View.GONE
        } else {
            holder.loadingView.visibility = View.VISIBLE
            holder.contentView.visibility = View.INVISIBLE
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        holder as MapViewHolder
        super.onViewRecycled(holder)
        // Only holders recycled while still in the loading state get showLoading again.
        if (holder.loadingView.visibility == View.VISIBLE) {
            AnimationUtil.showLoading(holder.loadingView)
        }
    }
}
