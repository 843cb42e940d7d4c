/*
 * Binds a wiki item of the around-me list by showing its description and making the row open the
 * article. It tries the article first as an in-app deep link and otherwise opens it as a plain
 * link. The injected runtimeConfigManager supplies the two base URLs that handleDeepLink compares
 * the article against.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.evneza.app.agakat2.AgakatApp
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemWiki
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.utils.RuntimeConfigManager
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.WikiViewHolder
import javax.inject.Inject

class AroundMeWikiViewRenderer : ViewRenderer<WikiViewHolder, AroundMeItemWiki>() {

    @Inject lateinit var runtimeConfigManager: RuntimeConfigManager

    /**
     * Injection runs in the constructor, so runtimeConfigManager is set before any click handler
     * reads it.
     */
    init {
        AgakatApp.getComponent().inject(this)
    }

    override fun bindViewHolder(viewHolder: WikiViewHolder, model: AroundMeItemWiki) {
        val holder = viewHolder
        val item = model

        if (item.isLoaded) {
            val wiki = item.wiki

            holder.description.text = wiki?.description

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // wiki is captured at bind time, and a null wiki or a null articleUrl makes
                    // the click do nothing. showLink is the fallback only when handleDeepLink
                    // returns false.
                    if (wiki != null) {
                        val articleUrl = wiki.articleUrl;
                        if (articleUrl != null) {
                            if (!UiNavigator.handleDeepLink(Uri.parse(articleUrl),
                                            Uri.parse(runtimeConfigManager.agakatUrlBase),
                                            Uri.parse(runtimeConfigManager.mobileAgakatUrlBase),
                                            this@AroundMeWikiViewRenderer)) {

                                UiNavigator.showLink(articleUrl, this@AroundMeWikiViewRenderer)
                            }
                        }
                    }
                }
            })

        } else {
            // Unloaded items get no click handler, which clears one left by an earlier bind. The
            // description is left as it was.
            viewHolder.itemView.setOnClickListener(null)
        }
    }

    override fun createViewHolder(parent: ViewGroup): WikiViewHolder {
        val holder = WikiViewHolder(parent)
        // The font is applied once per created holder rather than on every bind.
        FontsManager.applyLightFont(holder.description)
        return holder
    }

}
