/*
 * Summarises a conversation by its most recent message plus total and unread counts, read from the
 * JSON keys last_message, count and count_new. It offers a one-line preview of that message and
 * answers a feed's text filter by matching the name of the participant opposite the current user.
 * Equality and hashing depend on the last message alone.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class MessageThread implements FilterableFeed.Filterable, Serializable {
    /**
     * Starts as an empty Message, so getLastMessage is non-null until setLastMessage replaces it.
     */
    private Message mLastMessage = new Message();
    private int mCount;
    private int mCountNew;
    private CharSequence mSpannedPreviewText;

    public final Message getLastMessage() {
        return mLastMessage;
    }

    @JsonProperty("last_message")
    public final void setLastMessage(Message lastMessage) {
        mLastMessage = lastMessage;
    }

    public final int getCount() {
        return mCount;
    }

    @JsonProperty("count")
    public final void setCount(int count) {
        mCount = count;
    }

    public final int getCountNew() {
        return mCountNew;
    }

    @JsonProperty("count_new")
    public final void setCountNew(int countNew) {
        mCountNew = countNew;
    }

    /**
     * Keeps the text up to the first newline: "Hi\nthere" yields "Hi", and text with no newline
     * comes back whole.
     */
    public final String getPreviewText() {
        return mLastMessage.getText().split("\n")[0];
    }

    public final void setSpannedPreviewText(CharSequence previewText) {
        mSpannedPreviewText = previewText;
    }

    public final CharSequence getSpannedPreviewText() {
        return mSpannedPreviewText;
    }

    @Override
    public final boolean itemConformsToFilterCondition(CharSequence constraint) {
        Author threadAuthor = mLastMessage.getAuthor();
        // If the current user wrote the last message, the thread is matched by its recipient
        // instead.
        if (UserProfileManager.isCurrentUser(threadAuthor)) {
            threadAuthor = mLastMessage.getRecipient();
        }
        // Case-insensitive substring test on name, last name and first name; constraint "ann"
        // matches a last name "Hermann".
        return threadAuthor.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                || threadAuthor.getLastname().toLowerCase().contains(constraint.toString().toLowerCase())
                || threadAuthor.getFirstname().toLowerCase().contains(constraint.toString().toLowerCase());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageThread message = (MessageThread) o;

        if (!mLastMessage.equals(message.mLastMessage)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = mLastMessage.hashCode();
        return result;
    }
}
