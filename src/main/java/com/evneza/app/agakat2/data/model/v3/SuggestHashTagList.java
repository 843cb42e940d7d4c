/*
 * Wraps a list of suggested hashtag strings; the getter and setter are both bound to "data", so
 * the list is read and written under that same key.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class SuggestHashTagList implements Serializable{

    private ArrayList<String> mHashTagList;

    @JsonProperty("data")
    public ArrayList<String> getHashTagList() {
        return mHashTagList;
    }

    @JsonProperty("data")
    public void setHashTagList(ArrayList<String> hashTagList) {
        mHashTagList = hashTagList;
    }
}
