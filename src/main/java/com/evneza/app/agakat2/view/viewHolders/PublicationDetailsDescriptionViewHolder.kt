/*
 * Holds the description text and an empty-state view for a publication's details row, both looked
 * up inside itemView on first access rather than at construction.
 */
package com.evneza.app.agakat2.view.viewHolders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

import kotterknife.bindView

class PublicationDetailsDescriptionViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_publication_details_description) {

    val description: TextView by bindView(R.id.description)
    val noDescription: View by bindView(R.id.no_description)

    /**
     * Runs once per holder, passing the whole row's itemView to FontsManager.applyLightFont.
     */
    init {
        FontsManager.applyLightFont(itemView)
    }
}
