/*
 * Drives the tape list screen under Robolectric: setUp seeds the phone's songs and two dated
 * tapes, and each test opens AlbumListActivity, clicks its views and toolbar menu, and checks the
 * toolbar title, the pager pages, the song list and the rows in GarroNoApp.mDataBase. Screens the
 * list starts for a result are not run by themselves, so a test takes the started intent, builds
 * that activity from it, acts on it and hands its result back through answer(). Main-looper work
 * is run with idle() and background tasks are awaited with waitTask(). Every test reads and writes
 * the one static GarroNoApp.mDataBase, so seeding must come before open() and database checks
 * after the work is done.
 */
package com.garrono;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBase;
import com.garrono.database.DataBaseHelper;
import com.garrono.models.Song;
import com.garrono.models.Tape;
import com.garrono.ui.activities.AlbumListActivity;
import com.garrono.ui.activities.AlbumMakeActivity;
import com.garrono.ui.activities.AlbumSkinActivity;
import com.garrono.ui.activities.AlbumTitleEditPopup;
import com.garrono.ui.activities.InAppStoreActivity;
import com.garrono.ui.activities.MusicAddActivity;
import com.garrono.ui.activities.TextPopup;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.crosswall.lib.coverflow.core.PagerContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes the Bitmap created, filled and compressed in the export test a real image
 * written to a real PNG file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TapeListTest {

    /**
     * Gives each test a fresh folder for the song files phone() creates; JUnit removes it after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Storage starts mounted; exportThatCannotBeWrittenSaysSo later unmounts it to make the
        // export fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Four phone songs with ids 11 to 14, all scanned before any tape screen opens.
        phone("Alpha", "Bravo", "Charlie", "Delta");
        // The two default tapes, a year apart: "Awesome Mix Vol. 3" is the newer.
        dated(0, "2020-01-01 10:00:00");
        dated(1, "2021-01-01 10:00:00");
    }

    @Test
    public void tapesNewestFirstSongsFollowTheCurrentTape() {
        AlbumListActivity a = open();
        assertEquals("2 tapes", title(a));
        // Page 0 must be the tape dated 2021 and page 1 the one dated 2020. newest(i) reads
        // getTapesList2, the newest-first order the pager is expected to follow, while dated()
        // indexes getTapesList.
        assertEquals("Awesome Mix Vol. 3", page(a, 0));
        assertEquals("All my music", page(a, 1));
        // Titles are joined into one string, so the songs must match in both content and order.
        assertEquals(titles(songs(newest(0))), titles(listed(a)));

        pager(a).setCurrentItem(1);
        // Runs the main looper's pending work so the list shows the second page's songs before it
        // is read.
        idle();
        assertEquals(4, listed(a).size());
        assertEquals(titles(songs(newest(1))), titles(listed(a)));
        ListView list = (ListView) a.findViewById(R.id.items_list);
        // The row is built straight from the adapter, so its info button can be clicked without a
        // layout pass.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.music_info).performClick();
        // The info button starts SongInfoPopup, whose "Song" extra must be row 0's song, Alpha.
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(SongInfoPopup.class.getName(), info.getComponent().getClassName());
        assertEquals("Alpha", ((Song) info.getParcelableExtra("Song")).getTitle());
    }

    @Test
    public void editPanelChangesShowAtOnceAndAreSaved() throws Exception {
        AlbumListActivity a = open();
        a.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_edit).getVisibility());
        a.findViewById(R.id.btn_edit_title).performClick();
        // Request codes tell the list's screens apart: 1000 title, 3000 skin, 5000 songs, 2000
        // delete and 9999 new tape; started() fails on any other code.
        IntentForResult asked = started(a, 1000);
        // The popup is built from the intent the list sent, so it gets the current tape's extras,
        // and its text field starts out holding the tape name.
        AlbumTitleEditPopup p = Robolectric.buildActivity(AlbumTitleEditPopup.class, asked.intent).setup().get();
        EditText name = (EditText) p.findViewById(R.id.tape_name);
        assertEquals("Awesome Mix Vol. 3", name.getText().toString());
        name.setText("Road Trip");
        p.findViewById(R.id.btn_edit_title_ok).performClick();
        answer(a, asked, p);
        // The page shows the new name as soon as the result arrives; the database is read only
        // after waitTask().
        assertEquals("Road Trip", page(a, 0));
        waitTask();
        assertEquals("Road Trip", newest(0).getName());

        a.findViewById(R.id.btn_edit_tape_skin).performClick();
        asked = started(a, 3000);
        AlbumSkinActivity s = Robolectric.buildActivity(AlbumSkinActivity.class, asked.intent).setup().get();
        // Lets the skin grid's adapter fill before it is searched.
        idle();
        GridView grid = (GridView) s.findViewById(R.id.skin_grid_view);
        int row = 0;
        // Each adapter item is a skin name, so this finds the position of "img_tape018".
        while (!"img_tape018".equals(grid.getAdapter().getItem(row))) {
            row++;
        }
        grid.getAdapter().getView(row, null, grid).findViewById(R.id.img_skin).performClick();
        // performIdentifierAction returns true only if a menu item with that id handled the
        // action.
        assertTrue(((Toolbar) s.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0));
        // The skin screen does not finish at once after Done, so the test waits, with a limit of
        // 20000, until isFinishing() holds, which answer() also asserts.
        Phone.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.isFinishing();
            }
        }, 20000);
        answer(a, asked, s);
        assertEquals("img_tape018", newest(0).getBigImageId());
        assertEquals("Road Trip", page(a, 0));

        // Songs: the fourth song ticked or unticked on the add-music screen's Music tab.
        int before = listed(a).size();
        a.findViewById(R.id.btn_edit_song).performClick();
        asked = started(a, 5000);
        MusicAddActivity m = Robolectric.buildActivity(MusicAddActivity.class, asked.intent).setup().get();
        ((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Moves the main looper clock on by 300 ms so the switch to page 3 and its fragment settle
        // before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter tags each fragment with a name ending in ":" and its position,
            // so ":3" picks page 3; fragments that have no view yet are skipped.
            if (f.getView() != null && f.getTag().endsWith(":3")) {
                ListView list = (ListView) f.getView().findViewById(R.id.items_list);
                // Clicks the selector of position 3, the fourth song, which ticks it or unticks
                // it.
                list.getAdapter().getView(3, null, list).findViewById(R.id.selector).performClick();
            }
        }
        shadowOf(m).clickMenuItem(R.id.action_confirm);
        answer(a, asked, m);
        // The test does not fix whether the fourth song was already on the tape, so only a change
        // of exactly one is required: 4 songs before gives 3 or 5 after.
        assertEquals(1, Math.abs(listed(a).size() - before));
        assertEquals(titles(songs(newest(0))), titles(listed(a)));
    }

    @Test
    public void deletedAfterTheQuestionEvenTheLastTape() {
        AlbumListActivity a = open();
        a.findViewById(R.id.btn_edit_delete).performClick();
        IntentForResult asked = started(a, 2000);
        AlbumTitleEditPopup p = Robolectric.buildActivity(AlbumTitleEditPopup.class, asked.intent).setup().get();
        // Opened for a delete, the title popup shows its question text.
        assertEquals(View.VISIBLE, p.findViewById(R.id.txt_question).getVisibility());
        // Back answers no, so the popup finishes without ok and both tapes stay.
        p.onBackPressed();
        answer(a, asked, p);
        assertEquals(2, GarroNoApp.mDataBase.getTapesList().size());

        // Two deletes confirmed with ok; left is the count expected after each one, first 1 and
        // then 0, in the database and in the pager adapter alike.
        for (int left = 1; left >= 0; left--) {
            a.findViewById(R.id.btn_edit_delete).performClick();
            asked = started(a, 2000);
            p = Robolectric.buildActivity(AlbumTitleEditPopup.class, asked.intent).setup().get();
            p.findViewById(R.id.btn_edit_title_ok).performClick();
            answer(a, asked, p);
            assertEquals(left, GarroNoApp.mDataBase.getTapesList().size());
            assertEquals(left, pager(a).getAdapter().getCount());
        }
        // No tape left: the screen stays, empty, and a new tape can be made.
        assertFalse(a.isFinishing());
        assertEquals("0 tapes", title(a));
        assertEquals(0, listed(a).size());
        make(a, "Fresh");
        assertEquals("Fresh", page(a, 0));
        assertEquals("1 tapes", title(a));
    }

    @Test
    public void newTapeShownFirstUntilTheLiteLimit() {
        AlbumListActivity a = open();
        menu(a, R.id.action_add);
        IntentForResult asked = started(a, 9999);
        AlbumMakeActivity m = Robolectric.buildActivity(AlbumMakeActivity.class, asked.intent).setup().get();
        // Cancel returns a result that adds no tape.
        m.findViewById(R.id.btn_edit_title_cancel).performClick();
        answer(a, asked, m);
        assertEquals(2, GarroNoApp.mDataBase.getTapesList().size());

        // A name made only of spaces is saved as the no_title string; the new tape gets the skin
        // img_tape018 and becomes page 0.
        make(a, "  ");
        assertEquals(a.getString(R.string.no_title), page(a, 0));
        assertEquals(a.getString(R.string.no_title), newest(0).getName());
        assertEquals("img_tape018", newest(0).getBigImageId());
        assertEquals("3 tapes", title(a));

        // Three tapes in the lite build: the limit text instead of a new tape.
        menu(a, R.id.action_add);
        // At three tapes the add action opens TextPopup with the lite_limit text instead of the
        // new-tape screen.
        Intent limit = shadowOf(a).getNextStartedActivity();
        assertEquals(TextPopup.class.getName(), limit.getComponent().getClassName());
        TextPopup t = Robolectric.buildActivity(TextPopup.class, limit).setup().get();
        assertEquals(a.getString(R.string.lite_limit), text(t, R.id.txt_title));
        t.findViewById(R.id.btn_ok).performClick();
        assertTrue(t.isFinishing());
        assertEquals(3, GarroNoApp.mDataBase.getTapesList().size());
    }

    @Test
    public void boughtTapeSlotsLiftTheLimit() {
        Tape third = new Tape();
        third.setName("Third");
        third.setBigImageId("img_tape001");
        // Stored directly, this third tape puts the list at the limit of three seen in the test
        // above.
        GarroNoApp.mDataBase.insertReplaceTape(third);
        // The points are added before the store opens, so the buy button has something to spend.
        GarroNoApp.addUserPoint(10000);
        InAppStoreActivity store = Robolectric.buildActivity(InAppStoreActivity.class).setup().get();
        idle();
        store.findViewById(R.id.buy_two_tape_button).performClick();
        assertEquals(5, GarroNoApp.TapeLimitNumber);

        AlbumListActivity a = open();
        menu(a, R.id.action_add);
        // With the limit at 5, add now opens the new-tape screen with request 9999 instead of the
        // limit popup.
        started(a, 9999);
    }

    @Test
    public void exportedThenImportedOnAnotherPhoneOnce() throws Exception {
        // "All my music" with a skin of its own, from a file.
        Tape all = newest(1);
        // A skin name kept as a file at BitmapUtils' external skin path rather than one of the
        // built-in skins.
        all.setBigImageId("myskin");
        GarroNoApp.mDataBase.insertReplaceTape(all);
        File skin = new File(BitmapUtils.getExternalAlbumSkinFilePath("myskin"));
        skin.getParentFile().mkdirs();
        // A small bitmap saved as a PNG serves as the skin file the export must carry.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(skin)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AlbumListActivity a = open();
        // Page 1 is the older tape, "All my music".
        pager(a).setCurrentItem(1);
        idle();
        a.findViewById(R.id.btn_album_export).performClick();
        waitTask();
        assertEquals(a.getString(R.string.popup_export_confirm), popup(a));
        // The export file is named from the tape name plus "_tnr_album.talb", in the album cache
        // folder.
        assertTrue(new File(BitmapUtils.getAlbumCacheDir(), "All my music_tnr_album.talb").isFile());

        // Another phone: a fresh database and only Alpha on it.
        assertTrue(skin.delete());
        RuntimeEnvironment.getApplication().deleteDatabase("GarroNo.db");
        // Deleting the database file and replacing the shared helper leaves only what a fresh
        // DataBase creates.
        GarroNoApp.mDataBase = new DataBaseHelper(new DataBase(RuntimeEnvironment.getApplication()));
        phone("Alpha");
        a = open();
        menu(a, R.id.action_import);
        waitTask();
        assertEquals(a.getString(R.string.popup_import_confirm), popup(a));
        assertEquals("2 tapes", title(a));
        // The imported tape keeps the id of the exported one.
        Tape imported = GarroNoApp.mDataBase.getTape(String.valueOf(all.getId()));
        assertEquals("All my music", imported.getName());
        assertTrue(skin.isFile());
        List<Song> songs = songs(imported);
        assertEquals(4, songs.size());
        int away = 0;
        for (Song song : songs) {
            // Alpha is matched to the phone's song by title; the rest are kept as not on the phone.
            boolean here = song.getTitle().equals("Alpha");
            assertEquals(here ? 1 : 0, song.isExist());
            // Alpha takes the phone song id 11; every song that is not on the phone must have an
            // id below 11.
            assertTrue(here ? song.getId() == 11 : song.getId() < 11);
            away += here ? 0 : 1;
        }
        assertEquals(3, away);

        // The same file again: the tape is already here.
        menu(a, R.id.action_import);
        waitTask();
        // A second import of the same file adds no tape and shows the popup_import_none_confirm
        // text.
        assertEquals(a.getString(R.string.popup_import_none_confirm), popup(a));
        assertEquals(2, GarroNoApp.mDataBase.getTapesList().size());
    }

    @Test
    public void exportThatCannotBeWrittenSaysSo() throws Exception {
        Tape tape = newest(0);
        tape.setName("AC/DC");
        GarroNoApp.mDataBase.insertReplaceTape(tape);
        AlbumListActivity a = open();
        String failed = a.getString(R.string.popup_export_fail);
        // No tnr folders can be made where a file has their name.
        File tnr = new File(Environment.getExternalStorageDirectory(), "tnr");
        // A plain file named tnr takes the place of the folder the export would create.
        assertTrue(tnr.createNewFile());
        a.findViewById(R.id.btn_album_export).performClick();
        waitTask();
        assertEquals(failed, popup(a));
        // The title's "/" names a folder that is not there.
        assertTrue(tnr.delete());
        a.findViewById(R.id.btn_album_export).performClick();
        waitTask();
        assertEquals(failed, popup(a));
        // With storage unmounted the export must fail too, even for a tape name that can be
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        a.findViewById(R.id.btn_album_export).performClick();
        waitTask();
        assertEquals(failed, popup(a));
    }

    /** The phone's songs, ids from 11, scanned as the start does. */
    private void phone(String... titles) throws Exception {
        Phone.start();
        File music = folder.newFolder();
        for (int i = 0; i < titles.length; i++) {
            // Ids run 11, 12, ... in the order given; artist, year, genre and 60000 are the same
            // for every song.
            Phone.addSong(music, 11 + i, titles[i], "Ann", "2020", "Pop", 60000);
        }
        // The scan runs in a plain Activity built just for it.
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static void dated(int oldest, String time) {
        // oldest indexes getTapesList; insertReplaceTape writes the tape back with its new add
        // time.
        Tape tape = GarroNoApp.mDataBase.getTapesList().get(oldest);
        tape.setAddTime(time);
        GarroNoApp.mDataBase.insertReplaceTape(tape);
    }

    private static Tape newest(int i) {
        return GarroNoApp.mDataBase.getTapesList2().get(i);
    }

    private static List<Song> songs(Tape tape) {
        return GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tape.getId()));
    }

    private static AlbumListActivity open() {
        AlbumListActivity a = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // Runs the loading work the screen posted, so callers can read its views at once.
        idle();
        return a;
    }

    private static ViewPager pager(Activity a) {
        return ((PagerContainer) a.findViewById(R.id.pager_container)).getViewPager();
    }

    /** The tape name on page i, as the screen's pager adapter draws it. */
    private static String page(Activity a, int i) {
        // instantiateItem into a throwaway FrameLayout builds a new page view, so the text of any
        // page can be read whichever page is current.
        View page = (View) pager(a).getAdapter().instantiateItem(new FrameLayout(a), i);
        return ((TextView) page.findViewById(R.id.tape_name)).getText().toString();
    }

    private static List<Song> listed(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.items_list);
        List<Song> out = new java.util.ArrayList<>();
        // Reads every item of the adapter, not just the rows on screen, so all of the tape's songs
        // are counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((Song) list.getAdapter().getItem(i));
        }
        return out;
    }

    private static String titles(List<Song> songs) {
        StringBuilder out = new StringBuilder();
        for (Song song : songs) {
            // "Alpha", "Bravo" becomes "Alpha Bravo ", trailing space included.
            out.append(song.getTitle()).append(' ');
        }
        return out.toString();
    }

    private static String title(Activity a) {
        return text(a, R.id.toolbar_title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextPopup the screen opened last. */
    private static String popup(Activity a) {
        // getNextStartedActivity takes the oldest started intent not yet read and removes it, so
        // each call uses up one start.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TextPopup.class.getName(), i.getComponent().getClassName());
        // The shown text is read from the intent's "txt_title" extra, not from a built popup.
        return i.getStringExtra("txt_title");
    }

    private static IntentForResult started(Activity a, int request) {
        IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, asked.requestCode);
        return asked;
    }

    /** Hands the finished screen's result back to the tape list. */
    private static void answer(Activity a, IntentForResult asked, Activity done) {
        assertTrue(done.isFinishing());
        // The finished screen's result code and data reach the list the way onActivityResult would
        // get them for the original request.
        shadowOf(a).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    private static void make(AlbumListActivity a, String name) {
        menu(a, R.id.action_add);
        IntentForResult asked = started(a, 9999);
        AlbumMakeActivity m = Robolectric.buildActivity(AlbumMakeActivity.class, asked.intent).setup().get();
        ((EditText) m.findViewById(R.id.tape_name)).setText(name);
        m.findViewById(R.id.btn_edit_title_ok).performClick();
        answer(a, asked, m);
    }

    private static void menu(Activity a, int id) {
        // Running the looper first settles the toolbar menu, and running it after the action
        // handles the work the action posted.
        idle();
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static void idle() {
        // Runs every task that is due now on the main looper without moving its clock on, unlike
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's background task, which shows a progress dialog until it is done. */
    private static void waitTask() throws Exception {
        Phone.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog is the task's progress dialog; the condition holds once it is
                // no longer showing.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 20000);
    }
}
