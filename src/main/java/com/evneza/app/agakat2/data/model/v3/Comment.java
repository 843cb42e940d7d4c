/*
 * Jackson model of one comment that doubles as a list Model of view type 16. Identity rests only
 * on mId: equals and hashCode both use it, so two copies with different text or like counts still
 * match in sets and lists. The spanned text is transient and JsonIgnore'd, so it is neither
 * serialized nor read from JSON and is null again after deserialization.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.text.Editable;

import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A comment on a photowrite or a phototrek. Two comments are equal when their ids are.
 */
public class Comment implements Model, Serializable {

    private String mId = "";
    /**
     * A fresh Author by default, so getAuthor is non-null when the JSON has no author.
     */
    private Author mAuthor = new Author();
    private String mText = "";
    private int mLikes;
    private boolean mILiked;
    private long mTimeStamp;
    private String mCommentedObjectType = "";
    private String mCommentedObjectId = "";
    /**
     * The text with its links and smileys, made once by the view that shows it.
     */
    private transient Editable mSpannedText;

    public String getId() {
        return mId;
    }

    @JsonProperty("id")
    public void setId(String id) {
        mId = id;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    @JsonProperty("author")
    public void setAuthor(Author author) {
        mAuthor = author;
    }

    public String getText() {
        return mText;
    }

    @JsonProperty("text")
    public void setText(String text) {
        mText = text;
    }

    public int getLikes() {
        return mLikes;
    }

    @JsonProperty("likes")
    public void setLikes(int likes) {
        mLikes = likes;
    }

    @JsonProperty("i_liked")
    public boolean isILiked() {
        return mILiked;
    }

    @JsonProperty("i_liked")
    public void setILiked(boolean iLiked) {
        mILiked = iLiked;
    }

    @JsonProperty("time")
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @JsonProperty("time")
    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * "photowrite" or "phototrek".
     */
    @JsonProperty("object_type")
    public String getCommentedObjectType() {
        return mCommentedObjectType;
    }

    @JsonProperty("object_type")
    public void setCommentedObjectType(String type) {
        mCommentedObjectType = type;
    }

    @JsonProperty("object_id")
    public String getCommentedObjectId() {
        return mCommentedObjectId;
    }

    @JsonProperty("object_id")
    public void setCommentedObjectId(String id) {
        mCommentedObjectId = id;
    }

    @JsonIgnore
    public Editable getSpannedText() {
        return mSpannedText;
    }

    @JsonIgnore
    public void setSpannedText(Editable spannedText) {
        mSpannedText = spannedText;
    }

    @Override
    public int getType() {
        // View type of a comment row in the publication details.
        return 16;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Comment)) {
            return false;
        }
        // Only ids are compared: two comments with the same id are equal even if their text or
        // likes differ.
        return mId.equals(((Comment) o).mId);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, keeping the hashCode contract for HashSet and HashMap
        // keys.
        return mId.hashCode();
    }
}
