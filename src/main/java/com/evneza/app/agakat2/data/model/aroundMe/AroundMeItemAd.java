/*
 * Wraps one advertisement as an around-me list entry, marking it loaded exactly when an
 * advertisement is present.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import com.evneza.app.agakat2.data.model.v3.Advertisement;

public class AroundMeItemAd extends AroundMeListItem {
    private Advertisement advertisement;

    public AroundMeItemAd() {
        // Builds an unloaded placeholder with no advertisement.
        this(null);
    }

    public AroundMeItemAd(Advertisement advertisement) {
        // list item type
        super(4);

        this.advertisement = advertisement;
        setLoaded(this.advertisement != null);
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }
}
