/*
 * Unwraps a single Phototrek from the data key of a JSON reply.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ResponsePhototrek implements Serializable {

    private Phototrek mPhototrek;

    public ResponsePhototrek() {
    }

    @JsonProperty("data")
    public void setPhototrek(Phototrek data) {
        mPhototrek = data;
    }

    public Phototrek getPhototrek() {
        return mPhototrek;
    }
}
