/*
 * Carries one user id string that Jackson reads from a response's "data" key; it stays null when
 * that key is absent.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserIdWrap implements Serializable {

    String mUserId;

    public UserIdWrap() {
    }

    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("data")
    public void setUserId(String userId) {
        mUserId = userId;
    }
}
