/*
 * Main menu screen built on BaseActivity. setView inflates the menu layout, adjusts toolbar and
 * status-bar colors, registers this activity with the shared DataMan instance and looks up four
 * tiles. The tiles receive click listeners only while the activity is resumed, and each click
 * opens a separate screen. The options menu's info item opens the player. Back is intercepted to
 * show an exit popup instead of closing. The back arrow, native ad and banner ad hooks all return
 * false.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.ui.activities.Player.PlayerActivity;
import com.garrono.utils.DataMan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG_MY_NAME = "MenuActivity";

    private RelativeLayout mAsmr;
    private RelativeLayout mTape;
    private RelativeLayout mTagsTo;
    private RelativeLayout mSkinStore;
    private RewardedVideoAd mRewardAd;
    private LinearLayout    mRewardVideo;

    @Override
    @SuppressLint("InflateParams")
    protected View setView() {
        // Inflated without a parent, so the returned view carries no parent layout params;
        // BaseActivity receives it through this override.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_menu, null);

        // These calls run inside setView, so the toolbar and status-bar styling is applied while
        // the content is being built.
        setCustomMenuIconHide();

        setToolbarBottomBackgroundColor(getResources().getColor(R.color.colorAppMain));

        // setStatusBarColor needs Lollipop (API 21) or later; on older versions the status bar
        // keeps its default color.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            Window window = getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( getResources().getColor(R.color.colorAppMain));
        }

        // Makes this activity reachable through the DataMan singleton.
        DataMan.getInstance().setMenuActivity(this);

        mTape = (RelativeLayout) view.findViewById(R.id.grouping_on_tape);
        mTagsTo = (RelativeLayout) view.findViewById(R.id.tag_to_music);
        mSkinStore = (RelativeLayout) view.findViewById(R.id.buy_skin_and_tape);
        mAsmr = (RelativeLayout)view.findViewById(R.id.btn_asmr);

        return view;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate( R.menu.menu_menu, menu );
        menu.findItem( R.id.action_info );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        switch( id ) {
            // The info item opens PlayerActivity. The home id is consumed with no action, and any
            // other id is passed to the superclass.
            case R.id.action_info: // --->  Info
                startActivity(new Intent(this, PlayerActivity.class));
                break;
            case android.R.id.home:
                break;
            default:
                return super.onOptionsItemSelected( item );
        }

        return true;
    }

    @Override
    protected boolean setBackArrow() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are bound only while resumed and are removed again in onPause.
        mTape.setOnClickListener(this);
        mTagsTo.setOnClickListener(this);
        mSkinStore.setOnClickListener(this);
        mAsmr.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mTape.setOnClickListener(null);
        mTagsTo.setOnClickListener(null);
        mSkinStore.setOnClickListener(null);
        mAsmr.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Each tile id opens its own screen. This activity is not finished, so Back on those
        // screens returns here.
        switch (v.getId()){
            case R.id.grouping_on_tape:
                startActivity(new Intent(this, AlbumListActivity.class));
                break;
            case R.id.tag_to_music:
                startActivity(new Intent(this, MusicTagListActivity.class));
                break;
            case R.id.buy_skin_and_tape:
                startActivity(new Intent(this, InAppStoreActivity.class));
                break;
            case R.id.btn_asmr:
                startActivity(new Intent(this, ASMRSettingActivity.class));
            default:
                break;
        }
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    private void initializeRewardAd(){
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mRewardAd   = MobileAds.getRewardedVideoAdInstance(this);
        mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
               initializeRewardAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) < 5)
                    GarroNoApp.mDataBase.updateStarCount(Integer.valueOf(GarroNoApp.mDataBase.getStarCount())+1);

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }
        });
        mRewardAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());

    }

    private void showRewardAd(){
        if(mRewardAd.isLoaded()){
            mRewardAd.show();
        }
    }

    private void db_export() {
        String currentDBPath = "/data/data/" + "com.lemoncubic.tapeplayer.lite" + "/databases/" + "GarroNo.db";
        File currentDB = new File(currentDBPath);

        //  DB를 덤프한다.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(currentDB);
            fos = new FileOutputStream("/mnt/sdcard/db_dump.db");
            while(true) {
                int i = fis.read();
                if(i!=-1)   {fos.write(i);}
                else    {break;}
            }
            fos.flush();
            Toast.makeText(this, "DB dump OK", Toast.LENGTH_LONG).show();
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "DB dump ERROR", Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch(IOException e) {}
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: showExitPopup(true) runs and returning true stops the default handling
        // that would close the activity. Every other key goes to the superclass.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK: // Back button
                Log.d( TAG_MY_NAME, "onKeyDown KEYCODE_BACK call !!" );
                showExitPopup(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
