/*
 * Renders the around-me place categories block: gray placeholder rows while the data loads, then
 * one tappable row per category. createViewHolder builds the placeholders once per holder inside
 * loadingContainer. bindViewHolder switches between loadingView and contentView based on
 * model.isLoaded(). Content rows are rebuilt from scratch on every loaded bind. A tap on a row
 * passes the model's publication, location, location flag and radius, plus the category id, to
 * UiNavigator.showPlaceCategoryDialog.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.aroundMe.GooglePlacesCategories
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.AnimationUtil
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.PlacesViewHolder
import com.evneza.app.dsglib.Utils

class GooglePlacesCategoriesViewRenderer : ViewRenderer<PlacesViewHolder, GooglePlacesCategories>() {

    override fun createViewHolder(parent: ViewGroup): PlacesViewHolder {
        val holder = PlacesViewHolder(parent)

        val context = holder.itemView.context
        // Margins are converted from dp to pixels once and shared by all ten placeholder views.
        val topMargin = Utils.dpToPx(26.67f)
        val sideMargin = Utils.dpToPx(16.0f)
        // Placeholder rows shown while the categories are loading
        for (i in 0 until 10) {
            val placeView = View(context)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(sideMargin, topMargin, sideMargin, 0)
            placeView.setLayoutParams(params)
            placeView.setBackgroundResource(R.drawable.shape_gray_stroke_5dp)
            holder.loadingContainer.addView(placeView)
        }
        return holder
    }

    override fun bindViewHolder(holder: PlacesViewHolder, model: GooglePlacesCategories) {
        if (model.isLoaded()) {
            val inflater = LayoutInflater.from(holder.itemView.getContext())
            val densityBucket = AgakatUtils.getDensityBucket()

            // Removing the old rows first stops a rebound or recycled holder from stacking a
            // second copy of the categories.
            holder.contentView.removeAllViews()
            val categories = model.getCategories()
            // With null categories the content area is still made visible, just empty, and the
            // loading view is hidden.
            if (categories != null) {
                for (category in categories) {
                    val categoryView = inflater.inflate(R.layout.multiple_place_category, holder.contentView, false)
                    categoryView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    categoryView.findViewById<TextView>(R.id.name)!!.text = category.name
                    // The icon URL depends on the screen density bucket, and
                    // R.drawable.place_category is passed as the placeholder.
                    AgakatUtils.loadImageWithPlaceholder(category.getIconUrl(densityBucket), R.drawable.place_category, categoryView.findViewById<ImageView>(R.id.icon))
                    categoryView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The model captured here is the one from this bind. getLocation() is
                            // asserted non-null, so a loaded model without a location throws when
                            // the row is tapped, not when it is bound.
                            UiNavigator.showPlaceCategoryDialog(
                                    model.getPublication(),
                                    category.id,
                                    model.getLocation()!!,
                                    model.isCurrentUserLocation(),
                                    model.getRadius(),
                                    this@GooglePlacesCategoriesViewRenderer)
                        }
                    })
                    holder.contentView.addView(categoryView)
                }
            }
            holder.contentView.visibility = View.VISIBLE
            holder.loadingView.visibility = View.GONE
        } else {
            holder.loadingView.visibility = View.VISIBLE
            holder.contentView.visibility = View.GONE
        }
    }

    override fun onViewRecycled(holder: PlacesViewHolder) {
        super.onViewRecycled(holder)
        // AnimationUtil.showLoading is applied to loadingView again only when the holder was left
        // in its loading state.
        if (holder.loadingView.visibility == View.VISIBLE) {
            AnimationUtil.showLoading(holder.loadingView)
        }
    }
}
