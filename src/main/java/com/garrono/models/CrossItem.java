/*
 * Mutable link record that ties one song id to a category id, tag id and sub-tag id under its own
 * row id, with an enabled flag; it holds ids only, not the linked objects.
 */
package com.garrono.models;

public class CrossItem {
    private long mId;
    private long mSongId;
    private long mCategoryId;
    private long mTagId;
    private long mSubTagId;
    private boolean isEnable;

    /**
     * Arguments run id, song, category, tag, sub-tag, then the flag; all five ids are long, so two
     * of them swapped at a call site still compiles.
     */
    public CrossItem(long id, long songId, long catId, long tagId, long subTagId, boolean enable) {
        mId = id;
        mSongId = songId;
        mCategoryId = catId;
        mTagId = tagId;
        mSubTagId = subTagId;
        isEnable = enable;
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

    public long getSongId() {
        return mSongId;
    }

    public void setSongId(long mSongId) {
        this.mSongId = mSongId;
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
