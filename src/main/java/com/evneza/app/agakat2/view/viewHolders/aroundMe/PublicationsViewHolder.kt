/*
 * Binds the publications row (content, title, list, and an empty state with a button) from the
 * same layout PeopleViewHolder uses.
 */
package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

import kotterknife.bindView

class PublicationsViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_rv_container_with_title) {

    /**
     * publications_content, empty_view and empty_view_button must exist in
     * item_rv_container_with_title, or first access to these fields throws.
     */
    val contentView: View by bindView(R.id.publications_content)
    val title: TextView by bindView(R.id.title)
    val list: RecyclerView by bindView(R.id.list)
    val emptyView: View by bindView(R.id.empty_view)
    val emptyViewButton: View by bindView(R.id.empty_view_button)
}
