/*
 * Mutable link record that ties one tape id to a category id, tag id and sub-tag id under its own
 * row id, plus an enabled flag; it matches the song link record field for field, with the tape id
 * in place of the song id.
 */
package com.garrono.models;

public class CrossTapeCategories {
    private long mId;
    private long mTapeId;
    private long mCategoryId;
    private long mTagId;
    private long mSubTagId;
    private boolean isEnable;


    /**
     * Order is id, tape, category, tag, sub-tag, then the flag; every id is a plain long, so a
     * swapped pair compiles silently and is only caught by its effects.
     */
    public CrossTapeCategories(long id, long tapeId, long catId, long tagId, long subTagId, boolean enable) {
        mId = id;
        mTapeId = tapeId;
        mCategoryId = catId;
        mTagId = tagId;
        mSubTagId = subTagId;
        isEnable = enable;
    }


    public long getTapeId() {
        return mTapeId;
    }

    public void setTapeId(long mTapeId) {
        this.mTapeId = mTapeId;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public long getTagId() {
        return mTagId;
    }

    public void setTagId(long mTagId) {
        this.mTagId = mTagId;
    }

    public long getSubTagId() {
        return mSubTagId;
    }

    public void setSubTagId(long mSubTagId) {
        this.mSubTagId = mSubTagId;
    }

}
