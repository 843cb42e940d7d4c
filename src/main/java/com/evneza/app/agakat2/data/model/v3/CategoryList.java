/*
 * Groups two serializable types mapped by Jackson: Category, known only by its id, and
 * CategoryFilter, holding a radius and a new-first flag. CategoryList itself has no fields or
 * instances of its own.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Photo categories and the search filters kept for them ("-1" for photo categories, "-2" for
 * the around-me search).
 */
public class CategoryList {

    /**
     * A category, known by its id.
     */
    public static class Category implements Serializable {
        /**
         * Starts as the empty text; setId stores whatever the JSON gives, null included.
         */
        private String mId = "";

        public String getId() {
            return mId;
        }

        @JsonProperty("id")
        public void setId(String id) {
            mId = id;
        }
    }

    /**
     * A search filter: the radius in metres and whether new items come first. Cached in a file
     * by Java serialisation and kept on the server.
     */
    public static class CategoryFilter implements Serializable {
        /**
         * Stays 0 when the JSON has no radius.
         */
        private int mRadius;
        /**
         * True by default, so a filter whose JSON lacks new_first still puts new items first.
         */
        private boolean mNewFirst = true;

        public CategoryFilter() {
        }

        public int getRadius() {
            return mRadius;
        }

        @JsonProperty("radius")
        public void setRadius(int radius) {
            mRadius = radius;
        }

        @JsonProperty("new_first")
        public boolean isNewFirst() {
            return mNewFirst;
        }

        @JsonProperty("new_first")
        public void setNewFirst(boolean newFirst) {
            mNewFirst = newFirst;
        }
    }
}
