/*
 * Plays a list of songs through one MediaPlayer inside a bound Android service, and can run a
 * second player for sound effects next to the music and a third for trying effects out. A client
 * binds through MusicBinder, gives the list with setSongsList, picks an index with setSong and
 * calls playSong. playSong resolves each song to a MediaStore URI or to a file path found by
 * DataMan.searchMusic, then calls prepareAsync; onPrepared starts the music and the effects, and
 * onCompletion moves on. A single-song preview interrupts the list, saves the main track's offset,
 * and resumes it through mSeekToPrev when the preview stops or ends. Incoming calls pause and
 * later resume the music through PhoneCallStateListener.
 */
package com.garrono.utils;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static final String TAG_MY_NAME = "TAG_MusicService";

    /**
     * Main music player, created in onCreate and released in onUnbind; every list and preview
     * track goes through it.
     */
    private MediaPlayer mPlayer;
    /**
     * Shared with the caller, not copied; every index in mSongPosition is checked against this
     * list's size.
     */
    private List<Song> mSongs;
    /**
     * Index into mSongs; -1 means nothing has been chosen yet, and playSong turns -1 into 0.
     */
    private int mSongPosition;
    private final IBinder mMusicBind = new MusicBinder();
    private String mSongName;

    private Random mRandom;
    private boolean isRepeat = false;
    private boolean isShuffle = false;
    private boolean mIsPaused;

    private PhoneCallStateListener mPhoneStateListener;
    private TrackChangeListener mTrackChangeListener;
    private Equalizer mEqualizer;
    /**
     * Counts previews started since the last clear; it goes above zero on the first playSingleSong
     * and back to zero when the preview stops or completes, which is how onCompletion tells a
     * preview from a list track.
     */
    private int nSinglePlayCnt = 0;
    private boolean mPlayingSingle;
    /**
     * Offset in milliseconds of the main track when the first preview of a run began; onPrepared
     * seeks back to it.
     */
    private int mPrevPosition;
    /**
     * True only between onPrepared and the next stopPlay or moveTo... reset; pauseSong uses it to
     * choose between toggling and loading the track again.
     */
    private boolean mIsPrepared;
    /**
     * Set by playSong and cleared by pauseSong and stopPlay; it decides whether the list resumes
     * once a preview is over.
     */
    private boolean misPlayingBefore;
    /**
     * One-shot flag read and cleared by onPrepared.
     */
    private boolean mSeekToPrev;
    /**
     * Depth of the playSong and moveToNextSongForNonMusicFile recursion over unreadable files,
     * kept below mSongs.size().
     */
    private int nNoFileCnt = 0;

    /**
     * Effects player built by initEffectsPlayer; either looping one clip or chaining random clips
     * through replayEffAsmr.
     */
    private MediaPlayer mPlayer_asmr;
    /**
     * Separate player for trying an effect out, so testing never touches mPlayer_asmr.
     */
    private MediaPlayer mPlayer_asmrTest;
    private int mStatusEffects = 0;
    /**
     * Gate for playAsmrEff; set by setEffectList and setEffectPlay.
     */
    private boolean mPlayEffects = false;
    /**
     * Indexes into C.IDX_MP3_NAME_EFFECTS, filled only when setEffectList gets
     * C.IDX_STATUS_EFFECT_ASMR.
     */
    private List<Integer> mList_Asmr;

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void setTrackChangeListener(TrackChangeListener listener) {
        mTrackChangeListener = listener;
    }

    /**
     * Length in milliseconds of the track mPlayer holds, so it is only meaningful after
     * preparation.
     */
    public int getMusicTotDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Returns the list index of the current song, not a time offset.
     */
    public int getCurrentPosition() {
        return mSongPosition;
    }

    /**
     * A paused track also reports 0, because only a playing player is asked for its offset.
     */
    public int getMusicPlaySeekPos() {

        return (isPlaying()) ? mPlayer.getCurrentPosition() : 0;
    }

    public String getCurrentSongName() {
        return mSongName;
    }

    public interface TrackChangeListener {
        void onTrackChanged(int songPosition, String songName, Bitmap albumArt);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Ser","MyService onCreate");
        // -1 marks that no song is chosen yet; playSong starts from index 0 in that case.
        mSongPosition = -1;
        mPlayer = new MediaPlayer();

        mRandom = new Random();
        mPhoneStateListener = new PhoneCallStateListener(this);

        mList_Asmr = new ArrayList<Integer>();

        // The test player exists from the start so isPlayTestEffects, setTestEffectsVolume and
        // stopTestEffects always have an instance before the first playTestEffects.
        mPlayer_asmrTest = MediaPlayer.create(getApplicationContext(), C.IDX_MP3_NAME_EFFECTS[C.IDX_EFFECT_MP3_TRAIN]);
        mPlayer_asmrTest.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer_asmrTest.setLooping(true);

        initMusicPlayer();
    }

    /**
     * Clearing mIsPaused here means a new list never reports a paused state left from the old one.
     */
    public void setSongsList(List<Song> songs) {
        this.mSongs = songs;
        mIsPaused = false;
    }

    /**
     * Picks a clip index from mList_Asmr: an empty list gives 0, a one-item list [3] gives 3, and
     * a list [2, 5, 7] gives the item at a random index from 0 to 2.
     */
    private int getRandomAsmr(){

        int i = 0;

        if( mList_Asmr.size() < 2 ) {

            if( mList_Asmr.size() > 0 ) {
                i = mList_Asmr.get(0);
            }
        } else {

            Random r = new Random();
            int nResult = r.nextInt(mList_Asmr.size());
            i = mList_Asmr.get(nResult);
        }

        return i;
    }

    /**
     * Builds mPlayer_asmr from the status stored by GarroNoApp; for the random branch, mList_Asmr
     * should already be filled by setEffectList, or the player is left without a source.
     */
    public void initEffectsPlayer(){

        mStatusEffects = GarroNoApp.getEffectStatus();

        if( mStatusEffects != C.IDX_STATUS_EFFECT_NONE ) {

            // This status loops a single fixed clip; for a stored effect volume of 50 the player
            // volume becomes 50 / 100.0 = 0.5 on both channels.
            if( mStatusEffects == C.IDX_STATUS_EFFECT_LP ) {

                mPlayer_asmr = MediaPlayer.create(getApplicationContext(), C.IDX_MP3_NAME_EFFECTS[C.IDX_EFFECT_MP3_LP]);
                mPlayer_asmr.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mPlayer_asmr.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer_asmr.setLooping(true);

                float eff_vol = (float) GarroNoApp.getEff_Volume() / 100.0f;
                mPlayer_asmr.setVolume(eff_vol,eff_vol);

            } else { // random

                // Only the first random clip is created here; it does not loop, and the completion
                // listener below hands over to replayEffAsmr for the next one.
                if( mList_Asmr.size() > 0 ) {

                    int nRandIdx = getRandomAsmr();

                    Log.d(TAG_MY_NAME, "mPlayer_asmr.setOnCompletionListener call !! 1111 nRandIdx + " + nRandIdx);
                    mPlayer_asmr = MediaPlayer.create(getApplicationContext(), C.IDX_MP3_NAME_EFFECTS[nRandIdx]);
                } else {
                    // With an empty list a blank player is kept so that stopAsmrEff and endAsmrEff
                    // still have an instance to call.
                    mPlayer_asmr = new MediaPlayer();
                }

                mPlayer_asmr.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mPlayer_asmr.setAudioStreamType(AudioManager.STREAM_MUSIC);

                float eff_vol = (float) GarroNoApp.getEff_Volume() / 100.0f;
                mPlayer_asmr.setVolume(eff_vol,eff_vol);

                mPlayer_asmr.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        replayEffAsmr();
                    }
                });
            }
        } else { // off play

            // Effects off still leaves a player object, for the same reason: the pause, stop and
            // volume methods call it unconditionally.
            mPlayer_asmr = new MediaPlayer();
            mPlayer_asmr.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer_asmr.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Each clip plays once on a new player at the stored effect volume; the finished one is
     * released. The completion listener is set again on that new instance, so random clips keep
     * following one another.
     */
    private void replayEffAsmr(){

        int nRandIdx = getRandomAsmr();

        // The finished clip's player is released before the reference is replaced, so each
        // completed clip frees its native resources.
        mPlayer_asmr.release();
        mPlayer_asmr = MediaPlayer.create(getApplicationContext(), C.IDX_MP3_NAME_EFFECTS[nRandIdx]);
        mPlayer_asmr.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer_asmr.setAudioStreamType(AudioManager.STREAM_MUSIC);
        float eff_vol = (float) GarroNoApp.getEff_Volume() / 100.0f;
        mPlayer_asmr.setVolume(eff_vol,eff_vol);
        mPlayer_asmr.start();

        mPlayer_asmr.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                replayEffAsmr();
            }
        });

        Log.d(TAG_MY_NAME, "mPlayer_asmr.setOnCompletionListener call !! 22222 nRandIdx + " + nRandIdx);
    }

    /**
     * Wires mPlayer to this service's prepared, completion and error callbacks, binds an Equalizer
     * to the player's audio session, and registers for call state changes.
     */
    public void initMusicPlayer() {

        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // These three listeners are what drive the playback cycle: prepareAsync leads to
        // onPrepared, the end of a track to onCompletion, and an error to onError.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);

        //initialize equalizer
        mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());

        // If the telephony service is absent, calls are simply not watched and music keeps playing
        // through them.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public Equalizer getEqualizer() {
        return mEqualizer;
    }

    /**
     * Only records the index; nothing plays until playSong or pauseSong is called.
     */
    public void setSong(int songIndex) {
        mSongPosition = songIndex;
        mIsPaused = false;
    }

    public void setSongPosition(int nPos) {
        mSongPosition = nPos;
    }

    public void deleteSinglePlayCount() {

        nSinglePlayCnt = 0;
    }

    public int getSinglePlayCount() {

        return nSinglePlayCnt;
    }

    /**
     * Plays one song outside the list, stopping the list track and the effects first.
     */
    public void playSingleSong(final Song s) {

        if (mPlayer.isPlaying()) {

            // Only the first preview of a run saves the offset, so a chain of previews still
            // returns to where the main track was.
            if( nSinglePlayCnt == 0 ) {

                mPrevPosition = mPlayer.getCurrentPosition();
            }

            mPlayer.stop();
            Log.d("MusicService","stopAsmrEff call 6666666");
            stopAsmrEff();
        }

        mPlayingSingle =  true;
        // The reset runs at once while loading waits 200 ms on a Handler; new Handler() binds to
        // the calling thread's Looper, so this must be called from a thread that has one.
        mPlayer.reset();

        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                long currSong = s.getId();

                Uri trackUri = ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        currSong);

                boolean bFileExist = true;
                try {
                    //set the data source

                    try {

                        // The id is read back from the last URI segment: an id of 42 gives
                        // ".../42" and 42, an id of -5 gives "-5" and takes the file search path;
                        // an id beyond the int range makes parseInt throw, which the outer catch
                        // turns into no playback.
                        String[] data = trackUri.toString().split("/");
                        String trackNum = data[data.length - 1];
                        int nTrackNum = 0;

                        if( !trackNum.isEmpty() ) {
                            nTrackNum =  Integer.parseInt(trackNum);
                        }

                        Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ nTrackNum: " + nTrackNum );

                        // A negative id cannot be a MediaStore row, so the song is located by
                        // searching external storage through DataMan instead.
                        if( nTrackNum < 0 ) {

                            DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), s);
                            String strFilePath = DataMan.getInstance().getSearchMusicPath();
                            Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ is Song path: " + strFilePath);
                            mPlayer.setDataSource(strFilePath);

                        } else {

                            // A URI whose file is gone also falls back to the storage search.
                            boolean bExist = DataMan.getInstance().isMusicExist(trackUri);
                            Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ trackUri exist : " + bExist);

                            if( bExist ) {

                                mPlayer.setDataSource(getApplicationContext(), trackUri);
                            }  else {

                                DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), s);
                                String strFilePath = DataMan.getInstance().getSearchMusicPath();
                                Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ is Song path: " + strFilePath);
                                mPlayer.setDataSource(strFilePath);
                            }
                        }

                    } catch (IOException e) {

                        Log.d(TAG_MY_NAME,"$$$$$$$$ IOException e msg : " + e.getMessage());
                        // When the source cannot be set prepareAsync is not called, so the player
                        // stays reset and silent.
                        bFileExist = false;
                    }
                }
                catch(Exception e){

                    Log.e("MUSIC SERVICE", "Error setting data source", e);
                    bFileExist = false;
                }

                // Preparation is asynchronous; playback begins in onPrepared, not here.
                if( bFileExist ) {

                    mPlayer.prepareAsync();
                }

            }
        }, 200);

        // Incremented at once, before the delayed load runs, so onCompletion and
        // getSinglePlayCount see the preview straight away.
        nSinglePlayCnt++;
    }

    /**
     * Does nothing unless a preview is active; it pauses the preview, clears the preview count and
     * effects, and resumes the list only if it was playing before.
     */
    public void stopPlayingSingleSong(){

        if( mPlayingSingle ) {

            mPlayer.pause();
            mPlayingSingle =  false;
            deleteSinglePlayCount();

            Log.d("MusicService","stopAsmrEff call 777777");
            stopAsmrEff();

            if( misPlayingBefore ) {

                // onPrepared seeks back to the saved position once the track is prepared.
                mSeekToPrev = true;
                playSong();
            }
        }
    }

    public MediaPlayer getAsmrPlayer(){

        return mPlayer_asmr;
    }

    /**
     * Starts the effects player only while effects are enabled, so onPrepared and pauseSong can
     * call it unconditionally.
     */
    public void playAsmrEff(){

        if( mPlayEffects ) {

            Log.d("MusicService","playAsmrEff call !!");
            mPlayer_asmr.start();
        }
    }

    /**
     * Pauses rather than stops, so playAsmrEff can start the same clip again without preparing it.
     */
    public void stopAsmrEff(){

        Log.d("MusicService","stopAsmrEff call !!");

        if( mPlayer_asmr.isPlaying() ){

            mPlayer_asmr.pause();
        }
    }

    /**
     * Stops effects for good; onUnbind calls it before releasing the player.
     */
    public void endAsmrEff(){

        Log.d("MusicService","endAsmrEff call !!");
        mPlayer_asmr.stop();
    }

    /**
     * Records the effect mode and the clip list; the player itself is built by initEffectsPlayer.
     * A status matching no case leaves mPlayEffects and the list as they were.
     */
    public void setEffectList( int nStatus, List<Integer> listEffects){

        mStatusEffects = nStatus;

        switch( mStatusEffects ){

            case C.IDX_STATUS_EFFECT_NONE:

                mPlayEffects = false; // turn off

                mList_Asmr.clear();

                break;

            // This mode plays one fixed clip, so no list is kept.
            case C.IDX_STATUS_EFFECT_LP:

                mPlayEffects = true; // On
                mList_Asmr.clear();

                break;

            // The given list is copied item by item, so later changes to the caller's list do not
            // reach mList_Asmr.
            case C.IDX_STATUS_EFFECT_ASMR:

                mPlayEffects = true; // On

                // set select list
                mList_Asmr.clear();

                for( int i=0; i<listEffects.size();i++){

                    mList_Asmr.add(listEffects.get(i));
                }

                break;
        }
    }

    /**
     * Replaces the test player with a looping one for the given clip; the old instance is released
     * first.
     */
    public void playTestEffects(int nEffectIdx){

        mPlayer_asmrTest.release();

        mPlayer_asmrTest = MediaPlayer.create(getApplicationContext(), C.IDX_MP3_NAME_EFFECTS[nEffectIdx]);
        mPlayer_asmrTest.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer_asmrTest.setLooping(true);

        try {

            mPlayer_asmrTest.start();
        } catch (Exception e) {

            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    /**
     * Returns false after stopTestEffects, since reset puts the player back to idle.
     */
    public boolean isPlayTestEffects(){

        return  mPlayer_asmrTest.isPlaying();
    }

    public void stopTestEffects(){

        mPlayer_asmrTest.reset();
    }

    public void setEffectPlay(boolean bPlay){

        mPlayEffects = bPlay;
    }

    public boolean isPlayEffects(){

        return mPlayEffects;
    }

    public void setTestEffectsVolume(float fVol){

        Log.d(TAG_MY_NAME, "~~~~~~~~~ setTestEffectsVolume fVol : " + fVol);

        mPlayer_asmrTest.setVolume(fVol,fVol);
    }

    public void setEffectsVolume(float fVol){

        Log.d(TAG_MY_NAME, "~~~~~~~~~ setEffectsVolume fVol : " + fVol);

        mPlayer_asmr.setVolume(fVol,fVol);
    }

    public void setMusicVolume(float fVol){

        Log.d(TAG_MY_NAME, "~~~~~~~~~ setMusicVolume fVol : " + fVol);

        mPlayer.setVolume(fVol,fVol);
    }

    /**
     * Puts all three players back to full volume on both channels.
     */
    public void setDefaultPlayerVolume(){

        mPlayer.setVolume(1.0f,1.0f);
        mPlayer_asmr.setVolume(1.0f,1.0f);
        mPlayer_asmrTest.setVolume(1.0f,1.0f);
    }

    public boolean isSinglePlaying() {
        return mPlayingSingle;
    }

    /**
     * Loads and prepares the song at mSongPosition; every list track and every resume after a
     * preview passes through here.
     */
    public void playSong() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback
        int result = am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Without audio focus it returns before reset, so whatever mPlayer was doing carries on
        // unchanged.
        if( result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            return;
        }


        // Reset is needed because setDataSource is only valid on an idle player, and mPlayer may
        // hold the previous track.
        mPlayer.reset();

        if ( mSongs != null ) {

            boolean bFileExist = true;

            // Marked before preparation, so a preview started while this track loads will still
            // resume the list afterwards.
            misPlayingBefore = true;

            if (mSongPosition == -1) {
                mSongPosition = 0;
            }

            Song playSong = mSongs.get(mSongPosition);

            long currSong = playSong.getId();

            mSongName = playSong.getTitle();

            Uri trackUri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currSong);

            // The listener hears about the new track before its source is resolved, with no album
            // art.
            if (mTrackChangeListener != null) {

                mTrackChangeListener.onTrackChanged(mSongPosition, mSongName, null);
            }

            try {
                //set the data source
                Log.d(TAG_MY_NAME,"$$$$$$$$ play song trackUri : " + trackUri);

                try {

                    // Same source choice as in playSingleSong: negative ids and missing MediaStore
                    // files go through the storage search, the rest load from the content URI.
                    String[] data = trackUri.toString().split("/");
                    String trackNum = data[data.length - 1];
                    int nTrackNum = 0;

                    if( !trackNum.isEmpty() ) {
                        nTrackNum =  Integer.parseInt(trackNum);
                    }

                    Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ nTrackNum: " + nTrackNum );

                    if( nTrackNum < 0 ) {

                        DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), playSong);
                        String strFilePath = DataMan.getInstance().getSearchMusicPath();
                        Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ is Song path: " + strFilePath );
                        mPlayer.setDataSource(strFilePath);

                    } else {

                        boolean bExist = DataMan.getInstance().isMusicExist(trackUri);
                        Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ trackUri exist : " + bExist);

                        if( bExist ) {

                            mPlayer.setDataSource(getApplicationContext(), trackUri);
                        }  else {

                            DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), playSong);
                            String strFilePath = DataMan.getInstance().getSearchMusicPath();
                            Log.d(TAG_MY_NAME,"$$$$$$$$$$$$ is Song path: " + strFilePath );
                            mPlayer.setDataSource(strFilePath);
                        }
                    }
                } catch (IOException e) {

                    Log.d(TAG_MY_NAME,"$$$$$$$$ IOException e msg : " + e.getMessage());
                    bFileExist = false;
                }
            }
            catch(Exception e){

                Log.e("MUSIC SERVICE", "Error setting data source", e);
                bFileExist = false;
            }

            // The count check stops the skip-and-retry cycle after one round of the list: with 3
            // songs, at most 3 nested skips happen before the player is left silent.
            if( bFileExist ) {
                mPlayer.prepareAsync();
            } else if( nNoFileCnt < mSongs.size() ) {

                // An unreadable file moves on to the next playable song, which calls playSong
                // again; once a whole round of the list is unreadable the player stays silent.
                nNoFileCnt++;
                moveToNextSongForNonMusicFile();
                nNoFileCnt--;
            }

        } else {

            // With no list there is nothing to load, so the player is simply stopped.
            mPlayer.stop();
            Log.d("MusicService","stopAsmrEff call 1111111");
        }
    }

    /**
     * Only a permanent focus loss stops playback; transient losses and focus gains are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {

            switch( focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS:

                    Log.d("MusicServices", "OnAudioFocusChangeListener AUDIOFOCUS_LOSS call !!");
                    stopPlay();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Toggles between pause and play when the track is prepared; otherwise it loads the current
     * song through playSong, which starts playback once prepared.
     */
    public void pauseSong() {

        if( mIsPrepared ) {

            if( mPlayer.isPlaying() ) {

                mPlayer.pause();
                mIsPaused = true;
                misPlayingBefore = false;

                Log.d("MusicService","stopAsmrEff call 2222222");

                // Effects are paused with the music so they never play over silence.
                if( mPlayer_asmr.isPlaying() ){

                    stopAsmrEff();
                }

            } else {

                // Resuming music also resumes effects, but only if they are enabled.
                mPlayer.start();
                mIsPaused = false;
                Log.d("MusicService","pauseSong call 111111");
                playAsmrEff();
            }

        } else {

            playSong();
        }
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Flips repeat and returns the new value; onCompletion reads it to replay the same index.
     */
    public boolean repeat() {
        isRepeat = !isRepeat;
        return isRepeat;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Ser","MyService onBind");
        return mMusicBind;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e("Ser","MyService onRebind");
    }

    @Override
    public void onDestroy() {
        mPlayer_asmrTest.release();
        mEqualizer.release();
        super.onDestroy();
        Log.e("Ser","MyService onDestroy");
    }

    /**
     * Releases the music and effects players and stops watching calls; returning true makes the
     * system call onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        mPlayer.stop();
        mPlayer.release();

        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        Log.e("Ser","MyService onUnbind");

        Log.d("MusicService","stopAsmrEff call 3333333");
        endAsmrEff();
        mPlayer_asmr.release();
        return true;
    }

    /**
     * Stops both music and effects; a later pauseSong reloads through playSong instead of calling
     * start on a stopped player.
     */
    public void stopPlay(){

        mPlayer.stop();
        // A stopped player must be prepared again, so the next pauseSong goes through playSong.
        mIsPrepared = false;
        misPlayingBefore = false;

        Log.d("MusicService","stopAsmrEff call 444444");
        stopAsmrEff();
    }

    /**
     * Hands bound clients the running service instance, so they call its methods directly.
     */
    public class MusicBinder extends Binder {

        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Flips shuffle and returns the new value; the moveTo... methods read it to choose the next
     * index.
     */
    public boolean setShuffle() {

        isShuffle = !isShuffle;
        return isShuffle;
    }

    /**
     * Used by playSong when a file cannot be read: picks the next index like moveToNextSong, but
     * also stops on a song the storage search can find, and always calls playSong.
     */
    public void moveToNextSongForNonMusicFile() {

        if (mSongs != null) {

            // Each skip loop looks at the other songs once at most, so it ends when none is found.
            int nLeft = mSongs.size() - 1;

            if (isShuffle) {
                // Draws indexes until one differs from the current one; if mSongPosition is -1,
                // the first draw already ends the loop.
                int newSong = mSongPosition;

                while (newSong == mSongPosition) {
                    newSong = mRandom.nextInt(mSongs.size());
                    // a single song has no other one to pick
                    if (mSongs.size() < 2) {
                        break;
                    }
                }

                mSongPosition = newSong;

                Song next_song = mSongs.get(mSongPosition);

                boolean isExternalFile = false;

                // A non-empty search path means the file can be played from storage even when
                // isExist reports it missing.
                DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), next_song);
                String strExterFilePath =  DataMan.getInstance().getSearchMusicPath();

                if (!strExterFilePath.isEmpty()) {

                    isExternalFile = true;
                }

                // Walks forward with wrap-around while the song is marked missing and no storage
                // file was found; with 4 songs it looks at no more than 3 others.
                while( (next_song.isExist() == C.MUSIC_EXIST_FALSE) && !isExternalFile && nLeft-- > 0 ) {

                    // next position
                    mSongPosition++;
                    mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
                    Log.d("MusicService", " mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);

                    Log.d("MusicService","~~~~~~~~~ isShuffle selected non music !!");
                    next_song = mSongs.get(mSongPosition);

                    DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), next_song);

                    if (!DataMan.getInstance().getSearchMusicPath().isEmpty()) {

                        isExternalFile = true;
                    }
                }

            } else {
                // Wraps to the start: with 4 songs, index 3 becomes 4 and then 0.
                mSongPosition++;
                Log.d("MusicService","11111 mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);
                mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
                Log.d("MusicService","2222 mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);

                Song next_song = mSongs.get(mSongPosition);

                boolean isExternalFile = false;

                DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), next_song);
                String strExterFilePath =  DataMan.getInstance().getSearchMusicPath();

                if (!strExterFilePath.isEmpty()) {

                    isExternalFile = true;
                }

                while( (next_song.isExist() == C.MUSIC_EXIST_FALSE) && !isExternalFile && nLeft-- > 0 ) {

                    mSongPosition++;
                    Log.d("MusicService", " mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);

                    mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
                    next_song = mSongs.get(mSongPosition);

                    DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), next_song);

                    if (!DataMan.getInstance().getSearchMusicPath().isEmpty()) {

                        isExternalFile = true;
                    }
                }

                mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
            }

            // Played regardless of the current state, unlike moveToNextSong; a failure here can
            // start another skip, counted by nNoFileCnt.
            playSong();

        } else {

            mPlayer.stop();
            Log.d("MusicService","stopAsmrEff call 555555");
        }

        // The listener is told the final index after playSong, including after any nested skips.
        if (mTrackChangeListener != null && mSongs != null) {
            Song playSong = mSongs.get(mSongPosition);
            mTrackChangeListener.onTrackChanged(mSongPosition, playSong.getTitle(), null);
        }
    }

    /**
     * Moves to the next playable index, in random or list order, skipping songs whose isExist
     * equals C.MUSIC_EXIST_FALSE; it plays at once only if music is playing.
     */
    public void moveToNextSong() {

        if (mSongs != null) {

            // Each skip loop looks at the other songs once at most, so it ends when none exists.
            int nLeft = mSongs.size() - 1;

            if (isShuffle) {
                int newSong = mSongPosition;

                while (newSong == mSongPosition) {
                    newSong = mRandom.nextInt(mSongs.size());
                    // a single song has no other one to pick
                    if (mSongs.size() < 2) {
                        break;
                    }
                }

                mSongPosition = newSong;

                Song next_song = mSongs.get(mSongPosition);

                // With 4 songs and all marked missing, nLeft goes 3, 2, 1 and the loop ends on its
                // fourth test, having checked each other song once.
                while( next_song.isExist() == C.MUSIC_EXIST_FALSE && nLeft-- > 0 ) {

                    // next position
                    mSongPosition++;
                    mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
                    Log.d("MusicService", " mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);

                    Log.d("MusicService","~~~~~~~~~ isShuffle selected non music !!");
                    next_song = mSongs.get(mSongPosition);
                }

            } else {
                // Non-shuffle order: with 5 songs, index 4 goes to 5 and wraps to 0, then missing
                // songs are skipped forward.
                mSongPosition++;
                Log.d("MusicService","11111 mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);
                mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
                Log.d("MusicService","2222 mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);

                Song next_song = mSongs.get(mSongPosition);

                while( next_song.isExist() == C.MUSIC_EXIST_FALSE && nLeft-- > 0 ) {

                    mSongPosition++;
                    Log.d("MusicService", " mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);

                    mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
                    next_song = mSongs.get(mSongPosition);
                }

                mSongPosition = (mSongs.size() > mSongPosition) ? mSongPosition : 0;
            }

            // A paused or stopped player is only reset, so the new track waits for pauseSong to
            // load it.
            if(isPlaying()){

                Log.d(TAG_MY_NAME,"moveToNextSong isPlaying true mSongPosition : " + mSongPosition);
                playSong();
            } else {

                Log.d(TAG_MY_NAME,"moveToNextSong isPlaying none mSongPosition : " + mSongPosition);
                // Clearing mIsPrepared makes the next pauseSong go through playSong instead of
                // starting a reset player.
                mPlayer.reset();
                mIsPrepared = false;
            }

        } else {

            mPlayer.stop();
            Log.d("MusicService","stopAsmrEff call 555555");
        }
        if (mTrackChangeListener != null && mSongs != null) {
            Song playSong = mSongs.get(mSongPosition);
            mTrackChangeListener.onTrackChanged(mSongPosition, playSong.getTitle(), null);
        }
    }

    /**
     * Steps back with wrap-around, skipping missing songs; assumes mSongs is set, since it is used
     * without a null check.
     */
    public void moveToPreviousSong() {

        mSongPosition--;
        // From index 0 with 5 songs, -1 wraps to 4.
        mSongPosition = (mSongPosition >= 0) ? mSongPosition : mSongs.size()-1;

        boolean bExistFalse = false;
        // Each skip loop looks at the other songs once at most, so it ends when none exists.
        int nLeft = mSongs.size() - 1;

        Song prev_song = mSongs.get(mSongPosition);

        // Skips songs marked missing, moving backwards; bExistFalse records that at least one was
        // skipped.
        while( prev_song.isExist() == C.MUSIC_EXIST_FALSE && nLeft-- > 0 ) {

            mSongPosition--;
            mSongPosition = (mSongPosition >= 0) ? mSongPosition : mSongs.size()-1;

            Log.d("MusicService", " mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);
            prev_song = mSongs.get(mSongPosition);

            bExistFalse = true;
        }

        // Only after a skip is the landing song checked against MediaStore, walking further back
        // while its URI has no file.
        if( bExistFalse ){

            Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    prev_song.getId());

            if( !DataMan.getInstance().isMusicExist(trackUri) ) {

                Uri trackUriNext = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        prev_song.getId());

                nLeft = mSongs.size() - 1;
                while( !DataMan.getInstance().isMusicExist(trackUriNext) && nLeft-- > 0 ) {

                    mSongPosition--;
                    mSongPosition = (mSongPosition >= 0) ? mSongPosition : mSongs.size()-1;
                    Log.d("MusicService", " mSongs.size() : " + mSongs.size() + " / mSongPosition : " + mSongPosition);
                    prev_song = mSongs.get(mSongPosition);
                    trackUriNext = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            prev_song.getId());
                }
            }
        }

        // Same rule as moveToNextSong: play at once only if music is playing, otherwise reset and
        // wait for pauseSong.
        if (isPlaying()) {

            playSong();
        } else {

            mPlayer.reset();
            mIsPrepared = false;
        }

        if (mTrackChangeListener != null) {
            Song playSong = mSongs.get(mSongPosition);
            mTrackChangeListener.onTrackChanged(mSongPosition, playSong.getTitle(), null);
        }
    }

    /**
     * Ends of previews and of list tracks both arrive here, told apart by nSinglePlayCnt.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // After a preview the list resumes only if it was playing before; the seek happens in
        // onPrepared.
        if (nSinglePlayCnt > 0) {

            // The preview has ended, as in stopPlayingSingleSong.
            mPlayingSingle = false;
            deleteSinglePlayCount();

            if( misPlayingBefore ){

                // onPrepared seeks back to the saved position once the track is prepared.
                mSeekToPrev = true;
                playSong();
            }

        } else {

            // Repeat replays the same index; otherwise the next index is chosen and then loaded.
            if (isRepeat) {
                playSong();
            } else {

                // After completion isPlaying is false, so moveToNextSong only resets, and the
                // playSong call below starts the new track.
                moveToNextSong();
                playSong();
            }
        }
    }

    /**
     * Seeking only while playing; a seek on a paused track is ignored.
     */
    public void moveSongSeek(int nProgress) {

        if (mPlayer.isPlaying()) {
            mPlayer.seekTo(nProgress);
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which leads it to call
     * onCompletion, so the list moves on.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Called after prepareAsync finishes. Marks the player as prepared, goes back to the main
     * track's saved position after a preview, and starts effects only if they are enabled.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        if( mSeekToPrev ) {
            mSeekToPrev = false;
            mp.seekTo(mPrevPosition);
        }
        //start playback
        mp.start();
        mIsPrepared = true;
        Log.d("MusicService","onPrepared call 111111");
        playAsmrEff();
    }

    /**
     * Holds the service only through a WeakReference; once the service is gone, call changes do
     * nothing.
     */
    private static class PhoneCallStateListener extends PhoneStateListener {

        private WeakReference<MusicService> mWeakRef;
        /**
         * True only between a pause caused by ringing and the next idle state.
         */
        private boolean mPausedForCall;

        private PhoneCallStateListener(MusicService service) {
            mWeakRef = new WeakReference<MusicService>(service);
        }

        /**
         * Callback invoked when device call state changes.
         * @param state call state
         * @param incomingNumber incoming call phone number
         *
         * @see TelephonyManager#CALL_STATE_IDLE
         * @see TelephonyManager#CALL_STATE_OFFHOOK
         * @see TelephonyManager#CALL_STATE_RINGING
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            MusicService service = mWeakRef.get();

            if( service != null ) {

                // Only RINGING and IDLE are handled, and pauseSong toggles. A playing track is
                // paused when a call rings and started again when the line goes idle; music that
                // was not playing stays as it was. OFFHOOK changes nothing.
                if( (state == TelephonyManager.CALL_STATE_RINGING && service.isPlaying())
                        || (state == TelephonyManager.CALL_STATE_IDLE && mPausedForCall) ) {

                    // Ringing stores true and idle stores false, so the second idle of a call
                    // never toggles again.
                    mPausedForCall = state == TelephonyManager.CALL_STATE_RINGING;
                    service.pauseSong();
                }
            }

            // The base callback runs after the service is handled, whether or not the service
            // still exists.
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
