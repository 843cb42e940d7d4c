/*
 * Holds a single Place as its data and can be serialized.
 */
package com.evneza.app.agakat2.data.model.v3;

import java.io.Serializable;

public class PlaceWrap implements Serializable {

    Place mData;

    public Place getData() {
        return mData;
    }

    public void setData(Place data) {
        this.mData = data;
    }

}
