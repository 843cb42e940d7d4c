/*
 * Holds the single description TextView of the wiki row inflated from item_wiki.
 */
package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.view.ViewGroup
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import kotterknife.bindView

/**
 * This holder shows wiki description of the area
 */
class WikiViewHolder(parent: ViewGroup) : BaseViewHolder(parent, com.evneza.app.agakat2.R.layout.item_wiki) {
    /**
     * Resolved by kotterknife from the item view on first access, not at construction.
     */
    val description by bindView<TextView>(R.id.wiki_description)
}
