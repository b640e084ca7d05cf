/*
 * A tag that also records the id of its parent tag and can be passed between Android components as
 * a Parcel; the id, name, category id and enabled flag it reads and writes are fields it inherits
 * from Tag.
 */
package com.garrono.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SubTag extends Tag implements Parcelable {
    private long mTagId;

	public SubTag() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, parent tag id,
     * category id, then the flag; changing one side without the other shifts every later read.
     */
    public SubTag(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mTagId = in.readLong();
        mCategoryId = in.readLong();
        isEnable = in.readInt() == 1;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public long getTagId() {
        return mTagId;
    }

    public void setTagId(long mTagId) {
        this.mTagId = mTagId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeLong(mTagId);
        dest.writeLong(mCategoryId);
        // Stored as an int, 1 for enabled and 0 otherwise, because the reader maps only 1 back to
        // true.
        dest.writeInt(isEnable ? 1 : 0);
    }

    public static final Parcelable.Creator<SubTag> CREATOR = new Parcelable.Creator<SubTag>() {
        public SubTag createFromParcel(Parcel in) {
            return new SubTag(in);
        }

        public SubTag[] newArray(int size) {
            return new SubTag[size];
        }
    };
}
