/*
 * Holds a renderer model with its own copy of a tag list, reporting view type 12.
 */
package com.evneza.app.agakat2.data.model

import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model

class PublicationTags : Model {
    override fun getType(): Int = 12

    val tags : ArrayList<String>

    constructor(tags: ArrayList<String>) : super() {
        this.tags = ArrayList(tags)
    }

    fun hasTags(): Boolean = tags.isNotEmpty()

    /**
     * Equality ignores order and duplicates because each list must contain the other, so [a, b]
     * equals [b, a, a]. hashCode hashes the set, so it agrees.
     */
    override fun equals(other: Any?): Boolean {
        return other != null &&
                other is PublicationTags &&
                tags.containsAll(other.tags) &&
                other.tags.containsAll(tags)
    }

    override fun hashCode(): Int = tags.toSet().hashCode()
}
