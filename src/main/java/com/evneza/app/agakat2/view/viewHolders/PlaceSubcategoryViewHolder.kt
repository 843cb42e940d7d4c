/*
 * Holds a subcategory row inflated from item_place_subcategory, exposing an icon and a name view,
 * each bound through kotterknife on first access.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import kotterknife.bindView

class PlaceSubcategoryViewHolder : BaseViewHolder {
    val icon: ImageView by bindView(R.id.icon)
    val name: TextView by bindView(R.id.name)

    constructor(parent: ViewGroup) : super(parent, R.layout.item_place_subcategory)
}
