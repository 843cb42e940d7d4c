/*
 * Holds a place row inflated from item_google_place. It exposes a photo and four text views for
 * name and type, direction, address and opening info, each looked up by id on first access.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import kotterknife.bindView

class GooglePlaceViewHolder : BaseViewHolder {
    val photo: ImageView by bindView(R.id.photo)
    val nameAndType: TextView by bindView(R.id.nameAndType)
    val direction: TextView by bindView(R.id.direction)
    val address: TextView by bindView(R.id.address)
    val openInfo: TextView by bindView(R.id.openInfo)

    constructor(parent: ViewGroup) : super(parent, R.layout.item_google_place)
}
