/*
 * Receives an integer that JSON carries under the key "data"; value stays 0 when that key is
 * absent.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class IntegerWrap implements Serializable {
    private int value = 0;

    public int getValue() {
        return value;
    }

    @JsonProperty("data")
    public void setValue(int value) {
        this.value = value;
    }
}
