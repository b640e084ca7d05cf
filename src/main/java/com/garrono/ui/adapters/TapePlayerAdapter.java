/*
 * Binds Tape items to rows showing the tape's name in the tape font and its large image, tinted
 * when the tape is checked. The image name is first tried as a drawable resource in the app
 * package, found with BitmapUtils.isResource and getIdentifier. Otherwise it is decoded from the
 * file path that BitmapUtils.getExternalAlbumSkinFilePath builds. Each bind sets both the image
 * and the colour filter, so recycled rows keep nothing from another tape.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Tape;
import com.garrono.utils.BitmapUtils;

import java.util.List;

public class TapePlayerAdapter extends ArrayAdapter<Tape> {
    // view lookup cache
    private static class ViewHolder {
        private TextView mTapeName;
        private ImageView mTapeImage;
        private View mBackGround;
    }
    /**
     * Constructor context, used in getView for resource and package-name lookups.
     */
    Context _ctx;

    public TapePlayerAdapter(Context context, List<Tape> taps) {
        super(context, 0, taps);
        _ctx = context;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Tape tape = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tape_player, parent, false);
            viewHolder.mTapeName    = (TextView) convertView.findViewById(R.id.item_tape_name);
            // The typeface is set only when a row is inflated, since it is the same for every tape
            // and survives recycling.
            viewHolder.mTapeName.setTypeface(GarroNoApp.getTapeFont(parent.getContext().getApplicationContext()));
            viewHolder.mTapeImage   = (ImageView) convertView.findViewById(R.id.tape_image);
            viewHolder.mBackGround  = convertView.findViewById(R.id.layout_background);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        String res = tape.getBigImageId();
        boolean bExistDrawable = BitmapUtils.isResource(_ctx, res);
        if (bExistDrawable) {
            // Reached only when isResource returned true for the name, and resolves it to a
            // drawable ID at run time.
            int drawableId = _ctx.getResources().getIdentifier(res, "drawable", _ctx.getPackageName());
            Drawable d = _ctx.getResources().getDrawable(drawableId);
            viewHolder.mTapeImage.setImageDrawable(d);
            Log.d("TapePlayerAdapter", "bExistDrawable true res : " + res);
        }
        else {
            String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(res);
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
            // If decoding returns null, the row shows no image, not a recycled row's one.
            if(myBitmap != null)
                viewHolder.mTapeImage.setImageBitmap(myBitmap);
            else
                viewHolder.mTapeImage.setImageDrawable(null);
        }


        Log.d("TAPE_SMALL", "position : " + position + " / tape.getSmallImageId() : " + tape.getSmallImageId());
        viewHolder.mTapeName.setText(tape.getName());

        if(tape.isChecked()){
            // LightingColorFilter multiplies each channel by 0xDD/0xFF, then adds 0x77, 0x44 and
            // 0x00, clamping at 0xFF. A white pixel becomes 0xFFFFDD, and a black pixel becomes
            // 0x774400.
            LightingColorFilter filter = new LightingColorFilter(0xDDDDDD,0x774400);
            // 0xDDDDDD index color of tape image
            // 0x774400 : tape color
            viewHolder.mTapeImage.setColorFilter(filter);
        }
        else{
            // The filter is cleared because a recycled row may have been the checked one.
            viewHolder.mTapeImage.setColorFilter(null);
        }
        return convertView;
    }

}
