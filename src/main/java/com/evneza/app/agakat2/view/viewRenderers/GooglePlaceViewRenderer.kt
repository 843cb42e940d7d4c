/*
 * Binds a GooglePlace into a GooglePlaceViewHolder row of a ViewRenderer-based list, and builds
 * the distance-and-direction caption through the companion object. createViewHolder only
 * constructs the holder, and bindViewHolder sets every field on each bind, so a recycled holder
 * keeps nothing from its previous place. The placesType given at construction is inserted into the
 * gray title suffix of every row this renderer binds. buildDistanceText measures from
 * GeoLocationHandler's last location to the place and picks metres, whole kilometres or
 * one-decimal kilometres.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.content.Context
import android.location.Location
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.GooglePlace
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.GeoLocationHandler
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.GooglePlaceViewHolder
import java.text.DecimalFormat
import java.util.Locale

class GooglePlaceViewRenderer(private val placesType: String) : ViewRenderer<GooglePlaceViewHolder, GooglePlace>() {

    override fun createViewHolder(parent: ViewGroup): GooglePlaceViewHolder {
        return GooglePlaceViewHolder(parent)
    }

    override fun bindViewHolder(holder: GooglePlaceViewHolder, model: GooglePlace) {
        val context = holder.itemView.context
        val place = model
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UiNavigator.showGooglePlaceExternal(place.getPlaceId(), this@GooglePlaceViewRenderer)
            }
        })
        val photos = place.getPhotos()
        // Only the first photo is used. With no photos, holder.photo shows the default icon.
        val photoReference = if (photos.isEmpty()) null else photos.get(0).getReference()
        if (photoReference != null) {
            AgakatUtils.loadImage(photoReference, holder.photo)
        } else {
            // Clearing first cancels any Glide load still pending on this recycled ImageView, so a
            // late load cannot replace the default icon.
            Glide.clear(holder.photo)
            holder.photo.setImageResource(R.drawable.place_icon_default)
        }
        val secondPart = context.getString(R.string.near_you_place_near, placesType)
        val finalTitle = SpannableStringBuilder.valueOf(place.getName() + secondPart)
        // The gray span covers only the suffix: it starts at the total length minus the suffix
        // length, so the name keeps its default color whatever its length.
        finalTitle.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_gray)),
                finalTitle.length - secondPart.length,
                finalTitle.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        holder.nameAndType.setText(finalTitle)
        holder.direction.text = buildDistanceText(context, place.getLocation())
        holder.address.text = place.getVicinity()
        holder.openInfo.setText(context.getString(if (place.isOpenNow()) R.string.open else R.string.closed))
    }

    companion object {

        fun buildDistanceText(context: Context, location: Location): String {
            val locationDirection = AgakatUtils.calculateDirection(GeoLocationHandler.getLastLocation(), location)

            // Distance is rounded to whole metres before the unit is chosen, so 999.6 m becomes
            // 1000 and is shown in kilometres.
            val distanceInt = Math.round(locationDirection.distance)
            var distance: String
            if (distanceInt < 1000) {
                distance = context.getResources().getQuantityString(R.plurals.common_meter, distanceInt, distanceInt)
            } else {
                val distanceInKm = distanceInt / 1000f
                // Whole kilometres and distances of 100 km or more are shown without a decimal place
                if ((distanceInKm % 1 * 10).toInt() == 0 || distanceInKm >= 100) {
                    // Integer division truncates, so the leftover metres are dropped from the
                    // kilometre count, and the same truncated value selects the plural form.
                    distance = DecimalFormat.getInstance().format(distanceInt / 1000)
                    distance = context.getResources().getQuantityString(R.plurals.near_you_value_kilometer_place, distanceInt / 1000, distance)
                } else {
                    distance = context.getString(R.string.near_you_value_kilometers_place, String.format(Locale.getDefault(), "%.1f", distanceInKm))
                }
            }

            return context.getString(R.string.direction_value_2_place,
                    distance,
                    AgakatUtils.getWindDirectionName(context, locationDirection.bearing))
        }
    }
}
