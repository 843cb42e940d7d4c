/*
 * Holds the views of the weather row inflated from item_weather, each bound lazily by id through
 * kotterknife. Place, altitude, weather, photo-write time and direction each come as a container
 * view paired with its TextView, so the text and its container are separate fields; the weather
 * entry also has an icon.
 */
package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import kotterknife.bindView

/**
 * This holder shows weather information for around me point
 */
class WeatherViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_weather) {
    /**
     * Containers are typed as plain View, so only visibility or layout can be changed through
     * them, not text.
     */
    val place by bindView<View>(R.id.place_layout)
    val placeText by bindView<TextView>(R.id.textview_place)
    val altitude by bindView<View>(R.id.altitude_layout)
    val altitudeText by bindView<TextView>(R.id.textview_altitude)
    val weatherIcon by bindView<ImageView>(R.id.imageview_weather)
    val weather by bindView<View>(R.id.weather_layout)
    val weatherText by bindView<TextView>(R.id.textview_weter)
    val photowriteTime by bindView<View>(R.id.photowrite_time_layout)
    val photowriteTimeText by bindView<TextView>(R.id.textview_photowrite_time)
    val direction by bindView<View>(R.id.direction_layout)
    val directionText by bindView<TextView>(R.id.textview_direction)
    /**
     * Stands alone with no paired text, unlike the other entries.
     */
    val noAccurateView by bindView<View>(R.id.imageview_noaccurate_data)
}
