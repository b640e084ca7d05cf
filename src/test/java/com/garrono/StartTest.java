/*
 * Checks the app's start and its top-level screens under Robolectric. Every test begins from
 * Phone.start with two songs added to a temporary Music folder. It then either runs Start.launch
 * or builds a single screen with setup and taps its views. Assertions read started intents from
 * activity shadows, and shared state from GarroNoApp's database and preferences.
 */
package com.garrono;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garrono.application.GarroNoApp;
import com.garrono.ui.activities.ASMRSettingActivity;
import com.garrono.ui.activities.AlbumListActivity;
import com.garrono.ui.activities.InAppStoreActivity;
import com.garrono.ui.activities.InfoActivity;
import com.garrono.ui.activities.IntroActivity;
import com.garrono.ui.activities.MenuActivity;
import com.garrono.ui.activities.MusicTagListActivity;
import com.garrono.ui.activities.Player.PlayerActivity;
import com.garrono.ui.activities.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The rule makes a fresh folder for each test, so songs never carry over from one test to the
     * next on disk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File mMusic;

    @Before
    public void setUp() throws Exception {
        // Runs before the songs are added, in the same order Start.start uses.
        Phone.start();
        mMusic = folder.newFolder("Music");
        // Two songs with distinct ids, so a launch is expected to find exactly two.
        Phone.addSong(mMusic, 11, "Alpha", "Ann", "2020", "Pop", 65000);
        Phone.addSong(mMusic, 12, "Bravo", "Bob", "2021", "Rock", 120000);
    }

    @Test
    public void startReachesMenuWithPlayerOnTop() throws Exception {
        // Storage is granted, so the splash finishes and the screens it requested follow it in
        // launch's order.
        List<Activity> screens = Start.launch(true);

        assertTrue(screens.get(0) instanceof SplashActivity);
        assertTrue(screens.get(0).isFinishing());
        assertTrue(screens.get(1) instanceof MenuActivity);
        assertTrue(screens.get(2) instanceof PlayerActivity);
        // The player was started with the launch extra set to true.
        assertTrue(screens.get(2).getIntent().getBooleanExtra("launch", false));
        assertEquals(2, GarroNoApp.mDataBase.getSongsList().size());
        // Both counts are read from the database after the launch, not from the folder.
        assertEquals(2, GarroNoApp.mDataBase.getTapesList().size());
    }

    @Test
    public void secondStartKeepsSongsAndAddsANewOneOnce() throws Exception {
        Start.launch(true);
        // Added between launches, so only the second and third launches can find it.
        Phone.addSong(mMusic, 13, "Charlie", "Cid", "2022", "Jazz", 30000);

        Start.launch(true);
        // A repeated launch must not store the third song again: 3 songs, and the tape count stays
        // at 2.
        Start.launch(true);

        assertEquals(3, GarroNoApp.mDataBase.getSongsList().size());
        assertEquals(2, GarroNoApp.mDataBase.getTapesList().size());
    }

    @Test
    public void refusedStorageClosesTheSplash() throws Exception {
        // Storage refused: launch confirms the dialog that follows, and the splash closes with no
        // other screen opened.
        List<Activity> screens = Start.launch(false);

        assertEquals(1, screens.size());
        assertTrue(screens.get(0).isFinishing());
        // Nothing is stored when storage was refused.
        assertTrue(GarroNoApp.mDataBase.getSongsList().isEmpty());
    }

    @Test
    public void menuOpensItsScreensAndAsksBeforeLeaving() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // buttons[i] must open screens[i], so the two arrays are kept in matching order.
        int[] buttons = {R.id.grouping_on_tape, R.id.tag_to_music, R.id.buy_skin_and_tape, R.id.btn_asmr};
        Class<?>[] screens = {AlbumListActivity.class, MusicTagListActivity.class,
                InAppStoreActivity.class, ASMRSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each check takes the intent off the shadow, so the next button's intent is read
            // fresh.
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The info menu item is expected to open the player screen.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Back alone does not finish the menu; it shows a dialog, and the menu finishes only after
        // its positive button is pressed and the looper runs.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void infoShowsTheVersion() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("Ver. 3.0.1", ((TextView) info.findViewById(R.id.version)).getText().toString());
        info.findViewById(R.id.manual).performClick();
        assertEquals("https://media.example/guide",
                shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void introKeepsItsBoxAndStartsTheMenu() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The box toggles, so two taps leave the intro setting where it began.
        intro.findViewById(R.id.dont_show_page).performClick();
        assertFalse(GarroNoApp.sPref.isShowIntro());
        intro.findViewById(R.id.dont_show_page).performClick();
        assertTrue(GarroNoApp.sPref.isShowIntro());

        // Starting the app from the intro opens the menu and finishes the intro.
        intro.findViewById(R.id.start_app).performClick();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
