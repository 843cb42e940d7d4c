/*
 * Binds the title and nested RecyclerView of the people row; the nested list needs its own adapter
 * and layout manager before it shows any items.
 */
package com.evneza.app.agakat2.view.viewHolders.aroundMe

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder

import kotterknife.bindView

class PeopleViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_rv_container_with_title) {

    val title: TextView by bindView(R.id.title)
    val list: RecyclerView by bindView(R.id.list)
}
