/*
 * Binds a single phototrek response. Jackson maps "data" to the phototrek, "photos" to a paged
 * Photos list and "likes" to the likers list. The likers list starts empty, so it is non-null
 * until a response supplies its own value.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class SinglePhototrekFeedData implements Serializable {

    Phototrek mPhototrek;
    Photos mPhotowrites;
    ArrayList<Author> mLikers = new ArrayList<>();

    public Phototrek getPhototrek() {
        return mPhototrek;
    }

    @JsonProperty("data")
    public void setPhototrek(Phototrek phototrek) {
        mPhototrek = phototrek;
    }

    public Photos getPhotowrites() {
        return mPhotowrites;
    }

    @JsonProperty("likes")
    public void setLikers(ArrayList<Author> likers) {
        mLikers = likers;
    }

    private ArrayList<Author> getLikers() {
        return mLikers;
    }

    @JsonProperty("photos")
    public void setPhotowrites(Photos photos) {
        mPhotowrites = photos;
    }

    /**
     * A page of photowrites built on the shared list response type. "next_offset" has its own JSON
     * annotation, while the timestamp setter carries none of its own.
     */
    public static class Photos extends ResponseEntityList<Photowrite> {

        private int mTimestamp;
        private int mNextOffset;

        public Photos() {
        }

        public void setTimestamp(int timestamp) {
            mTimestamp = timestamp;
        }

        public int getTimestamp() {
            return mTimestamp;
        }


        @JsonProperty("next_offset")
        public void setNextOffset(int nextOffset) {
            mNextOffset = nextOffset;
        }

        public int getNextOffset() {
            return mNextOffset;
        }

    }

}
