/*
 * Binds songs to category rows in one of three modes fixed at construction by SongType. Each mode
 * decides which parts of the row are shown, whether the artist or the title is displayed, and, in
 * mMusicToTag mode only, whether the info and play buttons get listeners. The play listener starts
 * or stops a single song through GarroNoApp and records it in mInPlayState. It then redraws the
 * list so the stop icon follows the playing song.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.Player.SongInfoActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class SongAdapter extends ArrayAdapter<Song> {

    /**
     * Song started from this adapter, compared by reference; null when none.
     */
    private Song mInPlayState;
    private SongType mCurrentType;

    public enum SongType {
        mTagToMusic,
        mMusicToTag,
        mArtist
    }

    public SongAdapter(Context context, SongType type, List<Song> list) {
        super(context, 0, list);
        mCurrentType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Song song = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.category_name);
            viewHolder.mMainLayout = (RelativeLayout) convertView.findViewById(R.id.layout_background);
            viewHolder.mEnable = (CheckBox) convertView.findViewById(R.id.selector);
            viewHolder.mMusicLayout = (LinearLayout) convertView.findViewById(R.id.music_layout);
            viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.mMusicInfo = (ImageView) convertView.findViewById(R.id.music_info);
            viewHolder.mMusicPlay = (ImageView) convertView.findViewById(R.id.music_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only mMusicToTag rows get click listeners. mArtist rows hide both buttons, and in
        // mTagToMusic the whole music layout is hidden below.
        if (mCurrentType == SongType.mMusicToTag) {
            viewHolder.mMusicInfo.setOnClickListener(new OnClickListener(this, song));
            viewHolder.mMusicPlay.setOnClickListener(new OnClickListener(this, song));
        }
        else if (mCurrentType == SongType.mArtist) {
            viewHolder.mMusicInfo.setVisibility(View.GONE);
            viewHolder.mMusicPlay.setVisibility(View.GONE);
        }
        viewHolder.mMusicLayout.setVisibility((mCurrentType == SongType.mTagToMusic) ? View.GONE : View.VISIBLE);
        viewHolder.mIcon.setVisibility(View.VISIBLE);
        // The checkbox keeps its space (INVISIBLE) in the two music modes but is removed (GONE) in
        // mTagToMusic.
        viewHolder.mEnable.setVisibility((mCurrentType != SongType.mTagToMusic) ? View.INVISIBLE : View.GONE);
        // Artist mode uses artist icons and the others use song icons, each blue or highlighted
        // when the song is checked.
        viewHolder.mIcon.setImageResource((mCurrentType == SongType.mArtist) ? (song.isChecked() ? R.drawable.ic_artist_blue : R.drawable.ic_artist_grey) : (song.isChecked() ? R.drawable.ic_song_selected : R.drawable.ic_song));
        viewHolder.mName.setTextColor(getContext().getResources().getColor((song.isChecked() ? R.color.colorPrimary : R.color.colorDarkGrey)));
        viewHolder.mName.setText((mCurrentType == SongType.mArtist) ? song.getArtist() : song.getTitle());
        // Rows alternate background colours. Example: position 3 is odd and gets colorAccent,
        // while position 4 gets colorLightGrey.
        viewHolder.mMainLayout.setBackgroundColor(getContext().getResources().getColor((position % 2 == 1) ? R.color.colorAccent : R.color.colorLightGrey));

        // Set on every bind so a recycled row does not keep a stop icon from another song.
        if (mInPlayState == song)
            viewHolder.mMusicPlay.setImageResource(R.drawable.ic_music_stop);
        else
            viewHolder.mMusicPlay.setImageResource(R.drawable.ic_music_play);

        return convertView;
    }

    private static class ViewHolder {
        private TextView mName;
        private RelativeLayout mMainLayout;
        private CheckBox mEnable;
        private LinearLayout mMusicLayout;
        private ImageView mIcon;
        private ImageView mMusicInfo;
        private ImageView mMusicPlay;
    }

    private static class OnClickListener implements View.OnClickListener {

        private WeakReference<SongAdapter> mWeakRef;
        private Song mSong;

        private OnClickListener(SongAdapter adapter, Song song) {
            mWeakRef = new WeakReference<SongAdapter>(adapter);
            mSong = song;
        }

        @Override
        public void onClick(View v) {
            SongAdapter adapter = mWeakRef.get();
            if (adapter != null)
                switch (v.getId()) {
                    case R.id.music_info:
                        adapter.getContext().startActivity(new Intent(adapter.getContext(), SongInfoActivity.class).putExtra("Song", mSong));
                        break;
                    case R.id.music_play:
                        // Tapping the playing song stops it; tapping any other song starts it in
                        // its place, and the redraw moves the stop icon.
                        if (adapter.mInPlayState == mSong) {
                            adapter.mInPlayState = null;
                            GarroNoApp.stopSingle();
                        }
                        else {
                            GarroNoApp.playSingleSong(mSong);
                            adapter.mInPlayState = mSong;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
        }
    }
}
