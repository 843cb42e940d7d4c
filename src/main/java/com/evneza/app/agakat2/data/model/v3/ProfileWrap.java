/*
 * Carries the signed-in user's extended profile, bound from auth_user_info, next to a data payload
 * kept as an untyped Object.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfileWrap {

    Object mData;
    ExtendedAuthor mAuthUserInfo;

    @JsonProperty("auth_user_info")
    public ExtendedAuthor getAuthUserInfo() {
        return mAuthUserInfo;
    }

    @JsonProperty("auth_user_info")
    public void setAuthUserInfo(ExtendedAuthor authUserInfo) {
        this.mAuthUserInfo = authUserInfo;
    }

    public void setData(Object data) {
        this.mData = data;
    }
}
