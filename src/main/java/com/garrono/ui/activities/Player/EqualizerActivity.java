/*
 * Lets the user pick one preset for the app-wide Equalizer that GarroNoApp holds, shown as a
 * ListView of EqualizerItem rows. On first use the preset list is built from resource arrays, with
 * each band stored as an offset above the equalizer's lowest level; later opens reuse the list
 * GarroNoApp keeps. On opening, the checked preset is applied and recorded as GarroNoApp's current
 * item. The toolbar back button re-applies that recorded item, while Done hands the edited list
 * back to GarroNoApp.
 */
package com.garrono.ui.activities.Player;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Band;
import com.garrono.models.EqualizerItem;
import com.garrono.ui.activities.BaseActivity;
import com.garrono.ui.adapters.EqualizerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends BaseActivity {

    private Equalizer mEqualizer;
    private List<EqualizerItem> mEqualizerItems;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {
        setCustomMenuIcon(R.drawable.btn_back_new);
        setToolbarBackgroundColor(getResources().getColor(R.color.colorAppWhite));
        setToolbarBottomBackgroundColor(getResources().getColor(R.color.colorAppBarSubBottomLine));

        ListView listView = new ListView(this);

        // Hardware volume keys on this screen then change the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mEqualizer = GarroNoApp.getEqualizer();
        mEqualizerItems = GarroNoApp.getEqualizerItemList();
        // prepareAdapter fills mEqualizerItems with the default presets when GarroNoApp had no
        // list, so it must run before the block below reads the list.
        listView.setAdapter(prepareAdapter());

        if (mEqualizerItems != null) {
            // Applies the first checked preset, or switches the equalizer off when none is
            // checked, and records that item (possibly null) as the one the back button will
            // restore.
            EqualizerItem currentEqualizer = enableEqualizer();
            GarroNoApp.setEqualizerItem(currentEqualizer);
        }
        return listView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_album_skin, menu);
        return true;
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isBehaviour;
        switch (item.getItemId()) {
            // Back puts the equalizer back to the item recorded when the screen opened, or turns
            // it off if none was recorded, and does not pass the list back to GarroNoApp.
            case android.R.id.home:
                if (GarroNoApp.getEqualizerItem() != null) {
                    mEqualizer.setEnabled(true);
                    setEqualizer(GarroNoApp.getEqualizerItem());
                } else {
                    mEqualizer.setEnabled(false);
                }
                onBackPressed();
                isBehaviour = true;
                break;
            // Done hands the list to GarroNoApp and leaves the equalizer in whatever state it has
            // now; the current item recorded at opening is not updated here.
            case R.id.action_done:
                GarroNoApp.setEqualizerItemList(mEqualizerItems);
                onBackPressed();
                isBehaviour = true;
                break;

            default:
                isBehaviour = super.onOptionsItemSelected(item);
                break;
        }
        return isBehaviour;
    }

    /**
     * Band values are offsets above the lowest level the device allows, so adding that minimum
     * gives the absolute level: with a range of -1500..1500, a stored 1500 becomes 0 and a stored
     * 0 becomes -1500.
     */
    private void setEqualizer(EqualizerItem equalizerItem) {
        short minEQLevel = mEqualizer.getBandLevelRange()[0];
        for (Band band : equalizerItem.getBandList()) {
            short bandLevel = (short) (band.getCurrentValue() + minEQLevel);
            mEqualizer.setBandLevel(band.getIndex(), bandLevel);
        }
    }

    /**
     * Only the first checked item is applied and returned; if none is checked the equalizer is
     * switched off and null is returned. mEqualizer and a non-null mEqualizerItems must be set
     * before this is called.
     */
    public EqualizerItem enableEqualizer() {
        for (EqualizerItem item : mEqualizerItems) {
            if (item.isChecked()) {
                mEqualizer.setEnabled(true);
                setEqualizer(item);
                return item;
            }
        }
        mEqualizer.setEnabled(false);
        return null;
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    /**
     * Each name in equalizer_names becomes one unchecked preset whose id is its position, and that
     * same position picks its band array in prepareBandList.
     */
    private EqualizerAdapter prepareAdapter() {
        if (mEqualizerItems == null) {
            mEqualizerItems = new ArrayList<>();
            final String[] presets = getResources().getStringArray(R.array.equalizer_names);
            for (int i = 0; i < presets.length; i++) {
                String presetName = presets[i];
                List<Band> bandList = prepareBandList(i);
                EqualizerItem equalizerItem = new EqualizerItem(i, presetName, false, bandList);
                mEqualizerItems.add(equalizerItem);
            }
        }
        return new EqualizerAdapter(this, mEqualizer, mEqualizerItems);
    }


    private List<Band> prepareBandList(int presetNum) {
        List<Band> bandList = new ArrayList<>();
        short minEQLevel = mEqualizer.getBandLevelRange()[0];
        short maxEQLevel = mEqualizer.getBandLevelRange()[1];
        int levelSpan = (maxEQLevel - minEQLevel);

        int bandsArrayId;
        // Positions 0 to 8 have their own band arrays; any further preset name falls back to
        // normal_bands.
        switch (presetNum) {
            case 0:
                bandsArrayId = R.array.normal_bands;
                break;
            case 1:
                bandsArrayId = R.array.classical_bands;
                break;
            case 2:
                bandsArrayId = R.array.dance_bands;
                break;
            case 3:
                bandsArrayId = R.array.folk_bands;
                break;
            case 4:
                bandsArrayId = R.array.heavy_metal_bands;
                break;
            case 5:
                bandsArrayId = R.array.hip_hop_bands;
                break;
            case 6:
                bandsArrayId = R.array.jazz_bands;
                break;
            case 7:
                bandsArrayId = R.array.pop_bands;
                break;
            case 8:
                bandsArrayId = R.array.rock_bands;
                break;
            default:
                bandsArrayId = R.array.normal_bands;
                break;
        }

        // Each entry is a percentage of the full level span, and one Band is made per entry, so
        // the band count comes from the resource rather than from the device's equalizer;
        // bands_names must hold at least as many names, or getFreqName throws.
        int[] bandVol = getResources().getIntArray(bandsArrayId);

        for (short bandIndex = 0; bandIndex < bandVol.length; bandIndex++) {
            short add = 0;
            float percentForBand = bandVol[bandIndex] / 100f;
            // The compound assignment narrows the float product to short, dropping any fraction: a
            // span of 3000 and an entry of 50 give 1500, which setEqualizer later turns into 1500
            // plus the minimum level.
            add += levelSpan * percentForBand;
            Band band = new Band(bandIndex, add, getFreqName(bandIndex));
            bandList.add(band);
        }
        return bandList;
    }

    private String getFreqName(int bandIndex) {
        String[] frequencies = getResources().getStringArray(R.array.bands_names);
        return frequencies[bandIndex];
    }
}
