package com.garrono.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Tape;

import java.util.List;

/**
 * The tapes grid: each cell shows the tape's small image and its name in the tape font.
 */
public class TapeAdapter extends ArrayAdapter<Tape> {

    public TapeAdapter(Context context, List<Tape> tapes) {
        super(context, 0, tapes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tape, parent, false);
            ((TextView) convertView.findViewById(R.id.tape_name)).setTypeface(GarroNoApp.getTapeFont(getContext()));
        }
        Tape tape = getItem(position);
        int image = tape.getSmallImageId();
        switch (image) {
            case R.drawable.ic_tape_grey_small: case R.drawable.ic_tape_pink_small:
            case R.drawable.ic_tape_red_small: case R.drawable.ic_tape_yellow_small:
                break;
            default: // as TapeEditActivity, an id it doesn't know (an imported tape's -1) shows blue
                image = R.drawable.ic_tape_blue_small;
        }
        ((ImageView) convertView.findViewById(R.id.tape_image)).setImageResource(image);
        ((TextView) convertView.findViewById(R.id.tape_name)).setText(tape.getName());
        return convertView;
    }
}
