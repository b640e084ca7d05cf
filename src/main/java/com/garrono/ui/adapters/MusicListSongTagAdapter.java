/*
 * Binds a list of songs to rows that have a title, a colour tag button, a play button and an info
 * button, and lets one song at a time be previewed from the list. getView fills a recycled row
 * through its ViewHolder and rebuilds its click listeners on every bind. The play listener starts
 * or stops playback through GarroNoApp and records the playing song and its row in shared adapter
 * fields. It then calls notifyDataSetChanged so every row redraws from those fields. The tag
 * button gets a nested listener that holds the adapter only weakly.
 */
package com.garrono.ui.adapters;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.Player.SongInfoActivity;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicListSongTagAdapter extends ArrayAdapter<Song> {

    public static final String TAG_MY_NAME = "MusicListSongTagAdapter";

    /**
     * The song this adapter last started, matched by reference (==) rather than equals, so it must
     * be the same object the list holds; null when nothing is playing from here.
     */
    private Song mInPlayState;
    /**
     * Position of the row drawn as playing, with a bold title and animated play icon; -1 means no
     * row.
     */
    private int mSelectedSong = -1;

    public MusicListSongTagAdapter(Context context, List<Song> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Song song = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_song_list_tag, parent, false);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.category_name);
            viewHolder.mMusicInfo = (ImageView) convertView.findViewById(R.id.music_info);
            viewHolder.mMusicPlay = (ImageView) convertView.findViewById(R.id.music_play);
            viewHolder.mMusicTag = (ImageView) convertView.findViewById(R.id.music_tag);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are rebuilt on every bind, because a recycled row must not keep the song of
        // the position it showed before.
        viewHolder.mMusicTag.setOnClickListener(new MusicListSongTagAdapter.OnClickListener(this, song));
        // The position is stored on the view so the click handler can read it later; it is
        // rewritten on each bind because rows are recycled.
        viewHolder.mMusicPlay.setTag(Integer.valueOf(position));

        Log.d(TAG_MY_NAME, "~~~~~~~ song name : " + song.getTitle() + " / color : " + song.getColor() + " / list pos : " + position);
        // A colour of 0 or more indexes C.TAG_COLOR_DRAWABLE_ID, so it must stay within that
        // array; -1 or less falls back to the plain tag icon.
        if (song.getColor() > -1) {
            viewHolder.mMusicTag.setBackgroundResource(C.TAG_COLOR_DRAWABLE_ID[song.getColor()]);
        } else {
            viewHolder.mMusicTag.setBackgroundResource(R.drawable.icon_tag);
        }

        // The info icon is in its selected state exactly when the year is null or empty, which are
        // the cases where the info click below does nothing.
        if( song.getYear()==null ){
            viewHolder.mMusicInfo.setSelected(true );
        }else if( !song.getYear().isEmpty())
            viewHolder.mMusicInfo.setSelected(false);
        else
            viewHolder.mMusicInfo.setSelected(true );

        viewHolder.mName.setText(song.getTitle());

        Typeface typeface_normal = Typeface.createFromAsset(getContext().getAssets(), "notosans_regular.ttf");
        Typeface typeface_bold = Typeface.createFromAsset(getContext().getAssets(), "notosans_bold.ttf");
        viewHolder.mName.setTypeface(typeface_normal);

        // Both branches set the background, so a recycled row that was once the playing row loses
        // its animation here.
        if (position == mSelectedSong) {
            viewHolder.mName.setTypeface(typeface_bold);
            viewHolder.mMusicPlay.setBackgroundResource(R.drawable.btn_play_eff);
            // The cast requires btn_play_eff to be an animation-list drawable; it has to be
            // started by hand to run.
            AnimationDrawable gyroAnimation = (AnimationDrawable) viewHolder.mMusicPlay.getBackground();
            gyroAnimation.start();
        } else {
            viewHolder.mName.setTypeface(typeface_normal);
            viewHolder.mMusicPlay.setBackgroundResource(R.drawable.btn_play);
        }

        // A final copy lets the anonymous listener change this row's icon at once, before the full
        // redraw.
        final ViewHolder holder = viewHolder;

        viewHolder.mMusicPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nPos = (int) v.getTag();

                Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
                boolean bMediaExist = DataMan.getInstance().isMusicExist(trackUri);
                // Plays only when the stored flag says the file exists and MediaStore still
                // resolves its id. Otherwise the external check below is tried, and if that fails
                // too the tap changes nothing but the redraw.
                if ((song.isExist() == C.MUSIC_EXIST_TRUE) && (bMediaExist)) {
                    // A second tap on the playing song stops it, and any other song replaces it.
                    // Example: tapping row 3 while row 1 plays starts row 3 and sets mSelectedSong
                    // to 3.
                    if (mInPlayState == song) {
                        mInPlayState = null;
                        GarroNoApp.stopSingle();

                        holder.mMusicPlay.setBackgroundResource(R.drawable.btn_play);
                        mSelectedSong = -1;
                    } else {
                        GarroNoApp.playSingleSong(song);
                        mInPlayState = song;

                        holder.mMusicPlay.setBackgroundResource(R.drawable.btn_play_eff);
                        AnimationDrawable gyroAnimation = (AnimationDrawable) holder.mMusicPlay.getBackground();
                        gyroAnimation.start();
                        mSelectedSong = nPos;
                    }
                } else {

                    if (DataMan.getInstance().isExternalMusicExist(song)) {
                        if (mInPlayState == song) {
                            mInPlayState = null;
                            GarroNoApp.stopSingle();

                            holder.mMusicPlay.setBackgroundResource(R.drawable.btn_play);
                            mSelectedSong = -1;
                        } else {
                            GarroNoApp.playSingleSong(song);
                            mInPlayState = song;

                            holder.mMusicPlay.setBackgroundResource(R.drawable.btn_play_eff);
                            AnimationDrawable gyroAnimation = (AnimationDrawable) holder.mMusicPlay.getBackground();
                            gyroAnimation.start();
                            mSelectedSong = nPos;
                        }
                    }
                }
                // Redrawing every row is what turns the previous playing row back to the still
                // play icon.
                notifyDataSetChanged();
            }
        });


        viewHolder.mMusicInfo.setTag( Integer.valueOf(position ));
        viewHolder.mMusicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    int nPos = (int) v.getTag();
                    Song selSong = getItem(nPos);
                    // The popup opens only for a song with a non-empty year. The cast below
                    // requires the adapter to have been built with an Activity context.
                    if (selSong.getYear() != null && !selSong.getYear().isEmpty()) {
                        // The Song is passed as an intent extra, so it must be Serializable or
                        // Parcelable.
                        getContext().startActivity(new Intent(getContext(), SongInfoPopup.class).putExtra("Song", selSong));
                        ((Activity)getContext()).overridePendingTransition(R.anim.view_slide_up,0);
                    }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private TextView mName;
        private ImageView mMusicInfo;
        private ImageView mMusicPlay;
        private ImageView mMusicTag;
    }

    /**
     * Holds the adapter through a WeakReference so a listener kept by a view does not keep the
     * adapter alive; once the adapter is collected, clicks are ignored.
     */
    private static class OnClickListener implements View.OnClickListener {

        private WeakReference<MusicListSongTagAdapter> mWeakRef;
        private Song mSong;

        private OnClickListener(MusicListSongTagAdapter adapter, Song song) {
            mWeakRef = new WeakReference<MusicListSongTagAdapter>(adapter);
            mSong = song;
        }

        @Override
        public void onClick(View v) {
            // Takes the action from the clicked view's id. Ids other than music_info and
            // music_play fall through the switch and do nothing.
            MusicListSongTagAdapter adapter = mWeakRef.get();
            if (adapter != null)
                switch (v.getId()) {
                    case R.id.music_info:
                        adapter.getContext().startActivity(new Intent(adapter.getContext(), SongInfoActivity.class).putExtra("Song", mSong));
                        break;
                    case R.id.music_play:
                        // Plays only when the stored existence flag matches C.MUSIC_EXIST_TRUE;
                        // otherwise it shows a short "song not exist" message.
                        if (mSong.isExist() == C.MUSIC_EXIST_TRUE) {
                            if (adapter.mInPlayState == mSong) {
                                adapter.mInPlayState = null;
                                GarroNoApp.stopSingle();
                            } else {
                                GarroNoApp.playSingleSong(mSong);
                                adapter.mInPlayState = mSong;
                            }
                        } else {
                            Toast.makeText(adapter.getContext(), adapter.getContext().getString(R.string.album_song_not_exist), Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
        }
    }

    /**
     * Converts milliseconds to "m:ss", or "h:mm:ss" once there is at least one hour. Example:
     * 65,000 ms gives 0 hours and 1 minute, leaving 5,000 ms, which is 5 seconds: "1:05".
     */
    public String convertDuration(long duration) {
        String out = null;
        long hours;
        try {
            hours = (duration / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            return out;
        }
        // Takes out the whole hours, then divides what is left into minutes. Example: 3,725,000 ms
        // gives 1 hour, leaving 125,000 ms, which is 2 minutes.
        long minutes = (duration - (1000 * 60 * 60 * hours)) / (1000 * 60);

        String newMin = String.valueOf(minutes);
        // Minutes are padded only after an hour field, so 2 minutes becomes "02" in "1:02:05" but
        // stays "2" in "2:05".
        if (hours > 0 && newMin.length() < 2) {
            newMin = "0" + newMin;
        }

        long seconds = (duration - (1000 * 60 * 60 * hours) - (1000 * 60 * minutes)) / 1000;

        String newSecond = String.valueOf(seconds);
        // Whole seconds, padded to two digits: 5 becomes "05".
        if (newSecond.length() < 2) {
            newSecond = "0" + newSecond;
        } else {
            // For a non-negative duration the seconds are below 60, so this keeps both digits.
            newSecond = newSecond.substring(0, 2);
        }

        if (hours > 0) {
            out = hours + ":" + newMin + ":" + newSecond;
        } else {
            out = newMin + ":" + newSecond;
        }

        return out;
    }

}
