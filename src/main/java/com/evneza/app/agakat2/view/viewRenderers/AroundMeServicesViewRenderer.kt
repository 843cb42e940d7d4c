/*
 * Pairs AroundMeItemServices models with ServicesViewHolder rows built from the item_places
 * layout. Binding only casts the holder and model and sets no views.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.ViewGroup
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemServices
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.ServicesViewHolder

/**
 * Shows around me services
 */
class AroundMeServicesViewRenderer : ViewRenderer<BaseViewHolder, Model>() {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return ServicesViewHolder(parent)
    }

    override fun bindViewHolder(holder: BaseViewHolder, model: Model) {
        // Casts throw ClassCastException when the renderer receives another holder or model type.
        holder as ServicesViewHolder
        val item = model as AroundMeItemServices

    }
}
