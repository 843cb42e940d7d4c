/*
 * Holds one page of search results with its total count, advertisements and a speller string, each
 * bound from its own JSON key.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchFeedData implements Serializable {

    private List<SearchItem>   mData          = new ArrayList<>();
    private int                totalCount;
    private List<Advertisement> mAdvertisement = new ArrayList<>();
    private String             mSpeller;

    /**
     * Stores the list as given, so a null data value makes getData return null, unlike the
     * advertisement setter.
     */
    @JsonProperty("data")
    public void setData(List<SearchItem> data) {
        mData = data;
    }

    public List<SearchItem> getData() {
        return mData;
    }

    @JsonProperty("count")
    public void setTotalCount(int count) {
        totalCount = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Null is ignored and the initial empty list is kept.
     */
    @JsonProperty("adv")
    public void setAdvertisement(List<Advertisement> advertisementList) {
        if (advertisementList != null) mAdvertisement = advertisementList;
    }

    public List<Advertisement> getAdvertisement() {
        return mAdvertisement;
    }

    @JsonProperty("speller")
    public void setSpeller(String mSpeller) {
        this.mSpeller = mSpeller;
    }

    public String getSpeller() {
        return mSpeller;
    }
}
