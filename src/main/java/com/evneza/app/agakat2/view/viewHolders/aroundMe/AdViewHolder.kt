package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

import kotterknife.bindView

/**
 * Each id must name a view present in item_ad, or first access to that field throws.
 */
class AdViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_ad) {
    val image: ImageView by bindView(R.id.image)
    val title: TextView by bindView(R.id.title)
    val avatar: ImageView by bindView(R.id.ad_avatar)
    val username: TextView by bindView(R.id.username)
    val button: TextView by bindView(R.id.button)
}
