/*
 * A search entry that carries no data and is loaded from creation.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

public class AroundMeItemSearch extends AroundMeListItem {

    public AroundMeItemSearch() {
        // list item type
        super(1);
        setLoaded(true);
    }
}
