/*
 * Models one message between an author and a recipient, filled from JSON keys time, text, author,
 * recipient and read, plus a styled copy of the text set separately. Its identity rests on the
 * timestamp, both participants and the text.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class Message implements Serializable {
    Author mAuthor;
    private long mTime;
    private String mText;
    /**
     * Set only through setSpannedText and ignored by equals and hashCode.
     */
    private CharSequence mSpannedText;
    private Author mRecipient;
    private boolean mIsRead;

    public final long getTime() {
        return mTime;
    }

    @JsonProperty("time")
    public final void setTime(long time) {
        mTime = time;
    }

    public final String getText() {
        return mText;
    }

    @JsonProperty("text")
    public final void setText(String text) {
        mText = text;
    }

    public final CharSequence getSpannedText() {
        return mSpannedText;
    }

    public final void setSpannedText(CharSequence spannedText) {
        mSpannedText = spannedText;
    }

    public final Author getAuthor() {
        return mAuthor;
    }

    @JsonProperty("author")
    public final void setAuthor(Author author) {
        mAuthor = author;
    }

    public final Author getRecipient() {
        return mRecipient;
    }

    @JsonProperty("recipient")
    public final void setRecipient(Author recipient) {
        mRecipient = recipient;
    }

    public final boolean isRead() {
        return mIsRead;
    }

    @JsonProperty("read")
    public final void setRead(boolean read) {
        mIsRead = read;
    }

    /**
     * Id is the timestamp as decimal text, e.g. time 1500 gives "1500", so two messages with the
     * same time share an id.
     */
    public final String getId() {
        return String.valueOf(mTime);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        if (mTime != message.mTime) return false;
        // These fields are dereferenced directly, so mAuthor, mRecipient and mText must be
        // non-null on this side; read state is not compared.
        if (!mAuthor.equals(message.mAuthor)) return false;
        if (!mRecipient.equals(message.mRecipient)) return false;
        if (!mText.equals(message.mText)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit time into 32 bits by XOR of its halves, e.g. time 2^32+5 gives 1 XOR 5
        // = 4.
        int result = (int) (mTime ^ (mTime >>> 32));
        result = 31 * result + mText.hashCode();
        result = 31 * result + mAuthor.hashCode();
        result = 31 * result + mRecipient.hashCode();
        return result;
    }
}
