/*
 * Lets the user choose one background effect to play along with music: either the LP effect or a
 * set of up to six ASMR sounds, each with a preview button and a checkbox. Two switches keep the
 * two modes exclusive. Each mode has a slider that divides one 0–100 range between effect volume
 * and music volume. setView restores the saved state from GarroNoApp. Slider moves write volumes
 * to GarroNoApp at once. The Done menu item persists status, effect string and volumes through
 * saveFinish, while back and home only stop the preview and re-initialise the effect player
 * through userCancelFinish.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.utils.C;
import com.garrono.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the six play buttons and the checked-change listener for the
 * six ASMR checkboxes; the two switches and two sliders get their own anonymous listeners in
 * setView.
 */
public class ASMRSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG_MY_NAME = "TAG_ASMRSettingActivity";



    private ImageView icon_lp,icon_eff_lp,icon_eff_lp_music;
    private ImageView icon_eff_asmr_music,icon_eff_asmr;
    private TextView txt_title_asmr;
    private ImageView icon_asmr_1,icon_asmr_2,icon_asmr_3,icon_asmr_4,icon_asmr_5,icon_asmr_6;
    private Switch mSwitchLP,mSwitchASMR;
    private SeekBar mLP_SeekBar;
    private SeekBar mASMR_SeekBar;

    // 현재 저장된 이펙트 볼륨
    private int mLpEffectVolume = 100;
    /**
     * Kept apart from the LP value so each slider holds its own level, though initEffVolume starts
     * both from the same saved effect volume.
     */
    private int mAsmrEffectVolume = 100;

    // 현재 저장된 음악 볼륨
    private int mMusicVolume = 100;

    /**
     * Holds one 0/1 flag per ASMR sound, where index i stands for sound i+1; initASMRList fills it
     * with six zeros before any flag is set.
     */
    private List<Integer> mList_Asmr; // 1~6



    /**
     * Play buttons in display order; the list index is the sound index passed to playEffAsmr.
     */
    private List<ImageView> mList_btnPlay;
    private List<CheckBox> mList_checkBox;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {

        setCustomMenuIcon(R.drawable.btn_back_new);
        setToolbarBackgroundColor(getResources().getColor(R.color.colorAppWhite));
        setToolbarBottomBackgroundColor(getResources().getColor(R.color.colorAppBarSubBottomLine));
        setToolbarTitle(getString(R.string.asmr_title));
        // Status bar color change
        UIUtils.setStatusBarColored(this,getResources().getColor(R.color.colorAppWhite));

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_asmrsetting, null);

        // LP
        icon_lp = view.findViewById(R.id.icon_lp);
        icon_eff_lp = view.findViewById(R.id.icon_eff_lp);
        icon_eff_lp_music = view.findViewById(R.id.icon_eff_lp_music);
        // ASMR
        txt_title_asmr = view.findViewById(R.id.txt_title_asmr);
        icon_asmr_1 = view.findViewById(R.id.icon_asmr_1);
        icon_asmr_2 = view.findViewById(R.id.icon_asmr_2);
        icon_asmr_3 = view.findViewById(R.id.icon_asmr_3);
        icon_asmr_4 = view.findViewById(R.id.icon_asmr_4);
        icon_asmr_5 = view.findViewById(R.id.icon_asmr_5);
        icon_asmr_6 = view.findViewById(R.id.icon_asmr_6);
        icon_eff_asmr = view.findViewById(R.id.icon_eff_asmr);
        icon_eff_asmr_music = view.findViewById(R.id.icon_eff_asmr_music);


        // Created here, empty, because initASMRList appends to it and the checkbox listener writes
        // into it.
        mList_Asmr = new ArrayList<>();



        mLP_SeekBar = (SeekBar)view.findViewById(R.id.seekbar_lp);
        mLP_SeekBar.setMax(100);
        // Every progress change, including setProgress calls made from code, goes through
        // changeLpVolume, so each programmatic reset of this slider also rewrites the stored
        // volumes.
        mLP_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG_MY_NAME,"seekbar lp : " + progress);
                changeLpVolume(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        mSwitchLP = (Switch)view.findViewById(R.id.switch_lp);
        // setChecked calls made from code fire this listener too; onSwitchASMR relies on that to
        // run offSwitchLP when it turns LP off.
        mSwitchLP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    Log.d(TAG_MY_NAME,"switchLP on !!");
                    onSwitchLP();
                }else{
                    Log.d(TAG_MY_NAME,"switchLP off !!");
                    offSwitchLP();

                }

            }
        });


        mASMR_SeekBar = (SeekBar)view.findViewById(R.id.seekbar_asmr);
        mASMR_SeekBar.setMax(100);
        // Like the LP slider, any progress change, programmatic ones included, goes to
        // changeAsmrVolume.
        mASMR_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.d(TAG_MY_NAME,"seekbar asmr : " + progress);
                changeAsmrVolume(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });




        mSwitchASMR = (Switch)view.findViewById(R.id.switch_asmr);
        // onSwitchLP unchecks this switch from code, which runs offSwitchASMR through this
        // listener.
        mSwitchASMR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true){
                    Log.d(TAG_MY_NAME,"switchASMR on !!");
                    onSwitchASMR();
                }else{
                    Log.d(TAG_MY_NAME,"switchASMR off !!");
                    offSwitchASMR();
                }

            }
        });

        //----------------------------------

        initEffVolume(view);


        // initBtnPlay must run before initASMRList, because enableASMR_Controller and
        // disableASMR_Controller walk mList_btnPlay and mList_checkBox, and initASMRList can call
        // them.
        initBtnPlay(view);
        initASMRList(view);


        //디폴트값
        if(GarroNoApp.getEffectStatus() == C.IDX_STATUS_EFFECT_LP){
            enableLp_Controller();
            disableASMR_Controller();

            // Firing the LP switch listener runs onSwitchLP, which starts the LP preview and
            // enables the LP controls.
            mSwitchLP.setChecked(true);

            int nEffVolume = GarroNoApp.getEff_Volume();
            int nMusicVolume = GarroNoApp.getMusic_Volume();

            Log.d(TAG_MY_NAME,"save eff volume : " + nEffVolume + " / music volume :" + nMusicVolume);

            // Inverts the slider mapping of changeLpVolume: effect 60 with music 100 gives
            // progress 30; effect 100 with music 50 gives (100-50)/2+50 = 75; both at 100 gives
            // the midpoint 50.
            if(nEffVolume == 100 && nMusicVolume == 100){
                mLP_SeekBar.setProgress(50);
            }else if(nEffVolume < 100){
                mLP_SeekBar.setProgress(nEffVolume/2);
            }else if(nMusicVolume < 100){
                mLP_SeekBar.setProgress((100-nMusicVolume)/2+50);
            }

            // setProgress above made changeLpVolume overwrite these fields with slider-derived
            // values, so they are reset to the saved numbers here.
            mLpEffectVolume =  nEffVolume;
            mMusicVolume = nMusicVolume;

            GarroNoApp.setTestEffectsVolume(mLpEffectVolume);// 이펙트 볼륨 조절
        }

        // Runs on every open, whatever the saved status. The matching playEffect call only happens
        // later, in saveFinish or userCancelFinish, and only while music is playing.
        GarroNoApp.pauseEffect();


        // The LP and ASMR branches already set their own controls, so only the no-effect case has
        // to disable both sides here.
        if(GarroNoApp.getEffectStatus() == C.IDX_STATUS_EFFECT_NONE){
            disableLP_Controller();
            disableASMR_Controller();
    }



    return view;
    }

    /**
     * Collects the six play buttons in order and routes each click to onClick.
     */
    private void initBtnPlay(View view){
        mList_btnPlay = new ArrayList<>();
        ImageView btn_play_1 = (ImageView) view.findViewById(R.id.btn_play_1);
        ImageView btn_play_2 = (ImageView) view.findViewById(R.id.btn_play_2);
        ImageView btn_play_3 = (ImageView) view.findViewById(R.id.btn_play_3);
        ImageView btn_play_4 = (ImageView) view.findViewById(R.id.btn_play_4);
        ImageView btn_play_5 = (ImageView) view.findViewById(R.id.btn_play_5);
        ImageView btn_play_6 = (ImageView) view.findViewById(R.id.btn_play_6);


        mList_btnPlay.add(btn_play_1);
        mList_btnPlay.add(btn_play_2);
        mList_btnPlay.add(btn_play_3);
        mList_btnPlay.add(btn_play_4);
        mList_btnPlay.add(btn_play_5);
        mList_btnPlay.add(btn_play_6);



        for(int i = 0; i < mList_btnPlay.size(); i++){
            ImageView btn_play = mList_btnPlay.get(i);
            btn_play.setOnClickListener(this);
        }
    }

    private void initEffVolume(View view){
        // 이전 설정값 가져오기
        mLpEffectVolume = GarroNoApp.getEff_Volume();
        // Both effect fields start from the single saved effect volume; initASMRList may replace
        // the ASMR one with the same saved value.
        mAsmrEffectVolume = GarroNoApp.getEff_Volume();
        mMusicVolume = GarroNoApp.getMusic_Volume();

    }
    //체크박스 관련 세팅
    private void initASMRList(View view){

        mList_checkBox = new ArrayList<>();
        CheckBox checkBox_asmr_1 = (CheckBox)view.findViewById(R.id.checkbox_asmr_1);
        CheckBox checkBox_asmr_2 = (CheckBox)view.findViewById(R.id.checkbox_asmr_2);
        CheckBox checkBox_asmr_3 = (CheckBox)view.findViewById(R.id.checkbox_asmr_3);
        CheckBox checkBox_asmr_4 = (CheckBox)view.findViewById(R.id.checkbox_asmr_4);
        CheckBox checkBox_asmr_5 = (CheckBox)view.findViewById(R.id.checkbox_asmr_5);
        CheckBox checkBox_asmr_6 = (CheckBox)view.findViewById(R.id.checkbox_asmr_6);

        checkBox_asmr_1.setOnCheckedChangeListener(this);
        checkBox_asmr_2.setOnCheckedChangeListener(this);
        checkBox_asmr_3.setOnCheckedChangeListener(this);
        checkBox_asmr_4.setOnCheckedChangeListener(this);
        checkBox_asmr_5.setOnCheckedChangeListener(this);
        checkBox_asmr_6.setOnCheckedChangeListener(this);

        mList_checkBox.add(checkBox_asmr_1);mList_checkBox.add(checkBox_asmr_2);mList_checkBox.add(checkBox_asmr_3);
        mList_checkBox.add(checkBox_asmr_4);mList_checkBox.add(checkBox_asmr_5);mList_checkBox.add(checkBox_asmr_6);

        // The zeros must exist before any checkbox is checked, since changeAsmrCheckBox uses
        // List.set, which throws on an index the list does not yet have.
        for(int i = 0; i < mList_checkBox.size(); i++){
            mList_Asmr.add(0);
        }

        if(GarroNoApp.getEffectStatus() == C.IDX_STATUS_EFFECT_ASMR) {
            enableASMR_Controller();
            disableLP_Controller();

            // Fires onSwitchASMR, which leaves LP alone here, because LP is unchecked, and enables
            // the ASMR controls again.
            mSwitchASMR.setChecked(true);

            // 체크 박스 초기화

            String getVal = GarroNoApp.getEffectsMusic();
            // A saved string such as "eff_1,3,6" splits into "eff" and "1,3,6". "eff_" alone
            // yields one element, because Java drops trailing empty strings, so nothing is
            // restored.
            String[] strTemp = getVal.split("_");
            String strAsmrValue = "";
            // str 존재
            if(strTemp.length > 1){
                strAsmrValue = strTemp[1];

                String[] strAsmrList = strAsmrValue.split(",");
                for(int i = 0; i < strAsmrList.length; i++){
                    // Indices are stored 1-based, so subtracting 1 gives the list position. An
                    // entry outside 1..6, or one that is not a number, throws here. Checking the
                    // box also sets the flag through onCheckedChanged, and the next line sets it
                    // again.
                    mList_checkBox.get(Integer.parseInt(strAsmrList[i])-1).setChecked(true);
                    mList_Asmr.set(Integer.parseInt(strAsmrList[i])-1,1);
                }


                int nEffVolume = GarroNoApp.getEff_Volume();
                int nMusicVolume = GarroNoApp.getMusic_Volume();


                // Uses the same inverse mapping as the LP restore in setView: for example, music
                // 40 gives (100-40)/2+50 = 80.
                if(nEffVolume == 100 && nMusicVolume == 100){
                    mASMR_SeekBar.setProgress(50);
                }else if(nEffVolume < 100){
                    mASMR_SeekBar.setProgress(nEffVolume/2);
                }else if(nMusicVolume < 100){
                    mASMR_SeekBar.setProgress((100-nMusicVolume)/2+50);
                }

                mAsmrEffectVolume = nEffVolume;
                mMusicVolume = nMusicVolume;
                GarroNoApp.setTestEffectsVolume(mAsmrEffectVolume);// 테스트 이펙트 볼륨 조절

            }
        }
    }

    /**
     * Music stays at 100 until the effect level passes 50, then falls linearly: effect 80 gives
     * music (100-80)*2 = 40. Both values go to GarroNoApp without being persisted.
     */
    private void initLpVolume(){


        int nLpMusicVol = 100;
        if(mLpEffectVolume > 50){
            nLpMusicVol = (100-mLpEffectVolume) * 2;
        }

        mMusicVolume = nLpMusicVol;

        GarroNoApp.setEff_Volume(mLpEffectVolume);
        GarroNoApp.setMusic_Volume(mMusicVolume);

    }
    /**
     * Uses the same rule as initLpVolume but reads the ASMR effect level: effect 60 gives music
     * 80.
     */
    private void initAsmrVolume(){

        int nAsmrMusicVol = 100;

        if(mAsmrEffectVolume > 50){
            nAsmrMusicVol = (100-mAsmrEffectVolume) * 2;
        }

        mMusicVolume = nAsmrMusicVol;

        GarroNoApp.setEff_Volume(mAsmrEffectVolume);
        GarroNoApp.setMusic_Volume(mMusicVolume);

    }
    /**
     * Maps slider position p to effect min(2p,100) and music min(2(100-p),100). For p=30 that is
     * effect 60 and music 100; for p=75, effect 100 and music 50; for p=50 both are 100. It writes
     * them to GarroNoApp for the preview and as the current values; persisting happens only in
     * saveFinish.
     */
    private void changeLpVolume(int nVal){


        Log.d(TAG_MY_NAME,"######### changeLpVolume call nVal : " + nVal);
        // 50 이하: 이펙트 볼륨 증가, 50 이상: 음악 볼륨 감소
        int nLpVol = nVal * 2;
        if(nLpVol > 100){
            nLpVol = 100;
        }

        int nLpMusicVol = (100-nVal)*2;
        if(nLpMusicVol > 100){
            nLpMusicVol = 100;
        }

        mLpEffectVolume = nLpVol;
        mMusicVolume = nLpMusicVol;

        GarroNoApp.setTestEffectsVolume(mLpEffectVolume);// 테스트 이펙트 볼륨 조절
        GarroNoApp.setEff_Volume(mLpEffectVolume);
        GarroNoApp.setMusic_Volume(mMusicVolume);
    }
    /**
     * Applies the same split as changeLpVolume but updates the ASMR effect field. Both modes share
     * mMusicVolume.
     */
    private void changeAsmrVolume(int nVal){

        // 50 이하: 이펙트 볼륨 증가, 50 이상: 음악 볼륨 감소
        int nAsmrVol = nVal * 2;
        if(nAsmrVol > 100){
            nAsmrVol = 100;
        }

        int nAsmrMusicVol = (100-nVal)*2;
        if(nAsmrMusicVol > 100){
            nAsmrMusicVol = 100;
        }

        mAsmrEffectVolume = nAsmrVol;
        mMusicVolume = nAsmrMusicVol;

        GarroNoApp.setTestEffectsVolume(mAsmrEffectVolume);// 테스트 이펙트 볼륨 조절
        GarroNoApp.setEff_Volume(mAsmrEffectVolume);
        GarroNoApp.setMusic_Volume(mMusicVolume);

    }


    // 컨트롤러 enable,disable----------------------------------------
    private void disableLP_Controller(){

        icon_lp.setBackgroundResource(R.drawable.icon_asmr_lp_off);

        icon_eff_lp.setBackgroundResource(R.drawable.btn_asmr_ratio_sound_off);
        icon_eff_lp_music.setBackgroundResource(R.drawable.btn_asmr_ratio_lp_off);

        mLP_SeekBar.setEnabled(false);


    }

    private void enableLp_Controller(){

        icon_lp.setBackgroundResource(R.drawable.icon_asmr_lp);

        icon_eff_lp.setBackgroundResource(R.drawable.btn_asmr_ratio_sound);
        icon_eff_lp_music.setBackgroundResource(R.drawable.btn_asmr_ratio_lp);

        mLP_SeekBar.setEnabled(true);

    }

    /**
     * Greys out the ASMR title, play buttons, icons and ratio icons and locks the checkboxes and
     * slider. Checked states and button selection are left untouched; allClearAsmrCheckBox clears
     * those.
     */
    private void disableASMR_Controller(){

        txt_title_asmr.setTextColor(getResources().getColor(R.color.effect_setting_disable));

        for(int i = 0; i < mList_btnPlay.size(); i++){
            ImageView btn_play = mList_btnPlay.get(i);
            btn_play.setEnabled(false);
            btn_play.setBackgroundResource(R.drawable.btn_play_off);
        }


        icon_asmr_1.setBackgroundResource(R.drawable.icon_asmr_raindrop_off);
        icon_asmr_2.setBackgroundResource(R.drawable.icon_asmr_birdhumming_r1_off);
        icon_asmr_3.setBackgroundResource(R.drawable.icon_asmr_nightforest_off);
        icon_asmr_4.setBackgroundResource(R.drawable.icon_asmr_nightbugs_off);
        icon_asmr_5.setBackgroundResource(R.drawable.icon_asmr_waves_off);
        icon_asmr_6.setBackgroundResource(R.drawable.icon_asmr_train_off);

        for(int i = 0; i < mList_checkBox.size(); i++){
            CheckBox asmr_check = mList_checkBox.get(i);
            asmr_check.setEnabled(false);
        }


        icon_eff_asmr.setBackgroundResource(R.drawable.btn_asmr_ratio_sound_off);
        icon_eff_asmr_music.setBackgroundResource(R.drawable.btn_asmr_ratio_lp_off);

        mASMR_SeekBar.setEnabled(false);

    }

    /**
     * Restores the active look and enables the ASMR play buttons, checkboxes and slider.
     */
    private void enableASMR_Controller(){

        txt_title_asmr.setTextColor(getResources().getColor(R.color.colorMenuText));

        for(int i = 0; i < mList_btnPlay.size(); i++){
            ImageView btn_play = mList_btnPlay.get(i);
            btn_play.setBackgroundResource(R.drawable.btn_play);
            btn_play.setEnabled(true);
        }


        icon_asmr_1.setBackgroundResource(R.drawable.icon_asmr_raindrop);
        icon_asmr_2.setBackgroundResource(R.drawable.icon_asmr_bird_humming_r1);
        icon_asmr_3.setBackgroundResource(R.drawable.icon_asmr_night_forest);
        icon_asmr_4.setBackgroundResource(R.drawable.icon_asmr_night_bugs);
        icon_asmr_5.setBackgroundResource(R.drawable.icon_asmr_waves_pebble_beach);
        icon_asmr_6.setBackgroundResource(R.drawable.icon_asmr_train);

        for(int i = 0; i < mList_checkBox.size(); i++){
            CheckBox asmr_check = mList_checkBox.get(i);
            asmr_check.setEnabled(true);
        }


        icon_eff_asmr.setBackgroundResource(R.drawable.btn_asmr_ratio_sound);
        icon_eff_asmr_music.setBackgroundResource(R.drawable.btn_asmr_ratio_lp);

        mASMR_SeekBar.setEnabled(true);

    }



    /**
     * Turning LP on first unchecks ASMR, which runs offSwitchASMR through its listener, then
     * clears the checkboxes again, and only then starts the LP preview.
     */
    private void onSwitchLP(){

        if(mSwitchASMR.isChecked() == true){
            mSwitchASMR.setChecked(false);

            allClearAsmrCheckBox();
        }


        GarroNoApp.playTestEffect(C.IDX_EFFECT_MP3_LP);
        enableLp_Controller();
    }

    private void offSwitchLP(){


        GarroNoApp.stopTestEffect();

        disableLP_Controller();
        // Resetting to 50 goes through changeLpVolume, which sets both effect and music volume
        // back to 100.
        mLP_SeekBar.setProgress(50);

    }

    private void onSwitchASMR(){

        if(mSwitchLP.isChecked() == true){
            mSwitchLP.setChecked(false);
            // The LP preview is also stopped through the offSwitchLP listener call above; this
            // stops it a second time.
            GarroNoApp.stopTestEffect();
        }

        enableASMR_Controller();
    }

    /**
     * Clears the sound selection before disabling, so the greyed controls show no checked sound.
     * Resetting the slider to 50 restores both volumes to 100 through changeAsmrVolume.
     */
    private void offSwitchASMR(){

        allClearAsmrCheckBox();

        GarroNoApp.stopTestEffect();

        disableASMR_Controller();

        mASMR_SeekBar.setProgress(50);

    }

    /**
     * Stores 1 for checked and 0 for unchecked at the zero-based sound index, and is the only
     * place the checkbox listener updates mList_Asmr.
     */
    private void changeAsmrCheckBox(int nIdx, boolean isChecked){
        int nSet = 0;
        if(isChecked == true){
            nSet = 1;
        }
        mList_Asmr.set(nIdx,nSet);
    }

    /**
     * Each uncheck fires onCheckedChanged, so every flag in mList_Asmr becomes 0. It also clears
     * the playing state of all play buttons and shows them in the off style.
     */
    private void allClearAsmrCheckBox(){
        for(int i = 0; i < mList_checkBox.size(); i++){
            CheckBox checkbox_asmr = mList_checkBox.get(i);
            checkbox_asmr.setChecked(false);
        }

        for(int i = 0; i < mList_btnPlay.size(); i++){
            ImageView temp_btn_play = mList_btnPlay.get(i);
            temp_btn_play.setSelected(false);
            temp_btn_play.setBackgroundResource(R.drawable.btn_play_off);
        }
    }

    /**
     * Toggles the preview for one sound, using the button's selected state as the "playing" flag.
     * A second tap stops it, and a tap on another button switches the preview to that sound.
     */
    private void playEffAsmr(int nIdx){

        Log.d(TAG_MY_NAME,"playEffAsmr nIdx : " + nIdx);

        ImageView btn_play = mList_btnPlay.get(nIdx);
        if(btn_play.isSelected()){
            Log.d(TAG_MY_NAME,"playEffAsmr nIdx : " + nIdx + " stop !!");
            btn_play.setBackgroundResource(R.drawable.btn_play);
            btn_play.setSelected(false);

            GarroNoApp.stopTestEffect();

        }else{
            Log.d(TAG_MY_NAME,"playEffAsmr nIdx : " + nIdx + " play !!");
            btn_play.setBackgroundResource(R.drawable.btn_play_eff);

            // The cast requires btn_play_eff to be an animation drawable; any other drawable type
            // throws ClassCastException here.
            AnimationDrawable gyroAnimation = (AnimationDrawable) btn_play.getBackground();
            gyroAnimation.start();

            btn_play.setSelected(true);

            // Preview effects are numbered from 1, the same numbering used in the saved string, so
            // list index 2 plays effect 3.
            GarroNoApp.playTestEffect(nIdx+1);

        }

        // 선택된 것 이외는 전부 stop
        for(int i =0 ; i < mList_btnPlay.size(); i++){
            // Any other button that was playing loses its selected state, so only the tapped
            // button can be marked as playing.
            if(i != nIdx){
                ImageView temp_btn_play = mList_btnPlay.get(i);
                temp_btn_play.setSelected(false);
                temp_btn_play.setBackgroundResource(R.drawable.btn_play);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each play button id to its zero-based sound index; other views fall through and do
        // nothing.
        switch (v.getId()){
            case R.id.btn_play_1:
                playEffAsmr(0);
                break;
            case R.id.btn_play_2:
                playEffAsmr(1);
                break;
            case R.id.btn_play_3:
                playEffAsmr(2);
                break;
            case R.id.btn_play_4:
                playEffAsmr(3);
                break;
            case R.id.btn_play_5:
                playEffAsmr(4);
                break;
            case R.id.btn_play_6:
                playEffAsmr(5);
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each checkbox id to its zero-based sound index. The switches use their own
        // listeners, so only the six checkboxes reach here.
        switch (buttonView.getId()){
            case R.id.checkbox_asmr_1:
                changeAsmrCheckBox(0,isChecked);
                break;
            case R.id.checkbox_asmr_2:
                changeAsmrCheckBox(1,isChecked);
                break;
            case R.id.checkbox_asmr_3:
                changeAsmrCheckBox(2,isChecked);
                break;
            case R.id.checkbox_asmr_4:
                changeAsmrCheckBox(3,isChecked);
                break;
            case R.id.checkbox_asmr_5:
                changeAsmrCheckBox(4,isChecked);
                break;
            case R.id.checkbox_asmr_6:
                changeAsmrCheckBox(5,isChecked);
                break;
        }
    }


    /**
     * Builds the saved ASMR string from the flags: [1,0,1,0,0,1] gives "eff_1,3,6", and all zeros
     * gives "eff_". initASMRList parses this format back.
     */
    private String getAsmrListToString(){

        String strVal = "eff_";

        for(int i = 0; i < mList_Asmr.size(); i++){
            int nCheckedIdx = mList_Asmr.get(i);
            if(nCheckedIdx == 1){
                // A string still equal to the prefix means this is the first index, so no comma
                // goes before it.
                if(strVal.equals("eff_")){
                    strVal += String.valueOf(i+1);
                }else{
                    strVal += "," + String.valueOf(i+1);
                }
            }
        }

        return strVal;
    }

    /**
     * Returns the 1-based numbers of the checked sounds, so [1,0,1,0,0,1] gives [1,3,6]; an empty
     * list means no sound is checked.
     */
    private List<Integer> getUseAsmrList(){
        List<Integer> use_asmr_list = new ArrayList<>();

        for(int i = 0; i < mList_Asmr.size(); i++){
            int nCheckedIdx = mList_Asmr.get(i);
            if(nCheckedIdx == 1){
                use_asmr_list.add(i+1);

                Log.d(TAG_MY_NAME,"add idx : " + i + "1");
            }
        }


        return use_asmr_list;
    }

    /**
     * Persists the choice and closes. LP wins if both switches are on, because its branch is
     * tested first. ASMR on with no sound checked is saved as no effect, and volumes are persisted
     * only for LP or for a non-empty ASMR set.
     */
    private void saveFinish(){

        if(mSwitchLP.isChecked() == false && mSwitchASMR.isChecked() == false){

            // 이펙트 사용 안함
            GarroNoApp.saveEffectStatus(C.IDX_STATUS_EFFECT_NONE);
            GarroNoApp.setEffectList(C.IDX_STATUS_EFFECT_NONE, null);
        }else if(mSwitchLP.isChecked() == true){

            // LP 사용
            GarroNoApp.saveEffectStatus(C.IDX_STATUS_EFFECT_LP);
            // LP uses the fixed string "eff_lp" in the same setting that holds "eff_" plus indices
            // for ASMR.
            GarroNoApp.saveEffectsMusic("eff_lp");
            GarroNoApp.setEffectList(C.IDX_STATUS_EFFECT_LP, null);

            GarroNoApp.saveEff_Volume();
            GarroNoApp.saveMusicVolume();
        }else{

            // ASMR 사용
            List<Integer> useAsmrList = getUseAsmrList();
            // Saves ASMR as "none" when no sound is checked, so an ASMR status is never saved with
            // an empty index list.
            if(useAsmrList.size() == 0){
                // 이펙트 사용 안함
                GarroNoApp.saveEffectStatus(C.IDX_STATUS_EFFECT_NONE);
                GarroNoApp.setEffectList(C.IDX_STATUS_EFFECT_NONE, null);

            }else{
                GarroNoApp.saveEffectStatus(C.IDX_STATUS_EFFECT_ASMR);

                String strAsmrSave = getAsmrListToString();

                Log.d(TAG_MY_NAME,"!!!!!!!! strAsmrSave : " + strAsmrSave);
                // effect sound ASMR

                GarroNoApp.saveEffectsMusic(strAsmrSave);

                // Passes the 1-based numbers of the checked sounds, the same ones encoded in
                // strAsmrSave.
                GarroNoApp.setEffectList(C.IDX_STATUS_EFFECT_ASMR, getUseAsmrList());

                GarroNoApp.saveEff_Volume();
                GarroNoApp.saveMusicVolume();


            }
        }

        // 설정 테스트한 이펙트 중단
        GarroNoApp.stopTestEffect();
        // 이펙트 설정 등록
        GarroNoApp.initEffectsPlayer();

        // 현재 음악이 플레이 중이면서 이펙트 켜져있으면 이펙트 재생
        if (GarroNoApp.isPlaying() && GarroNoApp.getEffectStatus() != C.IDX_STATUS_EFFECT_NONE && GarroNoApp.isPlayerEffOption()) {
            // The test preview is stopped and the player re-initialised first. The real effect
            // then restarts only when music is playing, an effect is saved and the player's
            // effect option is on.
            GarroNoApp.setMusicServiceEffectPlay(true);
            // Restarts the effect only when music is playing, an effect status is set and the
            // player's effect option is on.
            GarroNoApp.playEffect();
        }



        // Closes only after the effect player is re-initialised, so the effect resumes with the
        // new setting.
        finish();
    }

    /**
     * Stops the preview and re-initialises the effect player without saving status, effect string
     * or volumes. The in-app volumes already set by slider moves are not reverted.
     */
    private void userCancelFinish(){

        GarroNoApp.stopTestEffect();
        // 이펙트 설정 등록
        GarroNoApp.initEffectsPlayer();


        // Uses the same three conditions as saveFinish, so the effect that was running before the
        // screen opened resumes under the settings in effect.
        if(GarroNoApp.isPlaying() && GarroNoApp.getEffectStatus() != C.IDX_STATUS_EFFECT_NONE && GarroNoApp.isPlayerEffOption()){
            GarroNoApp.setMusicServiceEffectPlay(true);
            GarroNoApp.playEffect();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        // Home cancels and Done saves; both consume the event, and any other item goes to the base
        // class.
        switch (item.getItemId()) {

            case android.R.id.home:{
                userCancelFinish();
                isConsumed = true;
            }break;
            case R.id.action_done: {
                saveFinish();
                isConsumed = true;

            }break;

            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    /**
     * Routes the hardware back key to the same cancel path as the toolbar home button. Returning
     * true keeps the default back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                userCancelFinish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This and the next two overrides answer false to hooks of the base class, which decides what
     * each one controls.
     */
    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    @Override
    protected boolean setBackArrow() {
        return false;
    }

    /**
     * Returning true shows the inflated menu; saveFinish runs when an item with id action_done is
     * chosen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_skin, menu);
        return true;
    }
}
