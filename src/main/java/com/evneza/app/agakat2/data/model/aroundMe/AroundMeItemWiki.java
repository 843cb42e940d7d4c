/*
 * Wraps one wiki record as an around-me list entry; it is loaded only when a record is given, so
 * the no-argument form is an unloaded placeholder.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import com.evneza.app.agakat2.data.model.v3.Wiki;

public class AroundMeItemWiki extends AroundMeListItem {
    private Wiki wiki;

    public AroundMeItemWiki() {
        this(null);
    }

    public AroundMeItemWiki(Wiki wiki) {
        // list item type
        super(8);

        this.wiki = wiki;
        setLoaded(this.wiki != null);
    }

    public Wiki getWiki() {
        return wiki;
    }
}
