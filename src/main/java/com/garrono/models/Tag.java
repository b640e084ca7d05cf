/*
 * Holds a tag's id, name, owning category id, enabled flag and its sub tags, and writes them all
 * to a Parcel. A Category parcel nests Tag parcels, which nest SubTag parcels, so the write and
 * read orders of the three classes must stay in step.
 */
package com.garrono.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag of a category. SubTag extends it and reaches the fields directly. The parcel carries the
 * sub tags, so a tag sent in an Intent keeps them.
 */
public class Tag implements Parcelable {
    /**
     * Protected so SubTag can read and set these directly. The id stays -1 until setId is called.
     */
    protected long mId = -1;
    protected String mName;
    protected long mCategoryId;
    protected boolean isEnable;
    /**
     * Private, so SubTag reaches the list only through getSubTagsList.
     */
    private List<SubTag> mSubTagsList = new ArrayList<SubTag>();

    public Tag() {
    }

    public Tag(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mCategoryId = in.readLong();
        isEnable = in.readInt() == 1;
        // Fills the list made by the field initializer; this must stay the last read, matching the
        // last write in writeToParcel.
        in.readTypedList(mSubTagsList, SubTag.CREATOR);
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

    /**
     * Returns the live list; there is no setter, so callers add or remove sub tags by changing
     * this list.
     */
    public List<SubTag> getSubTagsList() {
        return mSubTagsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeLong(mCategoryId);
        dest.writeInt(isEnable ? 1 : 0);
        dest.writeTypedList(mSubTagsList);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
