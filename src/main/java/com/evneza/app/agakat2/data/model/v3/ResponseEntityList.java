/*
 * A generic envelope that pairs a list of items with count, offset, limit, new-item count and
 * since and until values. Every setter stores its argument as given, with no checks.
 */
package com.evneza.app.agakat2.data.model.v3;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseEntityList<T> implements Serializable {

    private int mCount;
    private int mOffset;
    private int mLimit;
    /**
     * Has no initializer, so getData returns null until setData is called.
     */
    private ArrayList<T> mData;
    private int mCountNew;
    private long mSince;
    private long mUntil;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    public ArrayList<T> getData() {
        return mData;
    }

    public void setData(ArrayList<T> data) {
        this.mData = data;
    }

    public long getSince() {
        return mSince;
    }

    public void setSince(long since) {
        mSince = since;
    }

    public long getUntil() {
        return mUntil;
    }

    public void setUntil(long until) {
        mUntil = until;
    }

    public int getCountNew() {
        return mCountNew;
    }

    public void setCountNew(int countNew) {
        mCountNew = countNew;
    }
}
