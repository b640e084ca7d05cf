/*
 * Drives the tape screens under Robolectric against GarroNoApp.mDataBase. Each test builds
 * activities, taps views or toolbar menu items, then checks both the views and what the database
 * holds. setUp gives every test four scanned songs, two of them tagged with the first tag of
 * category "1", besides the two tapes the assertions expect from the start. When one screen starts
 * another, the test reads the next started intent and builds the target from it, and picker
 * results are handed back by hand through back. Menu taps and reads run the main looper first, and
 * background saves are awaited with waitTask.
 */
package com.garrono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.application.GarroNoApp;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.ui.activities.GroupingOnTapeActivity;
import com.garrono.ui.activities.TapeEditActivity;
import com.garrono.ui.activities.TapeListSelectByActivity;
import com.garrono.ui.activities.TapeRemoveSongsActivity;
import com.garrono.ui.activities.TapeSelectSongsActivity;
import com.garrono.ui.activities.TapeSongListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TapeEditorTest {

    /**
     * A fresh folder per test, removed afterwards, holds the song files, so runs never see each
     * other's music.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Phone.start();
        File music = folder.newFolder("Music");
        Phone.addSong(music, 11, "Alpha", "Ann", "2020", "Pop", 65000);
        Phone.addSong(music, 12, "Bravo", "Bob", "2021", "Rock", 120000);
        Phone.addSong(music, 13, "Charlie", "Ann", "2019", "Jazz", 90000);
        Phone.addSong(music, 14, "Delta", "Cat", "2022", "Pop", 80000);
        // Scanning needs an activity, so a bare one is built only to serve as its context.
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
        // Songs 11 and 14 (Alpha and Delta) get the tag; later counts rest on that pair, such as
        // the "#Pop" chip on the full tape and the 1 + 2 = 3 songs picked by artist and tag.
        tagSong(11, pop());
        tagSong(14, pop());
    }

    @Test
    public void tapesGridOpensTheEditor() throws Exception {
        // tag_count here shows the number of tapes, 2: position 0 is "All my music" and position 1
        // is opened below.
        GroupingOnTapeActivity a = Robolectric.buildActivity(GroupingOnTapeActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.grid_view);
        assertEquals("2", text(a, R.id.tag_count));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("All my music", ((TextView) cell.findViewById(R.id.tape_name)).getText().toString());

        // Clicking position 1 must start the editor with that tape as the "Tape" extra, while the
        // add item starts it with no extra at all.
        shadowOf(grid).performItemClick(1);
        Intent open = next(a);
        assertEquals(TapeEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Awesome Mix Vol. 3", ((Tape) open.getParcelableExtra("Tape")).getName());
        menu(a, R.id.action_add);
        assertNull(next(a).getParcelableExtra("Tape"));
    }

    @Test
    public void gridListsAnImportedTapeAsBlue() {
        // As AlbumListActivity's import stores a tape: small image id -1.
        Tape imported = new Tape();
        imported.setId(1234L);
        imported.setName("Imported");
        imported.setSmallImageId(-1);
        // The import takes a song list, here the songs of the first tape.
        GarroNoApp.mDataBase.insertImportTape(imported, tapes().get(0).getSongList());

        GroupingOnTapeActivity a = Robolectric.buildActivity(GroupingOnTapeActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.grid_view);
        assertEquals("3", text(a, R.id.tag_count));
        // The grid is taken to follow getTapesList order, so the imported tape's index there names
        // its cell; were the id absent, get would run past the end and throw.
        int at = 0;
        while (tapes().get(at).getId() != 1234L) at++;
        View cell = grid.getAdapter().getView(at, null, grid);
        assertEquals("Imported", ((TextView) cell.findViewById(R.id.tape_name)).getText().toString());
        // Comparing the resource id proves that a small image id of -1 is drawn with the blue
        // small icon.
        assertEquals(R.drawable.ic_tape_blue_small, shadowOf(((ImageView)
                cell.findViewById(R.id.tape_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapeShownThenMadeAndSaved() throws Exception {
        // The first tape holds all four songs, and because Alpha and Delta carry the tag, its
        // first chip reads "#Pop".
        TapeEditActivity shown = edit(tapes().get(0));
        assertEquals("All my music", ((EditText) shown.findViewById(R.id.tape_name)).getText().toString());
        assertTrue(((RadioButton) shown.findViewById(R.id.blue_tape)).isChecked());
        assertEquals("4", text(shown, R.id.tag_count));
        TagContainerLayout tags = (TagContainerLayout) shown.findViewById(R.id.tags_container);
        assertEquals("#Pop", ((TagView) tags.getChildAt(0)).getText());

        // Built with no intent extra, the editor starts on a new tape, so delete stays hidden
        // until the first save.
        TapeEditActivity a = Robolectric.buildActivity(TapeEditActivity.class).setup().get();
        assertFalse(item(a, R.id.action_delete).isVisible());
        ((EditText) a.findViewById(R.id.tape_name)).setText("  ");
        // Picking red must untick blue and show red's check image; the saved tape then stores the
        // red small drawable and "tape_red".
        a.findViewById(R.id.red_tape).performClick();
        assertFalse(((RadioButton) a.findViewById(R.id.blue_tape)).isChecked());
        assertNotNull(((ImageView) a.findViewById(R.id.red_tape_check)).getDrawable());
        // The name set just above is only spaces, and it is saved as the no_title string, as the
        // check on the made tape shows.
        menu(a, R.id.action_save);
        waitTask();
        assertTrue(item(a, R.id.action_delete).isVisible());
        List<Tape> tapes = tapes();
        assertEquals(3, tapes.size());
        // The new tape is third in getTapesList, after the two from the start.
        Tape made = tapes.get(2);
        assertEquals(a.getString(R.string.no_title), made.getName());
        assertEquals(R.drawable.ic_tape_red_small, made.getSmallImageId());
        assertEquals("tape_red", made.getBigImageId());

        // After saving, the editor holds the stored tape, so edit passes on the id the database
        // gave it.
        menu(a, R.id.action_edit);
        assertEquals(made.getId(), ((Tape) next(a).getParcelableExtra("Tape")).getId());
    }

    @Test
    public void twoSongsRemoved() throws Exception {
        Tape all = tapes().get(0);
        TapeSongListActivity songs = Robolectric.buildActivity(TapeSongListActivity.class,
                new Intent().putExtra("Tape", all)).setup().get();
        assertEquals("4", text(songs, R.id.tag_count));
        menu(songs, R.id.action_delete);
        TapeRemoveSongsActivity a = Robolectric.buildActivity(TapeRemoveSongsActivity.class, next(songs)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Tapping row 0's name and row 1's delete image leaves 3 rows and 3 stored songs before
        // confirm and 2 after it. So one tap acts at once on both list and store, while the other
        // waits for confirm; Charlie then heads the tape.
        list.getAdapter().getView(0, null, list).findViewById(R.id.name).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_image).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, songsOn(all));
        menu(a, R.id.action_confirm);
        waitTask();
        assertTrue(a.isFinishing());
        assertEquals(2, songsOn(all));
        assertEquals("Charlie", GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(all.getId())).get(0).getTitle());
    }

    @Test
    public void tapeDeletedAfterTheQuestion() throws Exception {
        // The second tape is used so that the first, "All my music", must survive.
        TapeEditActivity a = edit(tapes().get(1));
        menu(a, R.id.action_delete);
        // The negative button backs out and keeps both tapes; on the second question, the neutral
        // button is the one that deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, tapes().size());

        menu(a, R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(1, tapes().size());
        assertEquals("All my music", tapes().get(0).getName());
    }

    @Test
    public void songsAddedByArtistAndByTag() throws Exception {
        Tape tape = new Tape();
        tape.setName("Mix");
        // The returned tape is used from here on, since songsOn and the list look it up by its id.
        tape = GarroNoApp.mDataBase.insertReplaceTape(tape);
        // The controller is kept so the still-open list can be cycled at the end.
        ActivityController<TapeSongListActivity> list = Robolectric.buildActivity(TapeSongListActivity.class,
                new Intent().putExtra("Tape", tape)).setup();
        assertEquals("0", text(list.get(), R.id.tag_count));
        menu(list.get(), R.id.action_add);
        TapeSelectSongsActivity a = Robolectric.buildActivity(TapeSelectSongsActivity.class, next(list.get())).setup().get();

        // The artist header's button must start the picker for result with request code 9; the tag
        // header uses 10.
        TapeListSelectByActivity pick = pick(a, R.id.artist_list_header, 9);
        ListView artists = picker(pick);
        // Artist rows are Song items, so every row whose artist is Bob is ticked; Bob has only
        // Bravo.
        for (int i = 0; i < artists.getCount(); i++) {
            if ("Bob".equals(((Song) artists.getItemAtPosition(i)).getArtist())) {
                shadowOf(artists).performItemClick(i);
            }
        }
        back(a, pick);
        assertEquals("1", header(a, R.id.song_list_header));
        assertEquals("#Bob", ((TagView) ((TagContainerLayout) a.findViewById(R.id.artist_container)).getChildAt(0)).getText());

        pick = pick(a, R.id.tag_list_header, 10);
        // Chip 0 of the Genre row is the tag given to Alpha and Delta, so the song count goes from
        // 1 to 3: Bravo plus those two.
        genreChip(pick, 0).performClick();
        back(a, pick);
        assertEquals("1", header(a, R.id.tag_list_header));
        assertEquals("3", header(a, R.id.song_list_header));

        menu(a, R.id.action_confirm);
        waitTask();
        assertTrue(a.isFinishing());
        assertEquals(3, songsOn(tape));
        // The song list stayed open beneath the picker, so it is stopped and restarted before its
        // count reads 3.
        list.pause().stop().restart().resume();
        assertEquals("3", text(list.get(), R.id.tag_count));
    }

    @Test
    public void songPickerConfirmFollowsTheTicks() throws Exception {
        // An empty Tape is enough for song mode, whose rows are all four songs.
        TapeListSelectByActivity a = Robolectric.buildActivity(TapeListSelectByActivity.class, new Intent()
                .putExtra("Tape", new Tape()).putExtra("Type", TapeListSelectByActivity.Type.mModeSong)).setup().get();
        ListView list = picker(a);
        // Confirm shows only while some row is ticked: tick row 0, untick it, then tick row 1.
        assertFalse(item(a, R.id.action_confirm).isVisible());
        shadowOf(list).performItemClick(0);
        assertTrue(item(a, R.id.action_confirm).isVisible());
        shadowOf(list).performItemClick(0);
        assertFalse(item(a, R.id.action_confirm).isVisible());
        shadowOf(list).performItemClick(1);
        menu(a, R.id.action_confirm);
        waitTask();
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result comes back under "artist" even in song mode and holds every row, 4, each with
        // its checked flag; only row 1, Bravo, is set.
        List<Song> back = shadow.getResultIntent().getParcelableArrayListExtra("artist");
        assertEquals(4, back.size());
        assertFalse(back.get(0).isChecked());
        assertTrue(back.get(1).isChecked());
        assertEquals("Bravo", back.get(1).getTitle());
    }

    @Test
    public void tagPickerSubTagPanelAndBack() throws Exception {
        // Id -1 goes to insertReplaceSubTag for a sub-tag "Indie" under pop()'s tag in category 1,
        // enabled so the panel offers it.
        SubTag indie = new SubTag();
        indie.setId(-1);
        indie.setName("Indie");
        indie.setCategoryId(1);
        indie.setTagId(pop().getId());
        indie.setIsEnable(true);
        GarroNoApp.mDataBase.insertReplaceSubTag(indie);
        Tape tape = new Tape();
        tape = GarroNoApp.mDataBase.insertReplaceTape(tape);

        TapeListSelectByActivity a = Robolectric.buildActivity(TapeListSelectByActivity.class, new Intent()
                .putExtra("Tape", tape).putExtra("Type", TapeListSelectByActivity.Type.mModeTag)).setup().get();
        assertFalse(item(a, R.id.action_confirm).isVisible());
        // A plain tap ticks the chip and shows confirm; the arrow instead opens the chip's sub-tag
        // panel and hides the list.
        genreChip(a, 0).performClick();
        assertTrue(item(a, R.id.action_confirm).isVisible());
        genreChip(a, 0).performArrowClick();
        ListView list = picker(a);
        assertEquals(View.GONE, list.getVisibility());
        // The sub-tag panel sits after the list.
        TagContainerLayout subTags = (TagContainerLayout) ((ViewGroup) list.getParent()).getChildAt(1)
                .findViewById(R.id.tags_container);
        ((TagView) subTags.getChildAt(0)).performClick();
        assertTrue(((TagView) subTags.getChildAt(0)).isTagEnable());
        // Back while the panel is open only closes the panel: the activity keeps running and the
        // list shows again.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, list.getVisibility());

        menu(a, R.id.action_confirm);
        waitTask();
        assertTrue(a.isFinishing());
        // The saved tape's first category must hold the ticked tag, enabled and carrying Indie.
        Tag onTape = GarroNoApp.mDataBase.getCategoriesListFromTapeId(String.valueOf(tape.getId())).get(0).getTagsList().get(0);
        assertTrue(onTape.isEnable());
        assertEquals("Indie", onTape.getSubTagsList().get(0).getName());
    }

    /**
     * setUp tags songs with this tag, and the pickers show it as the first chip of the Genre row.
     */
    private static Tag pop() {
        return GarroNoApp.mDataBase.getCategory("1").getTagsList().get(0);
    }

    /** Marks the song with the tag, as the tagging screens store it. */
    private static void tagSong(long songId, Tag tag) {
        // Only rows already linking the song to this tag with no sub-tag (-1) are rewritten, with
        // the flag true; a song without such a row stays untagged.
        for (CrossItem item : GarroNoApp.mDataBase.getTagToMusic(String.valueOf(songId))) {
            if (item.getTagId() == tag.getId() && item.getSubTagId() == -1) {
                GarroNoApp.mDataBase.addTagToMusic(item.getId(), songId, tag.getCategoryId(), tag.getId(), -1, true);
            }
        }
    }

    private static List<Tape> tapes() {
        return GarroNoApp.mDataBase.getTapesList();
    }

    private static int songsOn(Tape tape) {
        return GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tape.getId())).size();
    }

    private static TapeEditActivity edit(Tape tape) {
        return Robolectric.buildActivity(TapeEditActivity.class, new Intent().putExtra("Tape", tape)).setup().get();
    }

    /** Opens the picker from the header's add button, checking the request code. */
    private static TapeListSelectByActivity pick(Activity a, int header, int request) {
        // The header's own edit_tag view starts the picker, and the intent it started is reused so
        // the picker gets the same extras.
        a.findViewById(header).findViewById(R.id.edit_tag).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        return Robolectric.buildActivity(TapeListSelectByActivity.class, started.intent).setup().get();
    }

    /** Confirms the picker and hands its result back to the screen that asked. */
    private static void back(Activity a, TapeListSelectByActivity pick) throws Exception {
        menu(pick, R.id.action_confirm);
        waitTask();
        assertTrue(pick.isFinishing());
        ShadowActivity shadow = shadowOf(pick);
        // receiveResult matches pick's intent to the request it was started with, so the screen
        // gets the right request code; idle then lets it apply the result.
        shadowOf(a).receiveResult(pick.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private static ListView picker(Activity a) {
        // The picker list is the first child of the first child of content_layout, so a change in
        // that layout breaks this lookup.
        return (ListView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.content_layout)).getChildAt(0)).getChildAt(0);
    }

    /** A chip of the Genre row, bound afresh. */
    private static TagView genreChip(TapeListSelectByActivity a, int i) {
        ListView list = picker(a);
        // Row 0 of the picker list is the Genre row, bound into a new view on each call.
        View row = list.getAdapter().getView(0, null, list);
        return (TagView) ((TagContainerLayout) row.findViewById(R.id.tags_container)).getChildAt(i);
    }

    private static String header(Activity a, int header) {
        return ((TextView) a.findViewById(header).findViewById(R.id.tag_count)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MenuItem item(Activity a, int id) {
        // Posted work runs first, so menu invalidations are applied before visibility is read.
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void menu(Activity a, int id) {
        idle();
        // performIdentifierAction returns false when no item handles the id, which fails the test.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static Intent next(Activity a) {
        // Takes the oldest started intent not yet read, so each call moves on by one.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's background task, which shows a progress dialog until it is done. */
    private static void waitTask() throws Exception {
        // Polls until the latest dialog is no longer showing, with 20000 as the limit passed to
        // Phone.until; the task must have shown its dialog first.
        Phone.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 20000);
    }
}
