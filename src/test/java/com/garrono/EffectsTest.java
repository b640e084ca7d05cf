/*
 * Robolectric tests of the effect settings screen (ASMRSettingActivity) and of the effect player
 * in MusicService. Each test opens the screen, changes switches, checkboxes and seek bars, and
 * leaves by Done, Back or Home. It then checks what GarroNoApp saved and what the service's effect
 * player holds. The saved state is an effect status (1 for LP, 2 for ASMR, 0 when nothing is on),
 * an effects string such as "eff_lp" or "eff_1,3", and effect and music volumes from 0 to 100. The
 * helpers idle the main looper so that posted work has run before anything is asserted.
 */
package com.garrono;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.ASMRSettingActivity;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;
import com.garrono.utils.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs pending main-looper work so that each test starts from a settled state.
        idle();
    }

    @Test
    public void lpTurnedOnSavedAndPlayedWithMusic() throws Exception {
        // Status is set to 0 first so that the LP switch starts unchecked.
        GarroNoApp.saveEffectStatus(0);
        ASMRSettingActivity a = open();
        assertFalse(check(a, R.id.switch_lp).isChecked());
        // Turning LP on starts a test playback on the service before anything is saved.
        check(a, R.id.switch_lp).performClick();
        assertTrue(svc().isPlayTestEffects());
        // The bar sets the balance. At 50 both volumes are 100. Below 50 the effect volume is
        // twice the progress, so 20 gives 40 with music at 100. Above 50 music drops the same way,
        // so 80 gives music 40 with the effect at 100.
        seek(a, R.id.seekbar_lp).setProgress(20);
        done(a);

        assertEquals(1, GarroNoApp.getEffectStatus());
        assertEquals("eff_lp", GarroNoApp.getEffectsMusic());
        assertEquals(40, GarroNoApp.getEff_Volume());
        assertEquals(100, GarroNoApp.getMusic_Volume());
        // Done stops the test playback.
        assertFalse(svc().isPlayTestEffects());
        MediaPlayer eff = svc().getAsmrPlayer();
        // LP uses the first entry of C.IDX_MP3_NAME_EFFECTS, and the player's left volume is the
        // effect volume divided by 100, here 0.4.
        assertEquals(C.IDX_MP3_NAME_EFFECTS[0], shadowOf(eff).getSourceResId());
        assertEquals(0.4f, shadowOf(eff).getLeftVolume(), 0.001f);
        // The effect player stays paused until music plays and only starts with it.
        assertFalse(eff.isPlaying());
        playMusic();
        assertTrue(eff.isPlaying());
    }

    @Test
    public void asmrTwoSoundsSavedAndReloaded() throws Exception {
        GarroNoApp.saveEffectStatus(0);
        ASMRSettingActivity a = open();
        // ASMR is turned on and sounds 1 and 3 are checked. They are saved as "eff_1,3", numbered
        // from 1 in checkbox order.
        check(a, R.id.switch_asmr).performClick();
        check(a, R.id.checkbox_asmr_1).performClick();
        check(a, R.id.checkbox_asmr_3).performClick();
        // Play button 3 previews its sound on the service and is marked as selected.
        a.findViewById(R.id.btn_play_3).performClick();
        assertTrue(svc().isPlayTestEffects());
        assertTrue(a.findViewById(R.id.btn_play_3).isSelected());
        seek(a, R.id.seekbar_asmr).setProgress(80);
        done(a);

        assertEquals(2, GarroNoApp.getEffectStatus());
        assertEquals("eff_1,3", GarroNoApp.getEffectsMusic());
        assertEquals(100, GarroNoApp.getEff_Volume());
        assertEquals(40, GarroNoApp.getMusic_Volume());
        // The player holds one of the two chosen sounds, so either source passes.
        int source = shadowOf(svc().getAsmrPlayer()).getSourceResId();
        assertTrue(source == R.raw.eff_asmr_rain || source == R.raw.eff_asmr_forest);

        // Reopening reloads the saved state: ASMR on, LP off, boxes at indexes 0 and 2 checked,
        // and the bar at 80.
        a = open();
        assertTrue(check(a, R.id.switch_asmr).isChecked());
        assertFalse(check(a, R.id.switch_lp).isChecked());
        int[] boxes = {R.id.checkbox_asmr_1, R.id.checkbox_asmr_2, R.id.checkbox_asmr_3,
                R.id.checkbox_asmr_4, R.id.checkbox_asmr_5, R.id.checkbox_asmr_6};
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 0 || i == 2, check(a, boxes[i]).isChecked());
        }
        assertEquals(80, seek(a, R.id.seekbar_asmr).getProgress());
    }

    @Test
    public void asmrWithNoSoundDoneWhilePlayingSavesNone() throws Exception {
        // Music plays first, so Done with ASMR on but no box checked must save status 0 and also
        // stop the effect player.
        playMusic();
        ASMRSettingActivity a = open();
        check(a, R.id.switch_asmr).performClick();
        done(a);
        assertEquals(0, GarroNoApp.getEffectStatus());
        assertFalse(svc().getAsmrPlayer().isPlaying());
    }

    @Test
    public void backAndHomeKeepWhatWasSaved() {
        // First run: LP, both volumes 100.
        ASMRSettingActivity a = open();
        check(a, R.id.switch_asmr).performClick();
        check(a, R.id.checkbox_asmr_2).performClick();
        seek(a, R.id.seekbar_asmr).setProgress(10);
        // Back finishes without saving: status stays 1 and the effect volume stays 100, even
        // though ASMR, box 2 and bar 10 were set.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(1, GarroNoApp.getEffectStatus());
        assertEquals(100, GarroNoApp.getEff_Volume());

        a = open();
        assertTrue(check(a, R.id.switch_lp).isChecked());
        assertFalse(check(a, R.id.checkbox_asmr_2).isChecked());
        seek(a, R.id.seekbar_lp).setProgress(0);
        // Home also finishes and drops the LP bar change to 0.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());

        // Done with nothing moved saves what was saved, not what was dropped.
        a = open();
        // Bar 50 matches the saved 100/100 balance, so Done with nothing moved saves the same
        // values again.
        assertEquals(50, seek(a, R.id.seekbar_lp).getProgress());
        done(a);
        assertEquals(1, GarroNoApp.getEffectStatus());
        assertEquals(100, GarroNoApp.getEff_Volume());
        assertEquals(100, GarroNoApp.getMusic_Volume());
    }

    @Test
    public void balanceAtZeroFullAndEven() {
        // Each row gives a bar progress, then the expected effect volume and music volume: the two
        // ends and the middle.
        int[][] cases = {{0, 0, 100}, {100, 100, 0}, {50, 100, 100}};
        for (int[] c : cases) {
            ASMRSettingActivity a = open();
            seek(a, R.id.seekbar_lp).setProgress(c[0]);
            done(a);
            assertEquals(c[1], GarroNoApp.getEff_Volume());
            assertEquals(c[2], GarroNoApp.getMusic_Volume());
            // The player's left volume must follow the saved effect volume as a fraction, for
            // example 0 gives 0.0 and 100 gives 1.0.
            assertEquals(c[1] / 100f, shadowOf(svc().getAsmrPlayer()).getLeftVolume(), 0.001f);
        }
    }

    @Test
    public void savedListReachesTheServiceOnBindAndFollowsPlayerSwitch() {
        // The state is written straight into GarroNoApp, without the screen, and bindAgain hands
        // it to the service.
        GarroNoApp.saveEffectStatus(2);
        GarroNoApp.saveEffectsMusic("eff_2,6");
        // The volume is set and then saved in a separate call.
        GarroNoApp.setEff_Volume(30);
        GarroNoApp.saveEff_Volume();
        bindAgain();
        assertTrue(svc().isPlayEffects());
        int source = shadowOf(svc().getAsmrPlayer()).getSourceResId();
        assertTrue(source == R.raw.eff_asmr_bird || source == R.raw.eff_asmr_train);
        assertEquals(0.3f, shadowOf(svc().getAsmrPlayer()).getLeftVolume(), 0.001f);

        // A clip that ends is let go, and the next one plays at the same volume.
        MediaPlayer first = svc().getAsmrPlayer();
        // The looper is idled for 600001 ms after the start. The test expects the first player to
        // have reached END by then and a new player to be playing at the same 0.3 volume.
        first.start();
        shadowOf(Looper.getMainLooper()).idleFor(600001, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(svc().getAsmrPlayer().isPlaying());
        assertEquals(0.3f, shadowOf(svc().getAsmrPlayer()).getLeftVolume(), 0.001f);

        // With the player's effects switch off, neither a bind nor Done turns effects on.
        GarroNoApp.setPlayerEffOption(false);
        bindAgain();
        assertFalse(svc().isPlayEffects());
        done(open());
        assertFalse(svc().isPlayEffects());
    }

    /**
     * The service instance comes from PhoneApp.sService.
     */
    private static MusicService svc() {
        return PhoneApp.sService;
    }

    /**
     * Builds and sets up a fresh screen, then idles so that its posted setup has run.
     */
    private static ASMRSettingActivity open() {
        ASMRSettingActivity a = Robolectric.buildActivity(ASMRSettingActivity.class).setup().get();
        idle();
        return a;
    }

    private static void done(Activity a) {
        // Done is fired through the toolbar menu. performIdentifierAction returns true only when
        // the item was found and handled, and the screen must then be finishing.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0));
        assertTrue(a.isFinishing());
    }

    private static CompoundButton check(Activity a, int id) {
        return (CompoundButton) a.findViewById(id);
    }

    private static SeekBar seek(Activity a, int id) {
        return (SeekBar) a.findViewById(id);
    }

    private static void bindAgain() {
        // Replays onServiceConnected on the application's first bound connection, using a new
        // binder from onBind(null), as if the service had just connected.
        ServiceConnection conn = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        conn.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                svc().onBind(null));
    }

    /** Plays one song of the phone's through the service, as the player does. */
    private void playMusic() throws Exception {
        // Sets up a phone with song 11, gives the service a one-song list with that id, sets
        // DataMan's current activity and picks index 0. It then idles and requires playback to be
        // running.
        Phone.start();
        Phone.addSong(folder.newFolder("Music"), 11, "Alpha", "Ann", "2020", "Pop", 65000);
        DataMan.getInstance().setCurActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Song song = new Song();
        song.setId(11);
        svc().setSongsList(Arrays.asList(song));
        GarroNoApp.songPicked(0);
        idle();
        assertTrue(GarroNoApp.isPlaying());
    }

    private static void idle() {
        // Runs only the main-looper tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
