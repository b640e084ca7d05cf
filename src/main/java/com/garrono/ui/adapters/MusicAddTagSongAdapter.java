/*
 * Binds songs to checkable rows that show a title, an info icon and a play icon. The checkbox
 * writes straight into each Song's checked flag, so callers read selections from the songs, not
 * from the views. The info icon is shown selected when a song has no year or is marked as not
 * existing. A click on it opens SongInfoPopup only when a year is present. The play icon toggles
 * single-song playback through GarroNoApp, and the adapter remembers which song is playing.
 */
package com.garrono.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.utils.C;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for populating listview items (songs)
 */
public class MusicAddTagSongAdapter extends ArrayAdapter<Song> {

    /**
     * The song currently played through the play icon, or null; compared by reference to decide
     * whether a click stops or starts playback.
     */
    private Song mInPlayState;
    public static final String TAG_MY_NAME = "MusicAddTagSongAdapter";


    public MusicAddTagSongAdapter(Context context, List<Song> musics) {
        super(context, 0, musics);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Song song = getItem(position);

        ViewHolder vh;
        // view holder pattern here
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_music_adapter, parent, false);
            vh.mName = (TextView) convertView.findViewById(R.id.category_name);
            vh.mMainLayout = (RelativeLayout) convertView.findViewById(R.id.layout_background);
            vh.mEnable = (CheckBox) convertView.findViewById(R.id.selector);
            vh.mMusicInfo = (ImageView) convertView.findViewById(R.id.music_info);
            vh.mMusicPlay = (ImageView) convertView.findViewById(R.id.music_play);

            if(song.getYear() == null)
                vh.mMusicInfo.setSelected(true);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled row keeps the selected state from its previous
        // song. A null or empty year shows the icon selected.
        if(song.getYear() == null)
        {
            vh.mMusicInfo.setSelected(true);

            Log.d(TAG_MY_NAME, "song name 111 : " + song.getTitle()
                    + " / song.getYear() : " + song.getYear());
        }
        else
        {
            if(!song.getYear().isEmpty())
            {
                vh.mMusicInfo.setSelected(false);
            }
            else
            {
                vh.mMusicInfo.setSelected(true);
            }

            Log.d(TAG_MY_NAME, "song name 222: " + song.getTitle()
                    + " / song.getYear() : " + song.getYear());
        }

        vh.mName.setText(song.getTitle());

        // The click handler reads the position back from this tag to look up the song.
        vh.mMusicInfo.setTag(Integer.valueOf(position));
        vh.mMusicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int nPos = (int)v.getTag();
                Song selSong = getItem(nPos);

                // No popup opens without a year; this is the same test isSongInfo makes.
                if(selSong.getYear() != null && !selSong.getYear().isEmpty())
                {
                    Context context = getContext();
                    context.startActivity(new Intent(context, SongInfoPopup.class).putExtra("Song", selSong));
                    ((Activity)getContext()).overridePendingTransition(R.anim.view_slide_up, 0);
                }
            }
        });

        // The play icon's id selects the play branch in OnClickListener.
        vh.mMusicPlay.setOnClickListener(new OnClickListener(this, song));

        // Attached before setChecked below, so restoring the state goes to this song's listener
        // and cannot overwrite the song previously bound to a recycled row.
        vh.mEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    song.setIsChecked(true);
                else
                    song.setIsChecked(false);
            }
        });

        if(song.isChecked())
            vh.mEnable.setChecked(true);
        else
            vh.mEnable.setChecked(false);

        // A song whose isExist() is 0 gets the dimmed title colour and a selected info icon,
        // whatever its year. Others get the layout's colour back, as the row may be recycled.
        if(song.isExist() == C.MUSIC_EXIST_FALSE)
        {
            vh.mName.setTextColor(getContext().getResources().getColor(R.color.music_title_none));
            vh.mMusicInfo.setSelected(true);
        }
        else
            vh.mName.setTextColor(getContext().getResources().getColor(R.color.colorMenuText));

        return convertView;
    }

    /**
     * True only for a year that is non-null and non-empty.
     */
    private boolean isSongInfo(Song song) {

        if(song.getYear() != null && !song.getYear().isEmpty())
            return true;
        else return false;
    }

    private static class OnClickListener implements View.OnClickListener {
        private WeakReference<MusicAddTagSongAdapter> mWeakRef;
        private Song mSong;

        private OnClickListener(MusicAddTagSongAdapter adapter, Song song) {
            mWeakRef = new WeakReference<>(adapter);
            mSong = song;
        }

        @Override
        public void onClick(View v) {
            MusicAddTagSongAdapter adapter = mWeakRef.get();
            if (adapter != null) {
                // Dispatches on the clicked view's id; any id other than these two does nothing.
                switch (v.getId()) {
                    case R.id.music_play:
                        // A second click on the playing song stops it; a click on another song
                        // starts that one in its place.
                        if (adapter.mInPlayState == mSong) {
                            adapter.mInPlayState = null;
                            GarroNoApp.stopSingle();
                        } else {
                            GarroNoApp.playSingleSong(mSong);
                            adapter.mInPlayState = mSong;
                        }
                        // Refreshes the rows after the play state changes.
                        adapter.notifyDataSetChanged();

                        break;
                    case R.id.music_info:
                        if(mSong.getYear() != null && !mSong.getYear().isEmpty())
                        {
                            Context context = adapter.getContext();
                            context.startActivity(new Intent(context, SongInfoPopup.class).putExtra("Song", mSong));
                            ((Activity) adapter.getContext()).overridePendingTransition(R.anim.view_slide_up, 0);
                        }
                        break;
                }
            }
        }

    }

    private static class ViewHolder {
        private TextView mName;
        private RelativeLayout mMainLayout;
        private CheckBox mEnable;
        private ImageView mMusicInfo;
        private ImageView mMusicPlay;
    }

    /**
     * The duration is in milliseconds and is formatted as m:ss, or h:mm:ss from one hour on.
     * Example: 185000 ms gives 0 hours, 3 minutes and 5 seconds, so "3:05".
     */
    public String convertDuration(long duration) {
        // Stays null, and is returned as such, if the division throws.
        String out = null;
        long hours=0;
        try {
            hours = (duration / 3600000);
        } catch (Exception e) {
            e.printStackTrace();
            return out;
        }
        long remaining_minutes = (duration - (hours * 3600000)) / 60000;
        String minutes = String.valueOf(remaining_minutes);
        // Minutes are padded to two digits only when hours are shown, so 125000 ms gives "2:05"
        // but 3725000 ms gives "1:02:05".
        if(hours > 0 && minutes.length() < 2) {
            minutes = "0" + minutes;
        }
        // remaining milliseconds converted to whole seconds
        long remaining_seconds = (duration -(hours * 3600000) - (remaining_minutes * 60000)) / 1000;
        String seconds = String.valueOf(remaining_seconds);
        // Seconds always get two digits, so 5 becomes "05".
        if(seconds.length() < 2){
            seconds = "0" + seconds;
        }

        if (hours > 0) {
            out = hours + ":" + minutes + ":" + seconds;
        } else {
            out = minutes + ":" + seconds;
        }

        return out;
    }

}
