/*
 * Holds a card type fixed at construction and a mutable loaded flag. The flag starts false,
 * setLoaded sets it, and reset clears it again.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;

/**
 * A card of the around-me list. The type picks its renderer: 1 search, 2 map, 3 weather, 4 ad,
 * 5 publications, 6 users, 7 services, 8 wiki, 9 place categories. A card shows once it is
 * loaded, unless its type is always visible.
 */
public class AroundMeListItem implements Model {

    private final int type;
    /**
     * Starts false, so a new card counts as not loaded until setLoaded(true) is called.
     */
    private boolean loaded;

    public AroundMeListItem(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Marks the card as not loaded; cards with data clear it too.
     */
    public void reset() {
        loaded = false;
    }
}
