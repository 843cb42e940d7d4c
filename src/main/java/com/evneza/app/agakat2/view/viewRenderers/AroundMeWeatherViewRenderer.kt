/*
 * Fills one weather row of an around-me list from a WeatherAndGeoData model: place name, altitude,
 * current weather with temperature, and the photowrite's time with a distance or an accuracy
 * notice. bindViewHolder casts the generic holder and model to their concrete types, so it must
 * only be paired with the WeatherViewHolder that createViewHolder builds and with
 * WeatherAndGeoData models. Each section sets its views both visible and gone, so a reused holder
 * never keeps state from an earlier model.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.aroundMe.WeatherAndGeoData
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.WeatherViewHolder
import java.text.DecimalFormat

class AroundMeWeatherViewRenderer : ViewRenderer<BaseViewHolder, Model>() {
    override fun bindViewHolder(viewHolder: BaseViewHolder, model: Model) {
        val holder = viewHolder as WeatherViewHolder
        val data = model as WeatherAndGeoData

        // Unloaded models collapse the whole row. The loaded branch sets the row back to visible
        // at its end, because the same holder may have been hidden by an earlier bind.
        if (data.isLoaded) {
            holder.itemView.apply {
                val resources = resources

                if (data.hasGeoCode()) {
                    holder.placeText.text = data.geoCode
                    holder.place.visibility = View.VISIBLE
                } else {
                    holder.place.visibility = View.GONE
                }

                if (data.hasAltitude()) {
                    // toInt truncates, so 152.9 becomes 152. That integer picks the plural form
                    // and is formatted with the default locale's grouping.
                    val altitude = data.altitude.toInt()
                    holder.altitudeText.text = resources.getQuantityString(R.plurals.aroundme_meters_above_sea, altitude,
                            DecimalFormat.getInstance().format(altitude))
                    holder.altitude.visibility = View.VISIBLE
                } else {
                    holder.altitude.visibility = View.GONE
                }

                if (data.hasWeather()) {
                    val weather = data.weather!!
                    val conditionIconId = weather.conditionIconId
                    // Only three-character ids are read, and only their first two characters pick
                    // the text. For example, "10n" gives "10" and the rain string. Any other
                    // length or unknown prefix falls back to clear. The icon below still gets the
                    // full id.
                    val resourceForConditionIconId = when {
                        conditionIconId.length == 3 -> {
                            val lookSubstring = conditionIconId.substring(0, 2)
                            when (lookSubstring) {
                                "01" -> R.string.aroundme_weather_clear
                                "02" -> R.string.aroundme_weather_few_clouds
                                "03" -> R.string.aroundme_weather_cloudy
                                "04" -> R.string.aroundme_weather_broken_clouds
                                "09" -> R.string.aroundme_weather_shower_rain
                                "10" -> R.string.aroundme_weather_rain
                                "11" -> R.string.aroundme_weather_thunderstorm
                                "13" -> R.string.aroundme_weather_snow
                                "50" -> R.string.aroundme_weather_mist
                                else -> R.string.aroundme_weather_clear
                            }
                        }
                        else -> R.string.aroundme_weather_clear
                    }
                    val weatherDescription = resources.getString(resourceForConditionIconId)
                    // Subtracts 273.15 and rounds to an Int, so 293.4 gives round(20.25) = 20. A
                    // plus sign is added only above zero, because negatives already carry a minus.
                    // Zero gets no sign: 273.0 gives round(-0.15) = 0.
                    val temp = Math.round(weather.temperature - 273.15f)
                    val tempStr: String
                    if (temp <= 0) {
                        tempStr = ""
                    } else {
                        tempStr = "+"
                    }
                    holder.weatherIcon.setImageResource(AgakatUtils.getWeatherIcon(weather.conditionIconId))
                    holder.weatherText.text = resources.getString(R.string.aroundme_weather_temperature, weatherDescription, tempStr, temp)
                    holder.weather.visibility = View.VISIBLE
                } else {
                    holder.weather.visibility = View.GONE
                }

                if (data.hasTime()) {
                    holder.photowriteTimeText.text = AgakatUtils.formatDateWithTime(data.time, true)
                    holder.photowriteTime.visibility = View.VISIBLE

                    // Distance and the accuracy notice are only considered when a time is known.
                    // Without a location, the notice appears only when isOwnPhotowrite is set.
                    if (data.hasLocation()) {
                        holder.directionText.text = GooglePlaceViewRenderer.buildDistanceText(holder.itemView.context,
                                data.location)
                        holder.direction.visibility = View.VISIBLE
                        holder.noAccurateView.visibility = View.GONE
                    } else {
                        holder.direction.visibility = View.GONE
                        holder.noAccurateView.visibility = if (data.isOwnPhotowrite) View.VISIBLE else View.GONE
                    }
                } else {
                    holder.photowriteTime.visibility = View.GONE
                    holder.direction.visibility = View.GONE
                    holder.noAccurateView.visibility = View.GONE
                }

                visibility = View.VISIBLE
            }
        } else {
            viewHolder.itemView.visibility = View.GONE
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return WeatherViewHolder(parent)
    }
}
