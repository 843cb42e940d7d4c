/*
 * Holds one photowrite from the data key together with its comments and the authors bound from
 * likes.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponsePhotowrite implements Serializable {

    Photowrite mPhotowrite;
    ArrayList<Comment> mComments;
    ArrayList<Author> mLikers;

    @JsonProperty("likes")
    public ArrayList<Author> getLikers() {
        return mLikers;
    }

    @JsonProperty("likes")
    public void setLikers(ArrayList<Author> likers) {
        mLikers = likers;
    }

    public ArrayList<Comment> getComments() {
        return mComments;
    }

    public void setComments(ArrayList<Comment> comments) {
        mComments = comments;
    }

    /**
     * The getter and setter share the data key, so Jackson uses the same name both when reading
     * and when writing.
     */
    @JsonProperty("data")
    public Photowrite getPhotowrite() {
        return mPhotowrite;
    }

    @JsonProperty("data")
    public void setPhotowrite(Photowrite photowrite) {
        mPhotowrite = photowrite;
    }
}
