/*
 * Holds a request window: time bounds, an offset and count, and a reverse flag, which requesters
 * read and may adjust in place.
 */
package com.evneza.app.agakat2.data;

public class DataRange {
    long timeFrom = 0;
    long timeTo = 0;
    public int offset = 0;
    public int count = 0;
    boolean reverse = false;

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }
}
