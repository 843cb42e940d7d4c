/*
 * A services entry with no data; it never calls setLoaded, so the base class decides its loaded
 * state.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

public class AroundMeItemServices extends AroundMeListItem {

    public AroundMeItemServices() {
        // list item type
        super(7);
    }

}
