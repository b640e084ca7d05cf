/*
 * Lists ASMR items by title and reuses row views through a holder. The holder also captures a
 * checkbox and a play icon from the row layout, but getView sets only the title text. A nested
 * click listener is bound to a MusicAddTagSongAdapter and a file name. It logs that file name when
 * the play view is clicked, provided that adapter is still reachable.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.models.AsmrItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class AsmrMusicAdapter extends ArrayAdapter<AsmrItem> {

    public AsmrMusicAdapter(Context context, List<AsmrItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its views are looked up only when no recycled view is passed in;
        // otherwise the holder cached in the view tag is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_asmr_adapter, parent, false);
            viewHolder.mAsmrTitle= (TextView) view.findViewById(R.id.txt_asmr_title);
            viewHolder.mEnable = (CheckBox) view.findViewById(R.id.selector);
            viewHolder.mMusicPlay = (ImageView) view.findViewById(R.id.music_play);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AsmrItem item = getItem(position);

        viewHolder.mAsmrTitle.setText(item.getTitle());

        return view;
    }

    private static class OnClickListener implements View.OnClickListener {
        /**
         * Holds the adapter weakly, so a click that arrives after the adapter is gone is ignored.
         */
        private WeakReference<MusicAddTagSongAdapter> mWeakRef;
        private String mFileName;

        private OnClickListener(final MusicAddTagSongAdapter adapter, final String strFileName) {
            mWeakRef = new WeakReference<>(adapter);
            mFileName = strFileName;
        }

        @Override
        public void onClick(View v) {
            final MusicAddTagSongAdapter adapter = mWeakRef.get();

            if (adapter != null) {
                // Only the play view's id is handled; clicks on any other view id fall through
                // without effect.
                switch (v.getId()) {
                    case R.id.music_play:
                    {
                        Log.d("AsmrMusicAdapter", "click asmr play file : "+mFileName);
                        break;
                    }
                }
            }
        }
    }

    private static class ViewHolder {
        private TextView         mAsmrTitle;
        private ImageView      mMusicPlay;
        private CheckBox       mEnable;
    }
}
