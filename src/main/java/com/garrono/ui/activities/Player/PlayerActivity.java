/*
 * Hosts the player screen: a full-screen, title-less activity that adds a PlayerFragment,
 * re-applies the saved equalizer preset, and manages a banner ad area and a keep-screen-on timer.
 * Other code drives it through public methods: setKeepScreen and start_sleep_mode_timer for the
 * screen flag, setAdsShow to fade the ad area, the full-screen timer forwards, appExit, and
 * setVolumeListener to hear volume key changes. The back key is passed to the fragment instead of
 * finishing the activity. mTimer is shared by the timer methods and onDestroy, which each cancel
 * any running timer before dropping it.
 */
package com.garrono.ui.activities.Player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Band;
import com.garrono.models.EqualizerItem;
import com.garrono.ui.activities.ManualActivity;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG_MY_NAME = "PlayerActivity";

    private PlayerFragment mPlayerFragment   = null;

    /**
     * Set in onCreate and used by the volume key handling in onKeyDown.
     */
    public AudioManager mAudioManager;

    private VolumeListener mVolumeListener;

    Timer mTimer = null;

    private RelativeLayout layout_ads;

    private AdView mAdView;

    public void setVolumeListener(VolumeListener listener) {
        mVolumeListener = listener;
    }

    /**
     * Called after each volume key press with the music stream's new level. Only one listener is
     * held, so setting another replaces it.
     */
    public interface VolumeListener {
        void onVolumeChanged(int newVolume);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registers this activity as DataMan's current activity before any other setup.
        DataMan.getInstance().setCurActivity(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Until the manual_intro preference is true, ManualActivity is started on top each time
        // this activity is created; the rest of onCreate still runs.
        boolean isManualShown = sp.getBoolean("manual_intro", false);
        if (!isManualShown) {
            Intent mIntent = new Intent(this, ManualActivity.class);
            startActivity(mIntent);
        }
        Intent mIntent = getIntent();
        boolean launch = false;
        if (mIntent != null) {
            // The launch extra is false when it is missing or there is no intent, and it is passed
            // on to PlayerFragment.getFragment.
            launch = mIntent.getBooleanExtra("launch", false);
        }

        // Both window calls come before setContentView, because requestWindowFeature must be made
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_player_container);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This one instance is what the key, ad and full-screen methods below all talk to.
        mPlayerFragment = PlayerFragment.getFragment(launch);

        fragmentTransaction.add(R.id.fragment_place, mPlayerFragment);
        fragmentTransaction.commit();

        // Same restore as EqualizerActivity.enableEqualizer, but skipped entirely when GarroNoApp
        // has no equalizer or no saved list, in which case the equalizer keeps whatever state it
        // had.
        Equalizer mEqualizer = GarroNoApp.getEqualizer();
        List<EqualizerItem> mEqualizerItems = GarroNoApp.getEqualizerItemList();

        if (mEqualizer != null && mEqualizerItems != null) {
            // Stored band values are offsets above the lowest level; adding the minimum gives the
            // absolute level, e.g. a minimum of -1500 and a stored 1500 give 0.
            short minEQLevel = mEqualizer.getBandLevelRange()[0];
            boolean bChecked = false;
            for (EqualizerItem item : mEqualizerItems) {
                if (item.isChecked()) {
                    mEqualizer.setEnabled(true);
                    for (Band band : item.getBandList()) {
                        short bandLevel = (short) (band.getCurrentValue() + minEQLevel);
                        mEqualizer.setBandLevel(band.getIndex(), bandLevel);
                    }
                    // Only the first checked preset is applied; the ad setup below still runs.
                    bChecked = true;
                    break;
                }
            }
            if (!bChecked)
                mEqualizer.setEnabled(false);
        }

        layout_ads = (RelativeLayout)findViewById(R.id.layout_ads_bg);
        mAdView = (AdView) findViewById(R.id.ad_view_linear_layout);

        // Both ad views start hidden; setAdsShow fades them in later.
        mAdView.setVisibility(View.GONE);
        layout_ads.setVisibility(View.GONE);

        initializeBannerAd();
    }


    /**
     * Keeps the screen on while requested; a timer clears the flag after 30 minutes.
     */
    public void setKeepScreen(boolean bKeep) {

        // Does nothing at all when IsBuyRemoveAds is set, so neither the flag nor the timer is
        // touched then.
        if(!GarroNoApp.IsBuyRemoveAds) {
            if(bKeep) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                start_sleep_mode_timer();
            }
            else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Once the flag is off, the pending timer has nothing left to clear, so it is
                // stopped and dropped.
                if(mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = null;
            }
        }
    }

    /**
     * Starts a timer whose task clears FLAG_KEEP_SCREEN_ON after
     * C.INTERVAL_KEEP_ON_SCREEN_OFF_TIME seconds; it does not set the flag itself.
     */
    public void start_sleep_mode_timer() {
        Log.d(TAG_MY_NAME, "start_sleep_mode_timer call !!");

        TimerTask sleepModeTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG_MY_NAME, "start_sleep_mode_timer clearFlags FLAG_KEEP_SCREEN_ON!!");

                // The TimerTask runs on the Timer's background thread, but window flags have to be
                // changed on the UI thread.
                // mTimer is also read and cleared there, where setKeepScreen uses it.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        PlayerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        if(mTimer != null) {
                            mTimer.cancel();
                        }
                        mTimer = null;
                    }
                });
            }
        };

        // A timer still pending from an earlier request is replaced, not left running.
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Delay and period are both that interval in seconds times 1000 for milliseconds; the
        // first run's UI-thread step cancels mTimer, which stops the repeating period.
        mTimer.schedule(sleepModeTask, C.INTERVAL_KEEP_ON_SCREEN_OFF_TIME * 1000, C.INTERVAL_KEEP_ON_SCREEN_OFF_TIME * 1000);
    }

    public void setAdsShow(boolean bShow) {

        // When the fragment exists and isShowPlayerStatus is false, neither showing nor hiding
        // happens.
        if(mPlayerFragment != null)
            if(!mPlayerFragment.isShowPlayerStatus())
                return;

        // With ads removed, a show request is ignored but a hide request still runs.
        if(GarroNoApp.IsBuyRemoveAds && bShow)
            return;

        if(layout_ads == null || mAdView == null)
            return;

        int nDuration = 500;
        if(bShow) {
            // Alpha is reset to 0 before the view becomes visible, so the 500 ms fade starts from
            // transparent instead of flashing at full opacity.
            layout_ads.setAlpha(0);
            layout_ads.setVisibility(View.VISIBLE);
            // ViewPropertyAnimator keeps its listener for later animations on the same view, so
            // setting this one replaces the listener from the hide branch; otherwise that listener
            // would set both views GONE when this fade-in ends.
            layout_ads.animate().alpha(1f).setDuration(nDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            mAdView.setAlpha(0);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.animate().alpha(1f).setDuration(nDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
        else{
            // Only layout_ads is faded; both views are set GONE once that 500 ms fade ends, so
            // mAdView stays at full opacity until then.
            layout_ads.animate().alpha(0f).setDuration(nDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layout_ads.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // The sleep timer would otherwise keep running and hold this finished activity.
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBehavior = false;
        switch (keyCode) {
            // Back is consumed and handed to the fragment, so the default back handling does not
            // finish the activity; with no fragment the key is still consumed.
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG_MY_NAME, "onKeyDown KEYCODE_BACK call !!");
                isBehavior  = true;
                if (mPlayerFragment != null)
                    mPlayerFragment.backKeyPressed();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raises the music stream one step, shows the system volume UI, then reports the
                // resulting level; the key is consumed so the default volume handling does not run
                // as well.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                if (mVolumeListener != null) {
                    mVolumeListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                isBehavior  = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                if (mVolumeListener != null) {
                    mVolumeListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                isBehavior  = true;
                break;
        }
        // Keys not handled above go to the default handling.
        return isBehavior? isBehavior : super.onKeyDown(keyCode, event);
    }

    private void initializeBannerAd() {
        // Looks up the same view id already used in onCreate.
        mAdView = (AdView) findViewById(R.id.ad_view_linear_layout);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                Log.d(TAG_MY_NAME, "~~~~~~~~~ Ad is closed!");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG_MY_NAME, "~~~~~~~~~ Ad failed to load! error code : " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG_MY_NAME, "~~~~~~~~~ Ad left application!");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // An ad is requested only when IsBuyRemoveAds is false, so with ads removed the view stays
        // empty; the listener above only logs.
        if(!GarroNoApp.IsBuyRemoveAds)
            mAdView.loadAd(adRequest);

        Log.d(TAG_MY_NAME, "mAdView.loadAd(adRequest) ");
    }

    public void appExit() {
        // Sets the exit flag before anything is finished.
        GarroNoApp.setAppExitFlag(true);

        // With a menu activity known to DataMan, it and this activity are finished and
        // System.exit(0) ends the whole process; otherwise only this activity finishes.
        if(DataMan.getInstance().getMenuActivity() != null) {
            DataMan.getInstance().getMenuActivity().finish();

            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else{
            finish();
        }

    }

    /**
     * Both forward to the fragment created in onCreate, so they must not be called before onCreate
     * has run.
     */
    public void stopFullScreenTimer() {
        mPlayerFragment.autoFullscreenPlayer(false);
    }

    public void setZeroFullScreenTimer() {
        mPlayerFragment.setZeroFullScreenTimer();
    }

}
