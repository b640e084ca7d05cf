/*
 * Keeps the app-wide state in statics. onCreate opens the preferences and the database, seeds the
 * star count, loads every purchase flag into the IsBuy fields, then starts and binds MusicService.
 * Screens call the static playback, effect and volume methods, which pass the call to the service
 * only while sMusicService is set by the connection. Before binding or after a disconnect they do
 * nothing or return a neutral value. The current tape and track listener are kept here so the
 * connection can hand them to a service that binds late. Volumes follow a set-then-save order: the
 * setters only hold a value, and the save methods write it to the preferences.
 */
package com.garrono.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import com.garrono.application.inappbilling.IabHelper;
import com.garrono.application.inappbilling.Purchase;
import com.garrono.database.DataBase;
import com.garrono.database.DataBaseHelper;
import com.garrono.models.EqualizerItem;
import com.garrono.models.Tape;
import com.garrono.utils.C;
import com.garrono.utils.Consts;
import com.garrono.utils.DataMan;
import com.garrono.utils.MusicService;
import com.garrono.utils.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: opens the database and the preferences, loads the purchase state, binds the
 * music service and forwards the screens' calls to it. Every forward is safe before the service is
 * bound.
 */
public class GarroNoApp extends Application {

    /**
     * Set once in onCreate and read by every purchase and point method, so none of them may run
     * before the Application has been created.
     */
    public static DataBaseHelper mDataBase;
    public static SharedPreferenceManager sPref;
    public static IabHelper mHelper;

    // Purchase state, loaded from the buy history by callBuyHistoryDatabase
    public static boolean IsBuyRedTape, IsBuySilverTape, IsBuyBlueTape, IsBuyPinkTape,
            IsBuyIndiepinkTape, IsBuyLightyellowTape, IsBuyMintTape, IsBuyPurpleTape;
    public static boolean IsStarBuyRedTape, IsStarBuySilverTape, IsStarBuyBlueTape, IsStarBuyPinkTape,
            IsStarBuyIndiepinkTape, IsStarBuyLightyellowTape, IsStarBuyMintTape, IsStarBuyPurpleTape;
    public static boolean IsBuyAllSkins, IsBuyAllSkins2;
    public static boolean IsBuyInnerTape01, IsBuyInnerTape02, IsBuyInnerTape03, IsBuyInnerTape04,
            IsBuyInnerTape05, IsBuyInnerTape06, IsBuyInnerTape07, IsBuyInnerTape08, IsBuyInnerTape09,
            IsBuyInnerTape10, IsBuyInnerTape11, IsBuyInnerTape12, IsBuyInnerTape13, IsBuyInnerTape14,
            IsBuyInnerTape15, IsBuyInnerTape16, IsBuyInnerTape17;
    public static boolean IsBuyCoin_11000, IsBuyCoin_23500, IsBuyCoin_60000;
    public static boolean IsBuyRemoveAds;
    public static boolean IsBuyTwoTapes, IsBuyFiveTapes, IsBuyUnlimitedTapes;
    /**
     * Number of tapes allowed: 3 unless the buy history has a "tapes_count" row, which
     * callBuyHistoryDatabase parses into this field.
     */
    public static int TapeLimitNumber = 3;

    /**
     * Read once in onCreate; setPlayerSkinId and setCheckedSkinId write only the preferences, so
     * these copies keep their launch values unless assigned directly.
     */
    public static int PlayerSkinId;
    public static int CheckedSkinId;

    private static Typeface sTapeFont;
    private static Typeface sSongFont;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; every method that uses
     * the service checks it first.
     */
    private static MusicService sMusicService;
    /**
     * Kept so a tape chosen before the service binds still reaches it in onServiceConnected.
     */
    private static Tape sCurrentTape;
    private static MusicService.TrackChangeListener sTrackListener;
    private static boolean sActiveNativeAd = true;
    /**
     * Pending volumes from 0 to 100, held by the set methods until a save method writes them;
     * initEffectsPlayer resets both to the saved values.
     */
    private static int sEffVolume = 100;
    private static int sMusicVolume = 100;

