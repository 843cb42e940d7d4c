/*
 * Shows one place subcategory as a list row with its name and an icon sized for the screen
 * density. Tapping the row opens the places-around-location screen for that subcategory. The
 * constructor values photowrite, location, selectable and requestCode are never shown in the row;
 * they are passed unchanged to UiNavigator, together with the subcategory and the renderer itself.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.location.Location
import android.view.ViewGroup
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.v3.Photowrite
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.PlaceSubcategoryViewHolder

class PlaceCategoryViewRenderer(private val photowrite: Photowrite?,
                                private val location: Location,
                                private val selectable: Boolean,
                                private val requestCode: Int) : ViewRenderer<BaseViewHolder, Model>() {

    /**
     * Read once per renderer and reused for the icon URL of every row it binds.
     */
    private val screenDensity = AgakatUtils.getDensityBucket()

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return PlaceSubcategoryViewHolder(parent)
    }

    override fun bindViewHolder(holder: BaseViewHolder, model: Model) {
        // Both casts assume the adapter pairs this renderer only with PlaceSubcategoryViewHolder
        // and PlaceSubcategory models; any other type throws ClassCastException.
        val viewHolder = holder as PlaceSubcategoryViewHolder
        val subcategory = model as PlaceSubcategory

        viewHolder.name.text = subcategory.name
        AgakatUtils.loadImageWithPlaceholder(subcategory.getIconUrl(screenDensity), R.drawable.place_icon_default, viewHolder.icon)

        viewHolder.itemView.setOnClickListener {
            UiNavigator.showPlacesAroundLocation(photowrite, location, selectable, requestCode, subcategory, this)
        }
    }
}
