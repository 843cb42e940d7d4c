/*
 * Jackson reads the user-suggestion reply into this class: the "data" array becomes a list of
 * SuggestUser entries, each holding only a name.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Users whose names start with what was typed after "@", under "data" like SuggestHashTagList.
 */
public class SuggestUsersList implements Serializable {

    private ArrayList<SuggestUser> mSuggestUsers = new ArrayList<>();

    @JsonProperty("data")
    public ArrayList<SuggestUser> getSuggestUsers() {
        return mSuggestUsers;
    }

    @JsonProperty("data")
    public void setSuggestUsers(ArrayList<SuggestUser> suggestUsers) {
        // A missing or null "data" still leaves a non-null list, so callers can iterate without
        // checking.
        mSuggestUsers = suggestUsers == null ? new ArrayList<SuggestUser>() : suggestUsers;
    }

    public static class SuggestUser implements Serializable {
        private String mName = "";

        public String getName() {
            return mName;
        }

        @JsonProperty("name")
        public void setName(String name) {
            mName = name;
        }
    }
}
