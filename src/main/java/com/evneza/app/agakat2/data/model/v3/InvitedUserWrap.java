/*
 * Plain holder pairing a user with a flag telling whether that user accepted an invitation;
 * getAuthor returns whatever setUser stored.
 */
package com.evneza.app.agakat2.data.model.v3;

import java.io.Serializable;

public class InvitedUserWrap implements Serializable {
    private boolean mAccepted;
    private Author mUser;

    public void setAccepted(boolean accepted) {
        mAccepted = accepted;
    }

    public boolean getAccepted() {
        return this.mAccepted;
    }

    public void setUser(Author user) {
        mUser = user;
    }

    public Author getAuthor() {
        return mUser;
    }
}