    private final ServiceConnection mMusicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MusicService.MusicBinder, so the service's onBind must return
            // that type or this throws ClassCastException.
            sMusicService = ((MusicService.MusicBinder) service).getService();
            // Replays state set before binding: the tape's songs, then the track listener (which
            // may still be null).
            if (sCurrentTape != null) {
                sMusicService.setSongsList(sCurrentTape.getSongList());
            }
            sMusicService.setTrackChangeListener(sTrackListener);
            int status = sPref.getEffectStatus();
            // The list of chosen sounds is rebuilt from the preferences only for the ASMR status;
            // any other status passes null.
            setEffectList(status, status == C.IDX_STATUS_EFFECT_ASMR ? savedEffectList() : null);
            sMusicService.initEffectsPlayer();
            // The saved volume from 0 to 100 is scaled to the service's 0 to 1 range, e.g. 80
            // gives 0.8.
            sMusicService.setMusicVolume(sPref.getMusic_Volume() / 100f);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect every forwarding method becomes a no-op until the service binds
            // again.
            sMusicService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        sPref = new SharedPreferenceManager(this);
        // A new random id is stored only when the saved id equals "none", so later launches keep
        // the same id.
        if ("none".equals(sPref.getUserUUID())) {
            sPref.setUserUUID(UUID.randomUUID().toString());
        }

        // The same DataBase instance creates the tables and later seeds the defaults.
        mDataBase = new DataBaseHelper(new DataBase(this));
        // The star count row is created only when it is missing, so an existing count is never
        // reset.
        if (mDataBase.getStarCount() == null) {
            mDataBase.initStarCount();
        }
        // Must follow the database setup above, since it reads the buy history.
        callBuyHistoryDatabase();
        mHelper = new IabHelper();

        PlayerSkinId = sPref.getPlayerSkinId();
        CheckedSkinId = sPref.getCheckedSkinId();
        sEffVolume = sPref.getEff_Volume();
        sMusicVolume = sPref.getMusic_Volume();

