/*
 * Value holder for one equalizer preset, filled only through its constructor; the checked flag is
 * the one field that can change afterwards.
 */
package com.garrono.models;

import java.util.ArrayList;
import java.util.List;

/**
 * An equalizer preset: its name, whether it is the chosen one, and a level for each band. Kept in
 * the preferences as Gson JSON.
 */
public class EqualizerItem {
    private int mIndex;
    private String mName;
    private boolean isChecked;
    private List<Band> mBandList = new ArrayList<Band>();

    /**
     * bandList replaces the default empty list as given, so a null argument leaves the band list
     * null.
     */
    public EqualizerItem(int index, String name, boolean checked, List<Band> bandList) {
        this.mIndex = index;
        this.mName = name;
        this.isChecked = checked;
        this.mBandList = bandList;
    }

    public String getName() {
        return mName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<Band> getBandList() {
        return mBandList;
    }
}
