/*
 * Carries one song's media details, its checked state, whether its file exists and its tag color.
 * It writes them to a Parcel so songs can move between screens and the service. The Parcel
 * constructor reads the twelve fields in exactly the order writeToParcel writes them. A new field
 * must be added at the same place in both, or every later field reads the wrong value.
 */
package com.garrono.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song of the phone's media store, as stored in the Song table. isExist is 1 when its file is
 * on the phone and 0 when not (an imported song); color is -1 for none, else an index into
 * C.TAG_COLOR_DRAWABLE_ID.
 */
public class Song implements Parcelable {
    private long mId;
    /**
     * The title starts empty rather than null; the other strings stay null until set.
     */
    private String mTitle = "";
    private String mArtist;
    private String mYear;
    private String mData;
    private String mAlbum;
    private String mGenre;
    private long mDuration;
    private int mTrack;
    private boolean isChecked;
    /**
     * Defaults to 1, so a song made with new Song() counts as present until setExist changes it.
     */
    private int mExist = 1;
    private int mColor = -1;

    public Song() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public Song(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mArtist = in.readString();
        mYear = in.readString();
        mData = in.readString();
        mAlbum = in.readString();
        mGenre = in.readString();
        mDuration = in.readLong();
        mTrack = in.readInt();
        // The boolean travels as an int; any value other than 1 reads as false.
        isChecked = in.readInt() == 1;
        mExist = in.readInt();
        mColor = in.readInt();
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String mYear) {
        this.mYear = mYear;
    }

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String mAlbum) {
        this.mAlbum = mAlbum;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public int getTrack() {
        return mTrack;
    }

    public void setTrack(int mTrack) {
        this.mTrack = mTrack;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Returns the int flag, not a boolean, so callers compare it with 1 or 0.
     */
    public int isExist() {
        return mExist;
    }

    public void setExist(int mExist) {
        this.mExist = mExist;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mArtist);
        dest.writeString(mYear);
        dest.writeString(mData);
        dest.writeString(mAlbum);
        dest.writeString(mGenre);
        dest.writeLong(mDuration);
        dest.writeInt(mTrack);
        // Written as 1 or 0 to match the int read in the Parcel constructor.
        dest.writeInt(isChecked ? 1 : 0);
        dest.writeInt(mExist);
        dest.writeInt(mColor);
    }

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
