/*
 * Holds the views of the search row inflated from item_search: a loading frame, a content view, a
 * delayed autocomplete text field and an image view. Each is looked up by id through kotterknife's
 * lazy bindView the first time it is read.
 */
package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.DelayAutoCompleteTextView
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import kotterknife.bindView

/**
 * This holder represents search field in the around me screen
 */
class SearchViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_search) {
    val loadingView by bindView<FrameLayout>(R.id.loadingScreen)
    val contentView by bindView<View>(R.id.contentScreen)
    val searchField by bindView<DelayAutoCompleteTextView>(R.id.edittext_search)
    val searchFieldButton by bindView<ImageView>(R.id.imgview_back)
}
