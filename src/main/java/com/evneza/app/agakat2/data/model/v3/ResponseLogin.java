/*
 * Holds a login reply: a Data part with the token and expiry, and the signed-in user bound from
 * auth_user_info.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseLogin {

    private Data mData;
    private ExtendedAuthor mUser;

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        this.mData = data;
    }

    public ExtendedAuthor getUser() {
        return mUser;
    }

    @JsonProperty("auth_user_info")
    public void setUser(ExtendedAuthor user) {
        this.mUser = user;
    }

    /**
     * Both shortcut getters read through mData, so setData must first have been given a non-null
     * value.
     */
    public String getToken() {
        return mData.getToken();
    }

    public long getExpiration() {
        return mData.getExpires();
    }

    public static class Data {

        private String mToken;
        private long   mExpires;

        public String getToken() {
            return mToken;
        }

        public void setToken(String token) {
            mToken = token;
        }

        public long getExpires() {
            return mExpires;
        }

        public void setExpires(long expires) {
            mExpires = expires;
        }
    }
}
