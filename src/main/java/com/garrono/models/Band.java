/*
 * Mutable holder for one band of a multi-band control, pairing an index and a name with a current
 * level and its allowed range; every value is a short.
 */
package com.garrono.models;

public class Band {
    private short mIndex;
    private short mMaxValue;
    private short mMinValue;
    private short mCurrentValue;
    private String mName;

    /**
     * Only the index, level and name are set here; min and max stay 0 until setMinValue and
     * setMaxValue are called, and nothing checks that the current value lies between them.
     */
    public Band(short index, short value, String name) {
        mIndex = index;
        mCurrentValue = value;
        mName = name;
    }

    public short getIndex() {
        return mIndex;
    }

    public void setIndex(short mIndex) {
        this.mIndex = mIndex;
    }

    public short getMinValue() {
        return mMinValue;
    }

    public void setMinValue(short mMinValue) {
        this.mMinValue = mMinValue;
    }

    public short getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(short mMaxValue) {
        this.mMaxValue = mMaxValue;
    }

    public short getCurrentValue() {
        return mCurrentValue;
    }

    public void setCurrentValue(short mCurrentValue) {
        this.mCurrentValue = mCurrentValue;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
