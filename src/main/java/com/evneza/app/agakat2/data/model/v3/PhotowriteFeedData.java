/*
 * Adds advertisements, read from the JSON "adv" property, to a list response of `Photowrite`
 * items. The setter ignores null, so `getAdvertisements` never returns null.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Обертка над списком сущностей Photowrite с рекламными объявлениями.
 */
public class PhotowriteFeedData extends ResponseEntityList<Photowrite> {

    private List<Advertisement> mAdvertisements = new ArrayList<>();

    @JsonProperty("adv")
    public void setAdvertisements(final List<Advertisement> advertisements) {
        // Keeping the previous list on null leaves callers free to iterate without a check.
        if (advertisements != null) {
            this.mAdvertisements = advertisements;
        }
    }

    public List<Advertisement> getAdvertisements() {
        return mAdvertisements;
    }
}
