/*
 * Binds a list of Song items to player rows, each showing a title and an info button, plus an
 * animated icon and a seek bar for checked songs only. getView remembers the seek bar of the last
 * checked row it binds in mSongProgressBar. The timer task, setSeekBarDur and moveSeekBar all
 * drive that one bar. Dragging that bar seeks playback through GarroNoApp.moveSongSeek.
 * start_player_timer (also reached through startMusicProgress) polls the playback position every
 * second and stop_player_timer cancels it. Because start replaces mTimer without cancelling the
 * old one, stop_player_timer should come first when restarting. The host context must be a
 * PlayerActivity.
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
import com.garrono.ui.activities.Player.PlayerActivity;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.utils.C;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SongPlayerAdapter3 extends ArrayAdapter<Song> {
    // view lookup cache
    private static class ViewHolder {
        private TextView        mName;
        private CheckBox        mEnable;
        private LinearLayout    mMainLayout;
        private LinearLayout    mMusicLayout;
        private ImageView       mIcon;
        private ImageView       mBtnInfo;
        private SeekBar         seekbar_music;
    }
    public static final String TAG_MY_NAME = "SongPlayerAdapter3";

    private boolean bShowInfoBtn = true;
    /**
     * Seek bar of the last checked row bound in getView; null until such a row is bound, and every
     * progress update goes to this one view.
     */
    private SeekBar mSongProgressBar = null;
    /**
     * Kept so the background timer task can post seek bar updates onto the UI thread.
     */
    private Activity parentActivity = null;

    public SongPlayerAdapter3(Activity _activity, List<Song> list) {
        super(_activity, 0, list);
        parentActivity = _activity;
    }
    /**
     * Non-null while a polling timer is scheduled; set in start_player_timer and cleared in
     * stop_player_timer.
     */
    Timer mTimer = null;

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Song song = getItem(position);

        final ViewHolder viewHolder;
        // Child views are looked up only when a fresh row is inflated; recycled rows reuse the
        // holder stored as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category2, parent, false);
            viewHolder.mName            = (TextView) convertView.findViewById(R.id.category_name);
            viewHolder.mMainLayout   = (LinearLayout) convertView.findViewById(R.id.layout_background);
            viewHolder.mIcon            = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.mBtnInfo         = (ImageView) convertView.findViewById(R.id.music_info);
            viewHolder.seekbar_music    = (SeekBar) convertView.findViewById(R.id.seekbar_music);
            if(song.getYear() == null){

                viewHolder.mBtnInfo.setSelected(true);
            }
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This runs on every bind because a recycled row keeps the previous song's selected state.
        // The rule is: year null or empty gives selected, and e.g. "1999" gives not selected.
        if(song.getYear() == null){
            viewHolder.mBtnInfo.setSelected(true);
        }else if(!song.getYear().isEmpty()){
            viewHolder.mBtnInfo.setSelected(false);
        }else{
            viewHolder.mBtnInfo.setSelected(true);
        }

        viewHolder.mIcon.setVisibility(View.VISIBLE);
        // The click handler reads this position back and fetches the song with getItem, so it acts
        // on whatever song occupies that position at click time.
        viewHolder.mBtnInfo.setTag(position);
        viewHolder.mBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nPos = (int) v.getTag();
                Song selSong = getItem(nPos);
                // A song with a null or empty year opens no popup, the same test that selects the
                // button above.
                if(selSong.getYear() == null)
                    return;

                if(selSong.getYear().isEmpty())
                    return;

                ((PlayerActivity) parent.getContext()).stopFullScreenTimer();
                parent.getContext().startActivity(
                        new Intent(parent.getContext(), SongInfoPopup.class).putExtra("Song", selSong));
                ((Activity) parent.getContext()).overridePendingTransition(R.anim.view_slide_up, 0);
            }
        });

        // Only the checked song gets a visible, enabled bar and becomes the timer's target; its
        // max is the song duration truncated to int.
        if(song.isChecked()){
            mSongProgressBar = viewHolder.seekbar_music;

            int nDur = (int)song.getDuration();
            mSongProgressBar.setMax(nDur);

            Log.d(TAG_MY_NAME, "selected music dur : " + nDur) ;

            viewHolder.mIcon.setVisibility(View.VISIBLE);
            // The icon's background must be an AnimationDrawable or this cast throws.
            AnimationDrawable gyroAnimation = (AnimationDrawable) viewHolder.mIcon.getBackground();
            gyroAnimation.start();
            viewHolder.mIcon.setSelected(true);
            viewHolder.seekbar_music.setVisibility(View.VISIBLE);
            viewHolder.seekbar_music.setClickable(true);
            viewHolder.seekbar_music.setFocusable(true);
            viewHolder.seekbar_music.setEnabled(true);
        }else{
            // Unchecked rows reset progress to 0 and hide the bar, so a recycled row never shows
            // another song's position.
            viewHolder.mIcon.setVisibility(View.GONE);
            viewHolder.seekbar_music.setProgress(0);
            viewHolder.seekbar_music.setVisibility(View.GONE);
            viewHolder.seekbar_music.setClickable(false);
            viewHolder.seekbar_music.setFocusable(false);
            viewHolder.seekbar_music.setEnabled(false);
        }

        viewHolder.seekbar_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Timer-driven setProgress also fires this callback with fromUser false. Only real
                // drags seek playback and reset the activity's full-screen timer.
                if (fromUser) {
                    Log.d(TAG_MY_NAME, "!!!! seekbar asmr user touch !!! ");
                    GarroNoApp.moveSongSeek(progress);
                    ((PlayerActivity) parent.getContext()).setZeroFullScreenTimer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Checked songs get black, bold text; others get dark grey, regular text.
        viewHolder.mName.setTextColor(getContext().getResources().getColor(song.isChecked() ? android.R.color.black : R.color.colorDarkGrey));

        Typeface typeface_normal = Typeface.createFromAsset(getContext().getAssets(), "notosans_regular.ttf");
        Typeface typeface_bold = Typeface.createFromAsset(getContext().getAssets(), "notosans_bold.ttf");

        if(song.isChecked())
            viewHolder.mName.setTypeface(typeface_bold);
        else
            viewHolder.mName.setTypeface(typeface_normal);


        viewHolder.mName.setText(song.getTitle());

        // A missing music file overrides the title color and info button state chosen earlier, so
        // this check must stay after them.
        if(song.isExist() == C.MUSIC_EXIST_FALSE){
            viewHolder.mName.setTextColor(getContext().getResources().getColor(R.color.music_title_none));
            viewHolder.mBtnInfo.setSelected(true);
        }

        return convertView;
    }

    /**
     * With no timer running it only clears the field, so repeated calls do nothing more.
     */
    public void stop_player_timer(){


        if(mTimer != null)
            mTimer.cancel();


        mTimer = null;

    }
