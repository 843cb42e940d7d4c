/*
 * Inflates the given layout with the parent's context but without attaching it, since RecyclerView
 * attaches item views itself, then hands the view to the private constructor.
 */
package com.evneza.app.agakat2.view.adapters.veiwRendererAdapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseViewHolder : RecyclerView.ViewHolder {
    private constructor(itemView: View) : super(itemView)
    constructor(parent: ViewGroup, layout: Int) : this(
            LayoutInflater.from(parent.context).inflate(layout, parent, false)
    )
}
