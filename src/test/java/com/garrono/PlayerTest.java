/*
 * Robolectric tests for the player screens and MusicService. Before each test three songs sit in a
 * temporary Music folder (ids 11 to 13: Alpha 65 s, Bravo 120 s, Charlie 90 s), a scan has run,
 * and the shared service from PhoneApp has an equalizer with a -1500 to 1500 mB range. Helpers
 * open PlayerActivity or EqualizerActivity and move the main looper's clock after each click or
 * tap so that posted and delayed work runs; tests then check the service, GarroNoApp's static
 * state and views. After every test the default time zone is put back and any open player is taken
 * down.
 */
package com.garrono;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.ManualActivity;
import com.garrono.ui.activities.Player.EqualizerActivity;
import com.garrono.ui.activities.Player.PlayerActivity;
import com.garrono.ui.activities.Player.SongInfoActivity;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.ui.adapters.SongPlayerAdapter3;
import com.garrono.utils.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by player() so tearDown can close the player; it stays null in tests that never open
     * one.
     */
    private ActivityController<PlayerActivity> mPlayer;
    private MusicService mService;
    private Equalizer mEq;
    /**
     * Path of Bravo's file, which some tests delete to give that song a missing file.
     */
    private String mBravo;
    /**
     * Read when the test object is built, so tearDown can undo a test's time zone change.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Phone.start();
        File music = folder.newFolder("Music");
        Phone.addSong(music, 11, "Alpha", "Ann", "2020", "Pop", 65000);
        mBravo = Phone.addSong(music, 12, "Bravo", "Bob", "2021", "Rock", 120000);
        Phone.addSong(music, 13, "Charlie", "Ann", "2019", "Jazz", 90000);
        // A bare activity is enough as the scan's context; the scan runs to its end here so every
        // test starts from the same loaded songs.
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
        // The service PhoneApp built when the application started; it is read after the scan so
        // that the same instance is used throughout the test.
        mService = PhoneApp.sService;
        mEq = mService.getEqualizer();
        // The phone's equalizer spans -15 dB to +15 dB.
        ReflectionHelpers.callInstanceMethod(mEq, "setParameter",
                ClassParameter.from(int[].class, new int[]{Equalizer.PARAM_LEVEL_RANGE}),
                ClassParameter.from(short[].class, new short[]{-1500, 1500}));
        // Marking the manual as seen lets player() open without starting ManualActivity; the
        // first-run test sets it back to false.
        manualSeen(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        if (mPlayer != null) {
            // Pause, stop and destroy take the player through its whole end so that nothing of it
            // is still running in the next test.
            mPlayer.pause().stop().destroy();
        }
    }

    private void manualSeen(boolean seen) {
        // commit writes at once, so the activity opened next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("manual_intro", seen).commit();
    }

    private PlayerActivity player() {
        // setup() runs the activity through create, start, resume and visible; the 100 ms idle
        // then lets the work those steps posted run.
        mPlayer = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(mApp, PlayerActivity.class).putExtra("launch", true)).setup();
        idle(100);
        return mPlayer.get();
    }

    private static void idle(long ms) {
        // idleFor moves the looper's clock on as well as running tasks, so delayed posts such as
        // song-end events fire; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.items_list);
    }

    private static void tap(Activity a, int row) {
        // With a null view, performItemClick calls the list's item listener with row as both the
        // position and the id.
        list(a).performItemClick(null, row, row);
        idle(100);
    }

    private static boolean checked(Activity a, int row) {
        // Reads the Song behind the row rather than the row's view, so it also holds for rows that
        // are not laid out.
        return ((Song) list(a).getItemAtPosition(row)).isChecked();
    }

    @Test
    public void rowPlaysAndControlsMoveAlongTheTape() {
        PlayerActivity a = player();
        assertEquals(3, list(a).getCount());
        assertEquals("All my music", GarroNoApp.getCurrentTape().getName());

        tap(a, 0);
        assertTrue(mService.isPlaying());
        assertEquals("Alpha", GarroNoApp.getCurrentSongName());
        assertTrue(checked(a, 0));
        assertTrue(a.findViewById(R.id.btn_pause).isSelected());

        // getChildAt(0) is the first laid-out row; its seek bar's max is Alpha's length, 65000 ms.
        SeekBar bar = list(a).getChildAt(0).findViewById(R.id.seekbar_music);
        assertEquals(65000, bar.getMax());
        // The listener is called directly with fromUser true, as a drag would; the service's seek
        // position must then be 30000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idle(0);
        assertEquals(30000, mService.getMusicPlaySeekPos());

        // The pause button toggles: the first click pauses, the second plays the same song on.
        click(a, R.id.btn_pause);
        assertFalse(mService.isPlaying());
        click(a, R.id.btn_pause);
        assertTrue(mService.isPlaying());

        // Forward goes from Alpha to Bravo and moves the checked mark from row 0 to row 1; rewind
        // then goes back to Alpha.
        click(a, R.id.btn_forward);
        assertEquals("Bravo", GarroNoApp.getCurrentSongName());
        assertTrue(checked(a, 1));
        assertFalse(checked(a, 0));
        click(a, R.id.btn_rewind);
        assertEquals("Alpha", GarroNoApp.getCurrentSongName());
        assertTrue(checked(a, 0));
    }

    @Test
    public void shuffleAndRepeatToggleWithToast() {
        PlayerActivity a = player();
        click(a, R.id.btn_shuffle);
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_shuffle).isSelected());
        click(a, R.id.btn_shuffle);
        assertEquals("Shuffle off", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.btn_shuffle).isSelected());

        click(a, R.id.btn_repeat);
        assertEquals("Repeat on", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_repeat).isSelected());
    }

    @Test
    public void ejectShowsTapesAndATappedTapeIsLoaded() {
        PlayerActivity a = player();
        tap(a, 0);
        // Eject stops playback and swaps the song rows for two tape rows; row 1 is the tape loaded
        // next.
        click(a, R.id.btn_eject);
        assertFalse(mService.isPlaying());
        assertEquals(2, list(a).getCount());

        tap(a, 1);
        assertEquals("Awesome Mix Vol. 3", GarroNoApp.getCurrentTape().getName());
        // That tape holds one song, and its row is a Song again, so tapping it plays.
        assertEquals(1, list(a).getCount());
        assertTrue(list(a).getItemAtPosition(0) instanceof Song);
        tap(a, 0);
        assertTrue(mService.isPlaying());
    }

    @Test
    public void fullScreenCassetteAndBack() {
        PlayerActivity a = player();
        // Tilt with nothing tapped shows the cassette and starts Alpha; the 600 ms idle lets the
        // switch's delayed steps run before the views are checked.
        click(a, R.id.btn_tilt);
        idle(600);
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_main).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.list_layout).getVisibility());
        assertTrue(mService.isPlaying());
        assertEquals("Alpha", ((TextView) a.findViewById(R.id.song_name)).getText().toString());

        click(a, R.id.btn_player_tilt);
        idle(600);
        assertEquals(View.GONE, a.findViewById(R.id.player_main).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_layout).getVisibility());

        click(a, R.id.btn_tilt);
        // From full screen, Back first returns to the list; only a second Back, from the list,
        // finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(600);
        assertEquals(View.GONE, a.findViewById(R.id.player_main).getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void skinEffectsSwitchAndVolumeKeys() {
        // The skin id is set before the player is built, so the screen is laid out with it; skin 4
        // gives main_player_red.
        GarroNoApp.PlayerSkinId = 4;
        PlayerActivity a = player();
        assertEquals(R.drawable.main_player_red, shadowOf(
                a.findViewById(R.id.player_main_background).getBackground()).getCreatedFromResId());

        View effects = a.findViewById(R.id.btn_effects_on_off);
        assertTrue(effects.isSelected());
        // One click turns off three things together: the button's selected state, GarroNoApp's
        // option and the service's effects flag; the next click turns them all on.
        click(a, R.id.btn_effects_on_off);
        assertFalse(effects.isSelected());
        assertFalse(GarroNoApp.isPlayerEffOption());
        assertFalse(mService.isPlayEffects());
        click(a, R.id.btn_effects_on_off);
        assertTrue(GarroNoApp.isPlayerEffOption());
        assertTrue(mService.isPlayEffects());

        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // From volume 5 one volume-up press must give 6, and onKeyDown returning true shows the
        // activity took the key.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void firstRunShowsTheManualUntilItEnds() {
        // With manual_intro false, opening the player starts ManualActivity, whose intent the test
        // then builds the manual from.
        manualSeen(false);
        PlayerActivity a = player();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), intent.getComponent().getClassName());

        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, intent).setup().get();
        ViewPager pager = manual.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Three OKs go from page 0 to page 3, the last of 4, where skip is hidden and the fourth
        // intro text shows; one more OK finishes the manual and stores manual_intro as true.
        for (int i = 0; i < 3; i++) {
            click(manual, R.id.ok);
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, manual.findViewById(R.id.skip).getVisibility());
        assertEquals(mApp.getString(R.string.txt_intor_4),
                ((TextView) manual.findViewById(R.id.tv_intro)).getText().toString());
        click(manual, R.id.ok);
        assertTrue(manual.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("manual_intro", false));
    }

    private EqualizerActivity equalizer() {
        EqualizerActivity e = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idle(100);
        return e;
    }

    private static ViewGroup preset(EqualizerActivity e, int row) {
        // The preset list is the content layout's first child; rows are taken from its laid-out
        // children, so only rows on screen can be used.
        ListView list = (ListView) ((ViewGroup) e.findViewById(R.id.content_layout)).getChildAt(0);
        return (ViewGroup) list.getChildAt(row);
    }

    @Test
    public void equalizerPresetAppliedKeptAndRestored() {
        EqualizerActivity e = equalizer();
        assertEquals("Classical", ((TextView) preset(e, 1).findViewById(R.id.equalizer_name)).getText());
        assertFalse(mEq.getEnabled());

        // Choosing Classical enables the equalizer and sets band 0 to -1500 + 66 % of 3000 = 480
        // mB.
        preset(e, 1).findViewById(R.id.main_layout).performClick();
        idle(100);
        assertTrue(mEq.getEnabled());
        // classical_bands: 66 % of the span above the lowest level
        assertEquals(480, mEq.getBandLevel((short) 0));
        ((SeekBar) preset(e, 1).findViewById(R.id.seek_bar_container).findViewById(2)).setProgress(2000);
        // The seek bar with id 2 drives band 2; progress 2000 over the low end of -1500 gives 500
        // mB.
        assertEquals(500, mEq.getBandLevel((short) 2));
        // Done keeps the choice: the activity finishes and preset 1 stays checked in GarroNoApp's
        // list.
        shadowOf(e).clickMenuItem(R.id.action_done);
        assertTrue(e.isFinishing());
        assertTrue(GarroNoApp.getEqualizerItemList().get(1).isChecked());

        // The player reapplies the kept preset on open.
        mEq.setEnabled(false);
        // The equalizer is changed first, so the checks below show that opening the player sets it
        // back from the kept preset.
        mEq.setBandLevel((short) 2, (short) 0);
        PlayerActivity a = player();
        assertTrue(mEq.getEnabled());
        assertEquals(500, mEq.getBandLevel((short) 2));
        // It still sets up its banner, which full screen shows.
        click(a, R.id.btn_tilt);
        // setAdsShow is called directly while in full screen, and the ads background must then be
        // visible.
        a.setAdsShow(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ads_bg).getVisibility());

        // Home drops an unsaved choice and goes back to the kept preset.
        e = equalizer();
        // Row 2 sets band 0 to 600 mB, 2100 above the low end; the choice is not saved with done.
        preset(e, 2).findViewById(R.id.main_layout).performClick();
        idle(100);
        assertEquals(600, mEq.getBandLevel((short) 0));
        // Home without done brings band 0 back to the kept Classical 480 mB and leaves preset 1
        // checked.
        shadowOf(e).clickMenuItem(android.R.id.home);
        assertEquals(480, mEq.getBandLevel((short) 0));
        assertTrue(GarroNoApp.getEqualizerItemList().get(1).isChecked());
    }

    @Test
    public void songInfoShownInPopupAndScreen() {
        // A phone half an hour off whole hours from UTC: lengths stay as they are.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        PlayerActivity a = player();
        // The info button of row 0 starts SongInfoPopup; the test builds the popup from that
        // intent.
        list(a).getChildAt(0).findViewById(R.id.music_info).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SongInfoPopup.class.getName(), intent.getComponent().getClassName());

        SongInfoPopup popup = Robolectric.buildActivity(SongInfoPopup.class, intent).setup().get();
        assertEquals("Alpha", ((TextView) popup.findViewById(R.id.song_name)).getText().toString());
        assertEquals("Ann", ((TextView) popup.findViewById(R.id.song_artist)).getText().toString());
        // 65000 ms is 1 min 5 s; a length read as a clock time in this zone would be off by 5 h 30
        // min.
        assertEquals("01:05", ((TextView) popup.findViewById(R.id.song_length)).getText().toString());
        assertEquals("2020", ((TextView) popup.findViewById(R.id.song_year)).getText().toString());
        assertEquals("Pop", ((TextView) popup.findViewById(R.id.song_genre)).getText().toString());
        // With no artwork for Alpha, the image is img_music_info_null.
        assertEquals(R.drawable.img_music_info_null, shadowOf(
                ((ImageView) popup.findViewById(R.id.song_image)).getDrawable()).getCreatedFromResId());
        popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(popup.isFinishing());

        // SongInfoActivity is built straight from a Song extra, here Bravo from row 1, without
        // going through the popup.
        SongInfoActivity screen = Robolectric.buildActivity(SongInfoActivity.class,
                new Intent(mApp, SongInfoActivity.class).putExtra("Song", (Song) list(a).getItemAtPosition(1)))
                .setup().get();
        assertEquals("Bravo", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
        assertEquals("02:00", ((TextView) screen.findViewById(R.id.song_length)).getText().toString());
        assertEquals("2021", ((TextView) screen.findViewById(R.id.song_year)).getText().toString());
    }

    @Test
    public void songInfoScreenOpensForASongWhoseFileIsGone() {
        PlayerActivity a = player();
        assertTrue(new File(mBravo).delete());
        // The phone's retriever cannot open a song whose file is gone.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(mApp, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 12)), new IllegalArgumentException());
        SongInfoActivity screen = Robolectric.buildActivity(SongInfoActivity.class,
                new Intent(mApp, SongInfoActivity.class).putExtra("Song", (Song) list(a).getItemAtPosition(1)))
                .setup().get();
        assertEquals("Bravo", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsOfTheTape() {
        PlayerActivity a = player();
        // Charlie is the last row: forward wraps round to Alpha, and rewind from Alpha wraps back
        // to Charlie.
        tap(a, 2);
        click(a, R.id.btn_forward);
        assertEquals("Alpha", GarroNoApp.getCurrentSongName());
        assertTrue(mService.isPlaying());
        click(a, R.id.btn_rewind);
        assertEquals("Charlie", GarroNoApp.getCurrentSongName());
        assertTrue(checked(a, 2));
    }

    @Test
    public void endOfSongRepeatsOrMovesOn() {
        PlayerActivity a = player();
        tap(a, 0);
        click(a, R.id.btn_repeat);
        // 66 s passes Alpha's 65 s end; with repeat on, the same song, position 0, plays again.
        idle(66000);
        assertEquals(0, mService.getCurrentPosition());
        assertTrue(mService.isPlaying());

        click(a, R.id.btn_repeat);
        // With repeat off, the next 66 s pass Alpha's end again and playback moves on to Bravo,
        // position 1.
        idle(66000);
        assertEquals(1, mService.getCurrentPosition());
        assertTrue(mService.isPlaying());
        assertTrue(checked(a, 1));
    }

    @Test
    public void songWithMissingFileDoesNotPlay() {
        PlayerActivity a = player();
        // With Bravo's file deleted, tapping it plays nothing, leaves its row unchecked and the
        // service's position is -1.
        assertTrue(new File(mBravo).delete());
        tap(a, 1);
        assertFalse(mService.isPlaying());
        assertFalse(checked(a, 1));
        assertEquals(-1, mService.getCurrentPosition());
    }

    @Test
    public void durationTextIsMinutesAndSeconds() {
        SongPlayerAdapter3 adapter = new SongPlayerAdapter3(
                Robolectric.buildActivity(Activity.class).get(), new ArrayList<Song>());
        // The expected texts differ in padding: 65000 ms gives 1:05 with no leading zero, while
        // 5000 ms gives 00:05 and 600000 ms gives 10:00.
        assertEquals("1:05", adapter.convertDuration(65000));
        assertEquals("00:05", adapter.convertDuration(5000));
        assertEquals("10:00", adapter.convertDuration(600000));
    }

    @Test
    public void previewEndsAndTheTapeGoesOn() {
        PlayerActivity a = player();
        tap(a, 0);
        idle(10000);
        // After 10 s of Alpha, Charlie is played alone; its 90 s end falls within the next 91 s,
        // after which the tape goes on at position 0.
        mService.playSingleSong((Song) list(a).getItemAtPosition(2));
        idle(91000);
        assertEquals(0, mService.getCurrentPosition());
        assertTrue(mService.isPlaying());
        // Reaching Bravo shows Alpha went on from where it was left: 10 s, plus about 1 s after
        // the preview, plus 56 s passes its 65 s end, while a start from 0 would not.
        idle(56000);
        assertEquals(1, mService.getCurrentPosition());
        assertTrue(mService.isPlaying());
    }

    @Test
    public void playAfterFocusLossPlaysTheSameSongAgain() {
        PlayerActivity a = player();
        tap(a, 0);
        // The phone's player answers a call in a wrong state with an error, as a phone does.
        shadowOf(mService.getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // The listener of the last focus request is called directly with a lasting loss, which
        // stops playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(mService.isPlaying());
        // After the loss, pauseSong starts Alpha, position 0, again instead of ending in the
        // player's error state.
        mService.pauseSong();
        idle(100);
        assertTrue(mService.isPlaying());
        assertEquals(0, mService.getCurrentPosition());
    }

    @Test
    public void callPausesOnlyPlayingMusicAndResumesIt() {
        PlayerActivity a = player();
        TelephonyManager phone = (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
        tap(a, 0);
        // pauseSong toggles; here it pauses, so the ring finds nothing playing and the return to
        // idle must not resume it.
        mService.pauseSong();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(mService.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(mService.isPlaying());

        // This toggles back to playing, so this time the ring pauses the music and idle resumes
        // it.
        mService.pauseSong();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(mService.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(mService.isPlaying());
    }

    @Test
    public void songWhoseSourceFailsIsSkipped() {
        // The failure is registered for Bravo's uri, id 12, before the player opens; tapping row 1
        // then skips on to Charlie, position 2.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mApp, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 12)), new SecurityException("not allowed"));
        PlayerActivity a = player();
        tap(a, 1);
        assertEquals(2, mService.getCurrentPosition());
        assertTrue(mService.isPlaying());
        // With every song's file gone, the skip goes round the tape once and stops.
        for (File song : new File(folder.getRoot(), "Music").listFiles()) {
            assertTrue(song.delete());
        }
        // 91 s covers Charlie's 90 s end; with every file gone, playback stops after the round.
        idle(91000);
        assertFalse(mService.isPlaying());
    }

    @Test
    public void nextAndPreviousEndWhenNoSongOfTheTapeExists() throws Exception {
        player();
        mService.setTrackChangeListener(null);
        for (Song song : GarroNoApp.getCurrentTape().getSongList()) {
            // setExist(0) marks each song of the current tape as absent without touching its file.
            song.setExist(0);
        }
        // On a thread of its own, so that an endless skip fails the test instead of hanging it.
        FutureTask<Integer> moves = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() {
                mService.moveToNextSong();
                mService.moveToPreviousSong();
                return mService.getCurrentPosition();
            }
        });
        Thread thread = new Thread(moves);
        // As a daemon the thread does not keep the test JVM running if the moves never return.
        thread.setDaemon(true);
        thread.start();
        // get waits at most 10 s and otherwise throws TimeoutException; the position after both
        // moves must be 2.
        assertEquals(2, (int) moves.get(10, TimeUnit.SECONDS));
    }
}
