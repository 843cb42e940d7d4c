package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.view.ViewGroup
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

/**
 * This holder shows the services around the user
 */
class ServicesViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_places) {

}
