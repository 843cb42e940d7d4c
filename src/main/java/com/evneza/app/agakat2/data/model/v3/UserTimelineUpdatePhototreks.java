/*
 * Flattens a nested timeline update. Jackson hands the "update_data" object to setUpdateData,
 * which copies the phototreks and count from its inner "response" into this object's own fields.
 * getData and getTotalCount then read those fields.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class UserTimelineUpdatePhototreks implements Serializable {

    private ArrayList<Phototrek> mData = new ArrayList<>();
    private int totalCount = 0;

    public UserTimelineUpdatePhototreks() {
    }

    public ArrayList<Phototrek> getData() {
        return mData;
    }

    /**
     * Accepts a top-level "data" value of boolean type and discards it, so that key binds without
     * touching the list.
     */
    @JsonProperty("data")
    public void setData(boolean ignored) {
    }

    public int getTotalCount() {
        return totalCount;
    }

    @JsonProperty("update_data")
    public void setUpdateData(UpdateData updateData) {
        // Replaces both fields from the nested response; when "response" is absent, UpdateData's
        // default Response supplies an empty list and a count of 0.
        mData = updateData.mResponse.mData;
        totalCount = updateData.mResponse.count;
    }

    public static class Response implements Serializable {

        ArrayList<Phototrek> mData = new ArrayList<>();
        int count = 0;

        public Response() {
        }

        @JsonProperty("data")
        public void setData(ArrayList<Phototrek> data) {
            mData = data;
        }

        @JsonProperty("count")
        public void setCount(int count) {
            this.count = count;
        }

    }

    public static class UpdateData implements Serializable {

        Response mResponse = new Response();

        public UpdateData() {
        }

        @JsonProperty("response")
        public void setResponse(Response response) {
            mResponse = response;
        }

    }

}
