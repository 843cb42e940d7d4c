/*
 * Renders an around-me advertisement row. It creates an AdViewHolder with fonts applied, then
 * binds the ad image, text and author and wires the clicks. The author's avatar and name open that
 * author's profile. A click anywhere else on the row first tries the ad link as an in-app deep
 * link against the two configured base URLs, and opens the link itself only when that is not
 * handled.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.AgakatApp
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemAd
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.utils.RuntimeConfigManager
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.AdViewHolder
import javax.inject.Inject

class AroundMeAdViewRenderer : ViewRenderer<AdViewHolder, AroundMeItemAd>() {
    /**
     * Set by the injection in init; reading it before then throws.
     */
    @Inject lateinit var runtimeConfigManager: RuntimeConfigManager

    init {
        // Injecting during construction makes runtimeConfigManager available before any row click
        // reads it.
        AgakatApp.getComponent().inject(this)
    }

    override fun createViewHolder(parent: ViewGroup): AdViewHolder {
        val holder = AdViewHolder(parent)
        FontsManager.applyLightFont(holder.itemView)
        // Applied after the light font, so if that font reached the username and button through
        // itemView, these two end up regular.
        FontsManager.applyRegularFont(holder.username, holder.button)
        return holder
    }

    override fun bindViewHolder(holder: AdViewHolder, model: AroundMeItemAd) {
        val item = model
        val context = holder.itemView.context
        val ad = item.advertisement
        val author = ad.author
        AgakatUtils.loadImageWithColor(context, ad.imageUrl, 2, -1, holder.image)
        holder.title.text = ad.text
        // One listener is shared by the avatar and the username.
        val listener = View.OnClickListener { UiNavigator.showUserProfile(author, this) }
        AgakatUtils.loadImageWithPlaceholder(context, author.imageUrl, R.drawable.user_place_holder, holder.avatar)
        holder.avatar.setOnClickListener(listener)
        holder.username.text = author.name
        holder.username.setOnClickListener(listener)
        holder.button.setText(R.string.user_about_learn_more)
        holder.itemView.setOnClickListener {
            val link = ad.link
            // handleDeepLink returns a Boolean; when it is false the link falls through to
            // showLink.
            if (!UiNavigator.handleDeepLink(Uri.parse(link),
                    Uri.parse(runtimeConfigManager.agakatUrlBase), Uri.parse(runtimeConfigManager.mobileAgakatUrlBase),
                    this))
                UiNavigator.showLink(link, this)
        }
    }
}