        // Starting and binding the same Intent keeps the service running after this binding ends;
        // BIND_AUTO_CREATE creates it if the start has not yet done so.
        Intent intent = new Intent(this, MusicService.class);
        startService(intent);
        bindService(intent, mMusicConnection, Context.BIND_AUTO_CREATE);
    }

    //
    // Purchases and points
    //

    private static boolean isBuy(String item) {
        // Only the exact value "Y" counts as bought; null from a missing row, or any other value,
        // gives false.
        return "Y".equals(mDataBase.getBuyHistory(item));
    }

    /**
     * Can be called again after the buy history changes: each run overwrites every flag from the
     * database and ends by recomputing the native ad status.
     */
    public static void callBuyHistoryDatabase() {
        IsBuyRedTape = isBuy(Consts.BUY_SKIN_RED_TAPE);
        IsBuySilverTape = isBuy(Consts.BUY_SKIN_SILVER_TAPE);
        IsBuyBlueTape = isBuy(Consts.BUY_SKIN_BLUE_TAPE);
        IsBuyPinkTape = isBuy(Consts.BUY_SKIN_PINK_TAPE);
        IsBuyIndiepinkTape = isBuy(Consts.BUY_SKIN_INDIEPINK_TAPE);
        IsBuyLightyellowTape = isBuy(Consts.BUY_SKIN_LIGHTYELLOW_TAPE);
        IsBuyMintTape = isBuy(Consts.BUY_SKIN_MINT_TAPE);
        IsBuyPurpleTape = isBuy(Consts.BUY_SKIN_PURPLE_TAPE);
        // The star history writes the same columns, so a star unlock reads back as owned too.
        IsStarBuyRedTape = IsBuyRedTape;
        IsStarBuySilverTape = IsBuySilverTape;
        IsStarBuyBlueTape = IsBuyBlueTape;
        IsStarBuyPinkTape = IsBuyPinkTape;
        IsStarBuyIndiepinkTape = IsBuyIndiepinkTape;
        IsStarBuyLightyellowTape = IsBuyLightyellowTape;
        IsStarBuyMintTape = IsBuyMintTape;
        IsStarBuyPurpleTape = IsBuyPurpleTape;
        // PACKAGE1 feeds IsBuyAllSkins2 and PACKAGE2 feeds IsBuyAllSkins, crosswise, so match
        // these flags by constant and not by name.
        IsBuyAllSkins2 = isBuy(Consts.BUY_SKIN_PACKAGE1_TAPE);
        IsBuyAllSkins = isBuy(Consts.BUY_SKIN_PACKAGE2_TAPE);

        IsBuyInnerTape01 = isBuy(Consts.BUY_SKIN_INNER_TAPE_01);
        IsBuyInnerTape02 = isBuy(Consts.BUY_SKIN_INNER_TAPE_02);
        IsBuyInnerTape03 = isBuy(Consts.BUY_SKIN_INNER_TAPE_03);
        IsBuyInnerTape04 = isBuy(Consts.BUY_SKIN_INNER_TAPE_04);
        IsBuyInnerTape05 = isBuy(Consts.BUY_SKIN_INNER_TAPE_05);
        IsBuyInnerTape06 = isBuy(Consts.BUY_SKIN_INNER_TAPE_06);
        IsBuyInnerTape07 = isBuy(Consts.BUY_SKIN_INNER_TAPE_07);
        IsBuyInnerTape08 = isBuy(Consts.BUY_SKIN_INNER_TAPE_08);
        IsBuyInnerTape09 = isBuy(Consts.BUY_SKIN_INNER_TAPE_09);
        IsBuyInnerTape10 = isBuy(Consts.BUY_SKIN_INNER_TAPE_10);
        IsBuyInnerTape11 = isBuy(Consts.BUY_SKIN_INNER_TAPE_11);
        IsBuyInnerTape12 = isBuy(Consts.BUY_SKIN_INNER_TAPE_12);
        IsBuyInnerTape13 = isBuy(Consts.BUY_SKIN_INNER_TAPE_13);
        IsBuyInnerTape14 = isBuy(Consts.BUY_SKIN_INNER_TAPE_14);
        IsBuyInnerTape15 = isBuy(Consts.BUY_SKIN_INNER_TAPE_15);
        IsBuyInnerTape16 = isBuy(Consts.BUY_SKIN_INNER_TAPE_16);
        IsBuyInnerTape17 = isBuy(Consts.BUY_SKIN_INNER_TAPE_17);

        IsBuyCoin_11000 = isBuy(Consts.BUY_COIN_11000);
        IsBuyCoin_23500 = isBuy(Consts.BUY_COIN_23500);
        IsBuyCoin_60000 = isBuy(Consts.BUY_COIN_60000);
        IsBuyRemoveAds = isBuy(Consts.BUY_REMOVE_ADS);

        IsBuyTwoTapes = isBuy(Consts.BUY_TWO_TAPES);
        IsBuyFiveTapes = isBuy(Consts.BUY_FIVE_TAPES);
        IsBuyUnlimitedTapes = isBuy(Consts.BUY_UNLIMITED_TAPES);
        // "tapes_count" holds a plain number. A missing row gives 3, and a non-numeric value makes
        // parseInt throw NumberFormatException.
        String tapesCount = mDataBase.getBuyHistory("tapes_count");
        TapeLimitNumber = tapesCount == null ? 3 : Integer.parseInt(tapesCount);

        // Has to follow the IsBuyRemoveAds read above, or the ad status would use the previous
        // flag.
        setActiveNativeAdStatus();
    }

    public static int getUserPoint() {
        // The point count is stored as a string; null, for a missing row, reads as 0.
        String point = mDataBase.getPointCount();
        return point == null ? 0 : Integer.parseInt(point);
    }

    public static void addUserPoint(int point) {
        // Reads the current count and writes the sum, e.g. 120 plus 30 stores 150.
        mDataBase.updatePointCount(getUserPoint() + point);
    }

    public static void subUserPoint(int point) {
        // There is no lower bound: subtracting 50 from 30 stores -20. Callers that must not go
        // negative have to check getUserPoint first.
        mDataBase.updatePointCount(getUserPoint() - point);
    }

    /**
     * A purchase counts only when it comes back with the developer payload of its flow.
     */
    public static boolean verifyDeveloperPayload(Purchase purchase) {
        return purchase != null && purchase.getDeveloperPayload() != null;
    }

    public static void setLocalSaveCoin11000() {
        sPref.setLocalSaveCoin11000();
    }

    public static void setLocalSaveCoin23500() {
        sPref.setLocalSaveCoin23500();
    }

    public static void setLocalSaveCoin60000() {
        sPref.setLocalSaveCoin60000();
    }

    /**
     * Native ads show until ad removal is bought.
     */
    public static void setActiveNativeAdStatus() {
        sActiveNativeAd = !IsBuyRemoveAds;
    }

    public static boolean getActiveNativeAdStatus() {
        return sActiveNativeAd;
    }

    public static void setPlayerSkinId(int skinId) {
        sPref.setPlayerSkinId(skinId);
    }

    public static void setCheckedSkinId(int skinId) {
        sPref.setCheckedSkinId(skinId);
    }

    //
    // Fonts
    //

    public static Typeface getTapeFont(Context context) {
        // Loaded once from the app assets and cached for the process; later calls ignore the
        // context passed.
        if (sTapeFont == null) {
            sTapeFont = Typeface.createFromAsset(context.getAssets(), "ufonts.com_century-gothic-bold.ttf");
        }
        return sTapeFont;
    }

    public static Typeface getSongFont(Context context) {
        if (sSongFont == null) {
            sSongFont = Typeface.createFromAsset(context.getAssets(), "notosans_regular.ttf");
        }
        return sSongFont;
    }

    //
    // Playback
    //

    public static void setCurrentTape(Tape tape) {
        // The tape must not be null while the service is bound, since its song list is read. It is
        // stored first so that a later bind replays it.
        sCurrentTape = tape;
        if (sMusicService != null) {
            sMusicService.setSongsList(tape.getSongList());
        }
    }

    public static Tape getCurrentTape() {
        return sCurrentTape;
    }

    public static void setTrackListener(MusicService.TrackChangeListener listener) {
        // Stored as well as passed on, so onServiceConnected can attach the listener after a late
        // bind.
        sTrackListener = listener;
        if (sMusicService != null) {
            sMusicService.setTrackChangeListener(listener);
        }
    }

    public static void songPicked(int position) {
        // Selects the track at position, then starts it; before the service binds, the pick is
        // dropped rather than queued.
        if (sMusicService != null) {
            sMusicService.setSong(position);
            sMusicService.playSong();
        }
    }

    public static void setSongPosition(int position) {
        if (sMusicService != null) {
            sMusicService.setSongPosition(position);
        }
    }

    public static int getCurrentPosition() {
        // -1 signals that no service is bound.
        return sMusicService == null ? -1 : sMusicService.getCurrentPosition();
    }

    public static String getCurrentSongName() {
        return sMusicService == null ? null : sMusicService.getCurrentSongName();
    }

    public static boolean isPlaying() {
        // False both when nothing plays and when the service is not bound.
        return sMusicService != null && sMusicService.isPlaying();
    }

    public static boolean isPaused() {
        return sMusicService != null && sMusicService.isPaused();
    }

    /**
     * Pauses when playing, plays otherwise.
     */
    public static void pause() {
        if (sMusicService != null) {
            sMusicService.pauseSong();
        }
    }

    public static void next() {
        if (sMusicService != null) {
            sMusicService.moveToNextSong();
        }
    }

    public static void previous() {
        if (sMusicService != null) {
            sMusicService.moveToPreviousSong();
        }
    }

    public static void stopPlay() {
        if (sMusicService != null) {
            sMusicService.stopPlay();
        }
    }

    /**
     * Toggles shuffle and returns the new state.
     */
    public static boolean shuffle() {
        // Before binding it returns false without toggling anything.
        return sMusicService != null && sMusicService.setShuffle();
    }

    /**
     * Toggles repeat and returns the new state.
     */
    public static boolean repeat() {
        return sMusicService != null && sMusicService.repeat();
    }

    public static void moveSongSeek(int progress) {
        if (sMusicService != null) {
            sMusicService.moveSongSeek(progress);
        }
    }

    public static int getMusicPlaySeekPos() {
        // 0 when the service is not bound.
        return sMusicService == null ? 0 : sMusicService.getMusicPlaySeekPos();
    }

    public static void playSingleSong(com.garrono.models.Song song) {
        if (sMusicService != null) {
            sMusicService.playSingleSong(song);
        }
    }

    public static void stopSingle() {
        if (sMusicService != null) {
            sMusicService.stopPlayingSingleSong();
        }
    }

    public static Equalizer getEqualizer() {
        // Null before binding, so callers must check the result before using the equalizer.
        return sMusicService == null ? null : sMusicService.getEqualizer();
    }

    public static List<EqualizerItem> getEqualizerItemList() {
        // Presets come from the preferences and not from the service, so they are available before
        // binding.
        return sPref.getEqualizerItemList();
    }

    public static void setEqualizerItemList(List<EqualizerItem> list) {
        sPref.setEqualizerItemList(list);
    }

    public static EqualizerItem getEqualizerItem() {
        return sPref.getEqualizerItem();
    }

    public static void setEqualizerItem(EqualizerItem item) {
        sPref.setEqualizerItem(item);
    }

    public static void setAppExitFlag(boolean exit) {
        // The exit flag lives in the DataMan singleton, not in this class.
        DataMan.getInstance().setAppExitFlag(exit);
    }

    //
    // Sound effects
    //

    public static int getEffectStatus() {
        return sPref.getEffectStatus();
    }

    public static void saveEffectStatus(int status) {
        sPref.setEffectStatus(status);
    }

    public static String getEffectsMusic() {
        return sPref.getEffectsMusic();
    }

    public static void saveEffectsMusic(String effects) {
        sPref.setEffectsMusic(effects);
    }

    /**
     * The saved effect volume, 0 to 100.
     */
    public static int getEff_Volume() {
        return sPref.getEff_Volume();
    }

    /**
     * Holds an effect volume until saveEff_Volume keeps it.
     */
    public static void setEff_Volume(int volume) {
        sEffVolume = volume;
    }

    public static void saveEff_Volume() {
        // Writes the pending value only; unlike saveMusicVolume it does not pass it to the
        // service.
        sPref.setEff_Volume(sEffVolume);
    }

    public static int getMusic_Volume() {
        return sPref.getMusic_Volume();
    }

    public static void setMusic_Volume(int volume) {
        // Only held here; the service receives it in saveMusicVolume.
        sMusicVolume = volume;
    }

    public static void saveMusicVolume() {
        sPref.setMusic_Volume(sMusicVolume);
        if (sMusicService != null) {
            // Scaled from 0 to 100 down to 0 to 1, e.g. 50 gives 0.5.
            sMusicService.setMusicVolume(sMusicVolume / 100f);
        }
    }

    /**
     * volume is 0 to 100; the service takes 0 to 1.
     */
    public static void setTestEffectsVolume(int volume) {
        if (sMusicService != null) {
            sMusicService.setTestEffectsVolume(volume / 100f);
        }
    }

    public static void playTestEffect(int index) {
        if (sMusicService != null) {
            sMusicService.playTestEffects(index);
        }
    }

    public static void stopTestEffect() {
        if (sMusicService != null) {
            sMusicService.stopTestEffects();
        }
    }

    /**
     * The saved sounds as ASMRSettingActivity saves them: "eff_1,3" gives [1, 3].
     */
    private static List<Integer> savedEffectList() {
        List<Integer> list = new ArrayList<>();
        // Only the part after the first "_" is read. "eff" with no "_" gives an empty list, and an
        // empty entry such as the middle of "eff_1,,3" makes parseInt throw NumberFormatException.
        String[] parts = sPref.getEffectsMusic().split("_");
        if (parts.length > 1) {
            for (String n : parts[1].split(",")) {
                list.add(Integer.parseInt(n));
            }
        }
        return list;
    }

    /**
     * Effects play only while the player's effects switch is on.
     */
    public static void setEffectList(int status, List<Integer> effects) {
        // With no service bound the list is dropped; onServiceConnected rebuilds it from the
        // preferences later.
        if (sMusicService != null) {
            sMusicService.setEffectList(status, effects);
            // Turning play off after handing over the list keeps effects silent while the switch
            // is off, whatever the status.
            if (!isPlayerEffOption()) {
                sMusicService.setEffectPlay(false);
            }
        }
    }

    /**
     * Also drops the volumes set but not saved.
     */
    public static void initEffectsPlayer() {
        sEffVolume = sPref.getEff_Volume();
        sMusicVolume = sPref.getMusic_Volume();
        if (sMusicService != null) {
            sMusicService.initEffectsPlayer();
        }
    }

    public static void setMusicServiceEffectPlay(boolean play) {
        if (sMusicService != null) {
            sMusicService.setEffectPlay(play);
        }
    }

    public static void playEffect() {
        if (sMusicService != null) {
            sMusicService.playAsmrEff();
        }
    }

    public static void pauseEffect() {
        if (sMusicService != null) {
            sMusicService.stopAsmrEff();
        }
    }

    public static boolean isPlayerEffOption() {
        return sPref.isPlayerEffOption();
    }

    public static void setPlayerEffOption(boolean on) {
        sPref.setPlayerEffOption(on);
    }
}
