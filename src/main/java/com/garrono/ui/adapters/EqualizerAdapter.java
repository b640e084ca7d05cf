/*
 * Lists equalizer presets as rows, and a row's band seek bars show only while its item is checked.
 * Each bar maps its progress onto the equalizer's band level range, and both listeners write
 * levels straight into the shared Equalizer. A click on a row checks that item and unchecks every
 * other one, so at most one item is checked. The click then reapplies that item's stored band
 * values and asks the activity to enable the equalizer. Listeners hold the adapter only weakly and
 * do nothing once it has been collected.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.models.Band;
import com.garrono.models.EqualizerItem;
import com.garrono.ui.activities.Player.EqualizerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for {@link EqualizerActivity}
 */

public class EqualizerAdapter extends ArrayAdapter<EqualizerItem> {
    /**
     * Shared with both listeners, which set band levels on it, and read for the level range when
     * bars are built and rows are clicked.
     */
    private Equalizer mEqualizer;

    public EqualizerAdapter(Context context, Equalizer equalizer, List<EqualizerItem> list) {
        super(context, 0, list);
        mEqualizer = equalizer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EqualizerItem item = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_equalizer, parent, false);
            vh.mName = (TextView) convertView.findViewById(R.id.equalizer_name);
            vh.mCheckIcon = (ImageView) convertView.findViewById(R.id.equalizer_checkbox);
            vh.mBandContainer = (LinearLayout) convertView.findViewById(R.id.seek_bar_container);
            vh.mMainLayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        vh.mCheckIcon.setImageResource(item.isChecked() ? R.drawable.btn_equalizer_open : R.drawable.btn_equalizer_close);
        vh.mName.setText(item.getName());
        // Hidden bars are still rebuilt below, so a row's container holds one bar per band of its
        // current item, even after recycling.
        vh.mBandContainer.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        // Cleared first because a recycled row still holds the previous item's bars.
        vh.mBandContainer.removeAllViews();
        for (Band band : item.getBandList()) {
            vh.mBandContainer.addView(prepareSeekBar(band));
        }

        // A new listener on each bind ties the click to this row's item and container, not to
        // whatever the recycled view showed before.
        vh.mMainLayout.setOnClickListener(new OnClick(this, item, vh.mBandContainer));

        return convertView;
    }

    /**
     * Creates view that represents specified band
     *
     * @param band {@link Band}
     * @return {@link View}
     */
    private View prepareSeekBar(Band band) {
        View bandLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_band_seek_bar, null);
        SeekBar seekBar = (SeekBar) bandLayout.findViewById(R.id.hz_seek_bar);
        // The band index doubles as the view id so that OnClick can find this bar in the container
        // by index.
        seekBar.setId(band.getIndex());
        TextView hz = (TextView) bandLayout.findViewById(R.id.hz_name);
        hz.setText(band.getName());
        short lowerLevel = mEqualizer.getBandLevelRange()[0];
        short upperLevel = mEqualizer.getBandLevelRange()[1];
        // Progress runs from 0 to the width of the range in millibels; for a range of -1500 to
        // 1500 the max is 3000.
        seekBar.setMax(upperLevel - lowerLevel);
        // The stored value is the progress offset, not the absolute level. It is set before the
        // listener is attached, so binding does not push a level to the equalizer.
        seekBar.setProgress(band.getCurrentValue());
        seekBar.setOnSeekBarChangeListener(new OnSeekBar(this, band, lowerLevel));
        return bandLayout;
    }


    private static class ViewHolder {
        private TextView mName;
        private ImageView mCheckIcon;
        private LinearLayout mBandContainer;
        private RelativeLayout mMainLayout;
    }

    private static class OnSeekBar implements SeekBar.OnSeekBarChangeListener {
        private WeakReference<EqualizerAdapter> mWeakRef;
        private Band mBand;
        private int mLowerLevel;

        private OnSeekBar(EqualizerAdapter adapter, Band item, int lowerLevel) {
            mWeakRef = new WeakReference<>(adapter);
            mBand = item;
            mLowerLevel = lowerLevel;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            EqualizerAdapter adapter = mWeakRef.get();
            if (adapter != null) {
                short bandLevel = (short) (mLowerLevel + progressValue);
                adapter.mEqualizer.setBandLevel(mBand.getIndex(), bandLevel);
                mBand.setCurrentValue((short) progressValue);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private static class OnClick implements View.OnClickListener {
        private WeakReference<EqualizerAdapter> mWeakRef;
        private EqualizerItem mItem;
        private LinearLayout mBandLayout;

        private OnClick(EqualizerAdapter adapter, EqualizerItem item, LinearLayout bandLayout) {
            mWeakRef = new WeakReference<>(adapter);
            mItem = item;
            mBandLayout = bandLayout;
        }

        @Override
        public void onClick(View v) {
            EqualizerAdapter adapter = mWeakRef.get();
            // The adapter's context must be an EqualizerActivity, because the last step of this
            // branch casts it to call enableEqualizer.
            if (adapter != null) {
                // Read before the loop below, which clears this item too.
                boolean previousState = mItem.isChecked();

                for (int i = 0; i < adapter.getCount(); i++) {
                    EqualizerItem equalizerItem = adapter.getItem(i);
                    equalizerItem.setIsChecked(false);
                }
                // Clicking a checked item closes it; clicking another item opens it and closes the
                // rest.
                mItem.setIsChecked(!previousState);
                adapter.notifyDataSetChanged();
                short lowerLevel = adapter.mEqualizer.getBandLevelRange()[0];
                // Only an opened item reapplies levels; closing leaves the equalizer's current
                // levels as they are.
                if (mItem.isChecked()) {
                    for (Band band : mItem.getBandList()) {
                        // Same offset rule as OnSeekBar: stored progress 2000 with a lower level
                        // of -1500 gives 500.
                        short bandLevel = (short) (band.getCurrentValue() + lowerLevel);
                        adapter.mEqualizer.setBandLevel(band.getIndex(), bandLevel);
                        // Looked up by the id set in prepareSeekBar, inside the container captured
                        // when the row was bound.
                        SeekBar seekBar = (SeekBar) mBandLayout.findViewById(band.getIndex());
                        seekBar.setProgress(band.getCurrentValue());
                    }
                }
                ((EqualizerActivity) adapter.getContext()).enableEqualizer();
            }
        }
    }
}
