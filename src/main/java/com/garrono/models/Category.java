/*
 * Holds a category's id, name, enabled flag and its tags, and writes them to a Parcel so a
 * category can pass between screens. writeToParcel and the Parcel constructor must keep the same
 * field order. The tags go through Tag.CREATOR, which in turn carries each tag's sub tags.
 */
package com.garrono.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of tags. The parcel carries the tags with their sub tags.
 */
public class Category implements Parcelable {
    /**
     * Stays -1 until setId is called.
     */
    private long mId = -1;
    private String mName;
    private boolean isEnable;
    private List<Tag> mTagsList = new ArrayList<Tag>();

    public Category() {
    }

    public Category(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        // The boolean travels as an int: 1 is true, anything else false.
        isEnable = in.readInt() == 1;
        // Fills the list created by the field initializer, which runs before this constructor
        // body.
        in.readTypedList(mTagsList, Tag.CREATOR);
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public List<Tag> getTagsList() {
        return mTagsList;
    }

    public void setTagsList(List<Tag> mTagsList) {
        this.mTagsList = mTagsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeInt(isEnable ? 1 : 0);
        dest.writeTypedList(mTagsList);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
