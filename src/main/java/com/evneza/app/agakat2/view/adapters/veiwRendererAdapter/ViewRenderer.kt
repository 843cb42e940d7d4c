package com.evneza.app.agakat2.view.adapters.veiwRendererAdapter

import android.view.ViewGroup

/**
 * Renders models of type M into holders of type VH; subclasses supply creation and binding.
 */
abstract class ViewRenderer<VH : BaseViewHolder, M : Model> {
    abstract fun createViewHolder(parent: ViewGroup): VH
    abstract fun bindViewHolder(holder: VH, model: M)

    open fun onViewAttached(holder: VH) {
        // nothing to do, override if necessary
    }
    open fun onViewRecycled(holder: VH) {
        // nothing to do, override if necessary
    }
    open fun onViewDetached(holder: VH) {
        // nothing to do, override if necessary
    }
}
