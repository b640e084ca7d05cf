/*
 * Mutable tape record with an id, name, add time, a small image resource id, a big image string, a
 * checked flag and the songs and categories it holds, and it can be sent between Android
 * components as a Parcel. Equality and hashing use only the id and name, so two tapes with the
 * same id and name compare equal even when their song lists, categories or checked state differ.
 */
package com.garrono.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Tape implements Parcelable {
    private long mId = -1;
    private String mName = "";
    private String mAddTime = "";
    private int mSmallImageId;
    private String mBigImageId;
    /**
     * Both lists start non-null so the Parcel constructor can fill them in place with
     * readTypedList.
     */
    private List<Song> mSongList = new ArrayList<Song>();
    private List<Category> mCategoriesList = new ArrayList<Category>();
    private boolean isChecked;

	public Tape() {
    }

    /**
     * The read order must mirror writeToParcel exactly: id, name, small image, big image, checked
     * flag as 1 or 0, add time, songs, then categories; Song and Category must each supply a
     * CREATOR for the two list reads.
     */
    public Tape(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mSmallImageId = in.readInt();
        mBigImageId = in.readString();
        isChecked = in.readInt() == 1;
        mAddTime = in.readString();
        in.readTypedList(mSongList, Song.CREATOR);
        in.readTypedList(mCategoriesList, Category.CREATOR);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getSmallImageId() {
        return mSmallImageId;
    }

    public void setSmallImageId(int mSmallImageId) {
        this.mSmallImageId = mSmallImageId;
    }

    public String getBigImageId() {
        return mBigImageId;
    }

    public void setBigImageId(String mBigImageId) {
        this.mBigImageId = mBigImageId;
    }

    public List<Category> getCategoriesList() {
        return mCategoriesList;
    }

    public void setCategoriesList(List<Category> mCategoriesList) {
        this.mCategoriesList = mCategoriesList;
    }

    /**
     * Returns the stored list itself, so changes the caller makes alter this tape's contents, and
     * setSongList keeps the caller's list in the same way.
     */
    public List<Song> getSongList() {
        return mSongList;
    }

    public void setSongList(List<Song> mSongList) {
        this.mSongList = mSongList;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getAddtime() {
        return mAddTime;
    }

    public void setAddTime(String mAddTime) {
        this.mAddTime = mAddTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mTapeName) {
        this.mName = mTapeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeInt(mSmallImageId);
        dest.writeString(mBigImageId);
        dest.writeInt(isChecked ? 1 : 0);
        dest.writeString(mAddTime);
        dest.writeTypedList(mSongList);
        dest.writeTypedList(mCategoriesList);
    }

    public static final Parcelable.Creator<Tape> CREATOR = new Parcelable.Creator<Tape>() {
        public Tape createFromParcel(Parcel in) {
            return new Tape(in);
        }

        public Tape[] newArray(int size) {
            return new Tape[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tape)) return false;

        Tape tape = (Tape) o;

        if (mId != tape.mId) return false;
        if (mName != null ? !mName.equals(tape.mName) : tape.mName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves; for the default id of -1 both
        // halves are all ones, so the fold gives 0 and the hash is just the name's hash.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }
}
