/*
 * Generic callback that receives an updated object of type T.
 */
package com.evneza.app.agakat2.utils;

public interface ObjectUpdateListener<T> {

    public void onUpdate(T payload);

}
