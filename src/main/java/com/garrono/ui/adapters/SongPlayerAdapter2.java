/*
 * Player song list whose rows show a title and an info button, plus an animated icon and a seek
 * bar for the checked song. getView stores the checked row's seek bar in mSongProgressBar, which
 * start_player_timer's task, setSeekBarDur and moveSeekBar later update. Dragging a seek bar sends
 * the position to GarroNoApp.moveSongSeek. start_player_timer posts GarroNoApp's playback position
 * to that bar each second while playing, and stop_player_timer cancels it. The info button opens
 * SongInfoPopup for songs with a non-empty year.
 */
package com.garrono.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.utils.C;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SongPlayerAdapter2 extends ArrayAdapter<Song> {

    public static final String TAG_MY_NAME = "SongPlayerAdapter2";

    /**
     * Caches the row's views at inflation and is stored as the row's tag.
     */
    static private class ViewHolder{

        private LinearLayout mMainLayout;
        private TextView mName;
        private ImageView mIcon;
        private ImageView mBtnInfo;
        private CheckBox mEnable;
        private LinearLayout mMusicLayout;

        private SeekBar seekbar_music;

    }

    private boolean bShowInfoBtn = true;
    /**
     * Seek bar of the most recently bound checked row; it is null until such a row is bound. It is
     * only ever reassigned by a later checked bind.
     */
    private SeekBar mSongProgressBar = null;
    /**
     * Used to post the timer's progress updates onto the UI thread.
     */
    private Activity parentActivity = null;
    public SongPlayerAdapter2(Activity _activity, List<Song> list) {
        super(_activity, 0, list);
        parentActivity = _activity;
    }

    /**
     * Null while no timer is running.
     */
    Timer mTimer = null;

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Song song = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category2,parent,false);
            viewHolder.mName = convertView.findViewById(R.id.category_name);
            viewHolder.mMainLayout = convertView.findViewById(R.id.layout_background);
            viewHolder.mIcon = convertView.findViewById(R.id.image);
            viewHolder.mBtnInfo = convertView.findViewById(R.id.music_info);
            viewHolder.seekbar_music = convertView.findViewById(R.id.seekbar_music);

            if( song.getYear() == null ) {
                viewHolder.mBtnInfo.setSelected(true);
            }
            //위의 layout id 를 참고하여, 변수를 매칭한다.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 정보버튼 hide..
        if( song.getYear() == null ) {
            viewHolder.mBtnInfo.setSelected(true);
        } else {
            if( !song.getYear().isEmpty() ) {
                viewHolder.mBtnInfo.setSelected(false);
            } else {
                viewHolder.mBtnInfo.setSelected(true);
            }
        }

        viewHolder.mIcon.setVisibility(View.VISIBLE);

        // The row's position is stored in the button's tag, so the click reads the song for the
        // row's current position rather than a captured one.
        viewHolder.mBtnInfo.setTag( position );
        viewHolder.mBtnInfo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int nPos = (Integer)v.getTag();
                    final Song selSong = getItem( nPos);

                    Log.d(TAG_MY_NAME, "@@@@@@@@ show info song year : " + selSong.getYear() );

                    // Songs with a null or empty year do not open the popup.
                    if( selSong.getYear() == null || selSong.getYear().isEmpty()) {
                        return;
                    }

                    // The Song goes in as an intent extra, so it must be a Parcelable or
                    // Serializable type.
                    parent.getContext().startActivity( new Intent(parent.getContext(), SongInfoPopup.class).putExtra("Song", selSong ));
                    ((Activity)parent.getContext()).overridePendingTransition(R.anim.view_slide_up, 0);
                }
            });

        // For the checked row, the bar's max is the song duration cast to int.
        if(song.isChecked()) {
            mSongProgressBar = viewHolder.seekbar_music;
            int nDur = (int)song.getDuration();
            mSongProgressBar.setMax(nDur);
            Log.d(TAG_MY_NAME, "selected music dur : " + nDur );

            viewHolder.mIcon.setVisibility(View.VISIBLE);
            // The icon's background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable gyroAnimation = (AnimationDrawable) viewHolder.mIcon.getBackground();
            gyroAnimation.start();
            viewHolder.mIcon.setSelected(true);

            viewHolder.seekbar_music.setVisibility( View.VISIBLE );
            viewHolder.seekbar_music.setClickable(true);
            viewHolder.seekbar_music.setFocusable(true);
            viewHolder.seekbar_music.setEnabled(true);

        } else {
            // Unchecked rows reset progress and hide and disable the bar, so a recycled row never
            // shows another song's progress.
            viewHolder.mIcon.setVisibility(View.GONE);
            viewHolder.seekbar_music.setProgress(0);

            viewHolder.seekbar_music.setVisibility( View.GONE );
            viewHolder.seekbar_music.setClickable(false);
            viewHolder.seekbar_music.setFocusable(false);
            viewHolder.seekbar_music.setEnabled(false);
        }

        // Only user-driven changes are forwarded. Updates from the timer or moveSeekBar arrive
        // with fromUser false and so do not seek the player again.
        viewHolder.seekbar_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {

                    Log.d(TAG_MY_NAME, "!!!! seekbar asmr user touch !!! ");
                    GarroNoApp.moveSongSeek( progress );
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        viewHolder.mName.setTextColor(getContext().getResources().getColor(song.isChecked()? android.R.color.black:R.color.colorDarkGrey));

        // Both fonts are loaded from assets on every bind.
        Typeface typeface_normal = Typeface.createFromAsset(getContext().getAssets(),"notosans_regular.ttf");
        Typeface typeface_bold = Typeface.createFromAsset(getContext().getAssets(), "notosans_bold.ttf");

        if( song.isChecked() ) {
            viewHolder.mName.setTypeface( typeface_bold );
        } else {
            viewHolder.mName.setTypeface( typeface_normal );
        }
        viewHolder.mName.setText(song.getTitle());

        // A missing music file overrides the title colour set earlier and marks the info button
        // selected, whatever the year.
        if( song.isExist() == C.MUSIC_EXIST_FALSE) {
            viewHolder.mName.setTextColor(getContext().getResources().getColor(R.color.music_title_none));
            viewHolder.mBtnInfo.setSelected(true);
        }

        return convertView;
    }

    /**
     * Cancels and clears the timer; with no timer, mTimer just stays null. A cancelled Timer
     * cannot be rescheduled, so start_player_timer always creates a new one.
     */
    public void stop_player_timer() {
        if(mTimer != null) {
            mTimer.cancel();
        }

        mTimer = null;
    }

    /**
     * Assigns a new Timer to mTimer without cancelling an existing one, so calls are paired with
     * stop_player_timer.
     */
    public void start_player_timer() {
        TimerTask mMainTask = new TimerTask() {
            @Override
            public void run() {

                try {

                    // The checks run on the timer thread. setProgress is posted to the activity's
                    // UI thread because views may only be changed there.
                    if( mSongProgressBar != null && GarroNoApp.isPlaying() ) {
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSongProgressBar.setProgress(GarroNoApp.getMusicPlaySeekPos() );
                            }
                        });
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if( mSongProgressBar != null ) {
            Log.d("SongPlayerAdapter2", "########################################");
            Log.d("SongPlayerAdapter2", "start_player_timer progress reset max dur !! ");
            Log.d("SongPlayerAdapter2", "########################################");
        }
        mTimer = new Timer();
        // First run after 500 ms, then every 1000 ms.
        mTimer.schedule(mMainTask, 500, 1000);
    }

    class MyThread extends Thread {

        public void run()
        {

            while( GarroNoApp.isPlaying() ) {

                if( mSongProgressBar != null ) {
                    mSongProgressBar.setProgress( GarroNoApp.getMusicPlaySeekPos() );
                }

            }
        }
    }

    /**
     * Only a visible bar, the checked row's, takes the new max.
     */
    public void setSeekBarDur(int nDur) {
        if( mSongProgressBar != null ) {
            if( mSongProgressBar.getVisibility() == View.VISIBLE ) {
                mSongProgressBar.setMax(nDur);
            }
        }
    }

    /**
     * Like setSeekBarDur, only a visible bar is moved, then redrawn at once.
     */
    public void moveSeekBar(int nProgress) {

        if( mSongProgressBar != null ) {
            if( mSongProgressBar.getVisibility() == View.VISIBLE ) {
                mSongProgressBar.setProgress( nProgress );
                mSongProgressBar.invalidate();
            }
        }

    }

    /**
     * Same as start_player_timer.
     */
    public void startMusicProgress() {
        start_player_timer();
    }

    /**
     * Formats milliseconds as hours:minutes:seconds, with seconds padded to two digits. A minutes
     * value of 0 becomes "00", but other minute values are not padded. Example: 3725000 gives
     * hours 1, minutes 2 and seconds 5, so "1:2:05"; 125000 gives "2:05". Returns null only if an
     * exception is caught.
     */
    public String convertDuration(long duration) {
        String out = null;
        long hours=0;
        try {

            hours = (duration / 3600000);
            long remaining_minutes = (duration - (hours * 3600000)) / 60000;
            String minutes = String.valueOf(remaining_minutes);
            if (minutes.equals("0")) {
                minutes = "00";
            }
            long remaining_seconds = (duration - (hours * 3600000) - (remaining_minutes * 60000)) / 1000;
            String seconds = String.valueOf(remaining_seconds);
            if (seconds.length() < 2) {
                seconds = "0" + seconds;
            } else {
                seconds = seconds.substring(0, 2);
            }
            if (hours > 0) {
                out = hours + ":" + minutes + ":" + seconds;
            } else {
                out = minutes + ":" + seconds;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Animates the view right by its own width over 500 ms and keeps the end position. The view is
     * set GONE as soon as the animation starts.
     */
    public void slideToRight(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                view.getWidth(), // toXDelta
                0,                 // fromYDelta
                0
        );                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    // ShowBtnType 변경..
    public void setShowInfoBtn(boolean bShow) {
        this.bShowInfoBtn = bShow;
    }

    private boolean isSongInfo(Song song){
        return ((song.getYear()!=null) && (!song.getYear().isEmpty()));
    }
}
