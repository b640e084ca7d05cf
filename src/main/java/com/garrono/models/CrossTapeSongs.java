/*
 * Mutable link record joining one tape id to one song id under its own row id, with an enabled
 * flag toggled through setIsEnable.
 */
package com.garrono.models;

public class CrossTapeSongs {
    private long mId;
    private long mTapeId;
    private long mSongId;
    private boolean isEnable;

    /**
     * The tape id comes before the song id; both are long, so reversing them still compiles.
     */
    public CrossTapeSongs(long id, long tapeId, long songId, boolean enable) {
        mId = id;
        mTapeId = tapeId;
        mSongId = songId;
        isEnable = enable;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getTapeId() {
        return mTapeId;
    }

    public void setTapeId(long mTapeId) {
        this.mTapeId = mTapeId;
    }

    public long getSongId() {
        return mSongId;
    }

    public void setSongId(long mSongId) {
        this.mSongId = mSongId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }
}
