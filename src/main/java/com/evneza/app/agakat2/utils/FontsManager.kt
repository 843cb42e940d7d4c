/*
 * Loads three Roboto typefaces from assets, caches them by name and applies them to view trees.
 * loadTypefaces must run before any apply*Font call, because those calls assert the cached
 * typeface is non-null and throw otherwise.
 */
package com.evneza.app.agakat2.utils

import android.content.Context
import android.graphics.Typeface
import android.support.v4.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object FontsManager {
    /**
     * These names are the cache keys. Changing one after loadTypefaces leaves the typeface under
     * the old key, so the lookup returns null.
     */
    var fontLight = "roboto_light"
    var fontRegular = "roboto_regular"
    var fontBold = "roboto_bold"

    private val typefaceCache = ArrayMap<String, Typeface>(3)

    fun loadTypefaces(context: Context) {
        val fontStorage = context.assets
        mapOf(
                fontLight to "Roboto-Light.ttf",
                fontRegular to "Roboto-Regular.ttf",
                fontBold to "Roboto-Bold.ttf"
        ).forEach {
            // Each file is read from the assets folder fonts/; for example, fontBold loads
            // fonts/Roboto-Bold.ttf.
            typefaceCache.put(it.key, Typeface.createFromAsset(fontStorage, "fonts/${it.value}"))
        }
    }

    fun getTypeface(typefaceName: String): Typeface ?= typefaceCache[typefaceName]

    fun applyTypeface(typeface: Typeface?, vararg views: View) {
        // A null typeface leaves every view unchanged.
        if(typeface != null) {
            for (view: View in views) {
                if (view is TextView) {
                    view.typeface = typeface
                } else if (view is ViewGroup) {
                    // ViewGroups are walked recursively, so every TextView at any depth gets the
                    // typeface.
                    applyTypeface(typeface, *getChildViews(view))
                }
            }
        }
    }

    private fun getChildViews(group: ViewGroup): Array<View> = Array(group.childCount) { group.getChildAt(it) }

    fun applyLightFont(vararg views: View) {
        val typeface = getTypeface(fontLight)!!
        applyTypeface(typeface, *views)
    }

    fun applyRegularFont(vararg views: View) {
        val typeface = getTypeface(fontRegular)!!
        applyTypeface(typeface, *views)
    }

    fun applyBoldFont(vararg views: View) {
        val typeface = getTypeface(fontBold)!!
        applyTypeface(typeface, *views)
    }
}