// use anonymous inner class if you need update UI
    public void start_player_timer(){

        // The playing check runs on the Timer's thread. Reading the position and calling
        // setProgress are posted to the UI thread. A tick does nothing when no checked row has
        // been bound or playback is paused.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try{
                    if(mSongProgressBar != null) {
                        if(GarroNoApp.isPlaying()){
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSongProgressBar.setProgress(GarroNoApp.getMusicPlaySeekPos());
                                }
                            });

                        }

                    }
                }
                catch (Exception e){
                    // An exception escaping run would end the Timer's thread and cancel all later
                    // ticks, so it is caught and printed instead.
                    e.printStackTrace();
                }

            }
        };

        if (mSongProgressBar != null) {
            Log.d(TAG_MY_NAME, "########################################");
            Log.d(TAG_MY_NAME, "start_player_timer progress reset max dur !! ");
            Log.d(TAG_MY_NAME, "########################################");
        }

        mTimer = new Timer();
        // The first tick comes after 500 ms, then one every 1000 ms until cancel.
        mTimer.schedule( task, 500, 1000);
    }

    /**
     * Loops with no pause until GarroNoApp reports not playing, skipping passes while no checked
     * row's bar is known.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            while(true) {
                if(GarroNoApp.isPlaying() == false)
                    break;
                if(mSongProgressBar == null)
                    continue;
                mSongProgressBar.setProgress(GarroNoApp.getMusicPlaySeekPos());

            }

        }

    }

    public void setSeekBarDur(int nDur){
            // Applies only while the remembered bar is visible, that is, while its row is bound to
            // the checked song.
            if(mSongProgressBar != null && mSongProgressBar.getVisibility() == View.VISIBLE){
                mSongProgressBar.setMax(nDur);
            }
    }

    public void moveSeekBar(int nProgress){
        if(mSongProgressBar != null && mSongProgressBar.getVisibility() == View.VISIBLE){
            // Uses the same visibility guard as setSeekBarDur; invalidate requests a redraw.
            mSongProgressBar.setProgress(nProgress);
            mSongProgressBar.invalidate();
        }
    }

    public void startMusicProgress(){
        start_player_timer();
    }

    /**
     * Formats milliseconds as minutes:seconds, or hours:minutes:seconds when at least an hour.
     * Examples: 3,725,000 ms gives 1 h, 2 min, 5 s, so "1:2:05". 65,000 ms gives "1:05". 5,000 ms
     * has zero minutes, so it gives "00:05".
     */
    public String convertDuration(long duration) {
        String out = null;
        long hours=0;
        try {
            hours = (duration / 3600000);
        } catch (Exception e) {
            e.printStackTrace();
            return out;
        }
        long remaining_minutes = (duration - hours * 3600000) / 60000;
        String minutes = String.valueOf(remaining_minutes);
        if(minutes.equals("0")){
            minutes = "00";
        }
        long remaining_seconds = (duration - (hours * 3600000) - (remaining_minutes * 60000)) / 1000;
        String seconds = String.valueOf(remaining_seconds);
        // Single-digit seconds get a leading zero, e.g. 5 becomes "05".
        if(seconds.length() < 2){
            seconds = "0" + seconds;
        }else{
            seconds = seconds.substring(0, 2);
        }

        if (hours > 0) {
            out = hours + ":" + minutes + ":" + seconds;
        } else {
            out = minutes + ":" + seconds;
        }

        return out;
    }

    /**
     * Starts a 500 ms slide right by the view's own width and sets the view GONE immediately.
     * setFillAfter keeps the end offset applied after the animation.
     */
    public void slideToRight(View view){
        TranslateAnimation animate = new TranslateAnimation(0,view.getWidth(),0,0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    public void setShowInfoBtn(boolean bShow){
        bShowInfoBtn = bShow;
    }


    /**
     * True only for a non-empty year, the same condition the info button's click handler requires.
     */
    private boolean isSongInfo(Song song){
        if(song.getYear() == null)
            return false;

        if(song.getYear().isEmpty())
            return false;

        return true;
    }



}
