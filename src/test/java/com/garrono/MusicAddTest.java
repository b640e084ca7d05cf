/*
 * Robolectric tests of MusicAddActivity, which picks a tape's songs through four pager tabs: tags
 * (0), genres (1), artists (2) and all songs (3). setUp scans three songs and makes a tape "Mix"
 * holding Alpha. open() reloads the tape's songs and passes the tape in the "Tape" extra, and
 * confirm() presses the confirm item and reads the tape back from the database. Rows are printed
 * as "Title+" when checked and "Title-" when not, so a whole list fits in one string. The tests
 * check that checks made in any tab decide what the tape holds, and that Back changes nothing.
 */
package com.garrono;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.ui.activities.MusicAddActivity;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.utils.DataMan;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicAddTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the tape returned by insertReplaceTape, because only that one carries the id used for
     * lookups.
     */
    private Tape mTape;

    /** Songs Alpha (Ann, Pop), Bravo (Bob, Rock), Charlie (Ann, Jazz); the tape "Mix" holds Alpha. */
    @Before
    public void setUp() throws Exception {
        Phone.start();
        File music = folder.newFolder("Music");
        Phone.addSong(music, 11, "Alpha", "Ann", "2020", "Pop", 65000);
        Phone.addSong(music, 12, "Bravo", "Bob", "2021", "Rock", 120000);
        // Charlie has an empty year, which the info test relies on.
        Phone.addSong(music, 13, "Charlie", "Ann", "", "Jazz", 90000);
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
        Tape tape = new Tape();
        tape.setName("Mix");
        mTape = GarroNoApp.mDataBase.insertReplaceTape(tape);
        HashMap<Long, Song> songs = new HashMap<>();
        // Key 11L is Alpha's id, and index 0 of the song list is Alpha.
        songs.put(11L, GarroNoApp.mDataBase.getSongsList().get(0));
        new DataBaseUtils().crossTapeSongs(mTape, songs);
    }

    /** The tape as AlbumListActivity hands it over: its songs loaded, in "Tape", for request 5000. */
    private ActivityController<MusicAddActivity> open() {
        // The tape's songs are reloaded from the database just before launch, so the screen sees
        // what the tape holds now.
        mTape.setSongList(GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(mTape.getId())));
        ActivityController<MusicAddActivity> c = Robolectric.buildActivity(MusicAddActivity.class,
                new Intent().putExtra("Tape", mTape)).setup();
        idle();
        return c;
    }

    private static void idle() {
        // Advances the looper by 300 ms, not just the tasks already due, so that short delayed
        // posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    /** Turns the tag on for the song, as the tagging screen does. */
    private static void tag(long songId, String name) {
        // For every tag with this name in any category, finds the song's link to that tag with no
        // sub tag (-1) and turns it on. A name found in two categories turns on both links.
        for (Category category : GarroNoApp.mDataBase.getCategoriesList())
            for (Tag tag : category.getTagsList())
                if (tag.getName().equals(name))
                    for (CrossItem item : GarroNoApp.mDataBase.getTagToMusic(String.valueOf(songId)))
                        if (item.getTagId() == tag.getId() && item.getSubTagId() == -1L)
                            GarroNoApp.mDataBase.addTagToMusic(item.getId(), songId, category.getId(), tag.getId(), -1L, true);
    }

    private static View tab(MusicAddActivity a, int page) {
        ViewPager pager = a.findViewById(R.id.pager);
        // Switches pages without animation. The fragment is then found by its tag ending in ":"
        // plus the page number, and only fragments that have a view count.
        pager.setCurrentItem(page, false);
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getTag().endsWith(":" + page))
                return f.getView();
        throw new AssertionError("no tab " + page);
    }

    private static TagView chip(View tab, String name) {
        ListView list = tab.findViewById(R.id.items_tag_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Each tag row is built fresh through the adapter and its chip container is searched
            // by text; the first match wins.
            TagContainerLayout chips = list.getAdapter().getView(i, null, list).findViewById(R.id.tags_container);
            for (int j = 0; j < chips.getChildCount(); j++)
                if (((TagView) chips.getChildAt(j)).getText().equals(name))
                    return (TagView) chips.getChildAt(j);
        }
        throw new AssertionError("no chip " + name);
    }

    private static List<String> listed(View tab) {
        ListView list = tab.findViewById(R.id.items_list);
        List<String> out = new ArrayList<>();
        // A hidden list reads as empty, so "[]" means no rows are shown.
        if (list.getVisibility() == View.VISIBLE)
            for (int i = 0; i < list.getCount(); i++)
                out.add(((Song) list.getItemAtPosition(i)).getTitle() + (((Song) list.getItemAtPosition(i)).isChecked() ? "+" : "-"));
        return out;
    }

    private static View row(View tab, String title) {
        ListView list = tab.findViewById(R.id.items_list);
        for (int i = 0; i < list.getCount(); i++)
            if (((Song) list.getItemAtPosition(i)).getTitle().equals(title))
                return list.getAdapter().getView(i, null, list);
        throw new AssertionError("no row " + title);
    }

    private void confirm(MusicAddActivity a, String expected) {
        // The confirm item must set RESULT_OK with "change_song" true and finish. The tape's
        // titles, space-separated in database order, must then equal the expected string.
        shadowOf(a).clickMenuItem(R.id.action_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("change_song", false));
        assertTrue(a.isFinishing());
        assertEquals(expected, tapeSongs());
    }

    private String tapeSongs() {
        StringBuilder out = new StringBuilder();
        for (Song song : GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(mTape.getId())))
            out.append(song.getTitle()).append(' ');
        // trim drops the trailing space, and an empty tape gives "".
        return out.toString().trim();
    }

    @Test
    public void tagAddsItsSongsAndTappedAgainTakesThemOff() {
        // Alpha is tagged Happy and Bravo and Charlie Calm. Happy starts enabled and lists Alpha
        // because Alpha is on the tape.
        tag(11, "Happy");
        tag(12, "Calm");
        tag(13, "Calm");
        MusicAddActivity a = open().get();
        View tab = tab(a, 0);
        assertTrue(chip(tab, "Happy").isTagEnable());
        assertFalse(chip(tab, "Calm").isTagEnable());
        assertEquals("[Alpha+]", listed(tab).toString());

        // Calm on adds Bravo and Charlie, checked. Happy off drops Alpha from the list, and Calm
        // off empties it. Calm back on with Charlie unchecked leaves Bravo.
        chip(tab, "Calm").performClick();
        assertEquals("[Alpha+, Bravo+, Charlie+]", listed(tab).toString());
        chip(tab, "Happy").performClick();
        assertEquals("[Bravo+, Charlie+]", listed(tab).toString());
        chip(tab, "Calm").performClick();
        assertEquals("[]", listed(tab).toString());
        chip(tab, "Calm").performClick();
        row(tab, "Charlie").findViewById(R.id.selector).performClick();
        // Alpha, out of the list but never unchecked, stays on the tape.
        confirm(a, "Alpha Bravo");
    }

    @Test
    public void genreShowsTheSongsOfATappedGenre() {
        // Bravo is tagged Rock. The genre tab shows its song-list label before any chip is tapped.
        tag(12, "Rock");
        MusicAddActivity a = open().get();
        View tab = tab(a, 1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txt_song_list).getVisibility());
        chip(tab, "Rock").performClick();
        assertEquals("[Bravo+]", listed(tab).toString());
        confirm(a, "Alpha Bravo");
    }

    @Test
    public void artistAddsAndTakesOffThatArtistsSongs() {
        MusicAddActivity a = open().get();
        View tab = tab(a, 2);
        // There are two artists. Ann's position is worked out at run time because the test does
        // not fix their order.
        ListView artists = tab.findViewById(R.id.items_artist_list);
        assertEquals(2, artists.getCount());
        int ann = ((Song) artists.getItemAtPosition(0)).getArtist().equals("Ann") ? 0 : 1;
        // Bob is tapped before Ann, so Bravo is listed first. Tapping Bob again takes Bravo off.
        artists.performItemClick(null, 1 - ann, 1 - ann);
        artists.performItemClick(null, ann, ann);
        assertEquals("[Bravo+, Alpha+, Charlie+]", listed(tab).toString());
        artists.performItemClick(null, 1 - ann, 1 - ann);
        assertEquals("[Alpha+, Charlie+]", listed(tab).toString());
        // Back on the tab, the artist's songs are still chosen.
        tab(a, 0);
        tab = tab(a, 2);
        assertEquals("[Alpha+, Charlie+]", listed(tab).toString());
        confirm(a, "Alpha Charlie");
    }

    @Test
    public void musicChecksOneByOneUncheckedLeavesInfoAndPreview() {
        MusicAddActivity a = open().get();
        View tab = tab(a, 3);
        // All three songs are listed, and only Alpha, already on the tape, is checked.
        assertEquals("[Alpha+, Bravo-, Charlie-]", listed(tab).toString());

        // Bravo's info button starts SongInfoPopup with the song in the "Song" extra.
        row(tab, "Bravo").findViewById(R.id.music_info).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(SongInfoPopup.class.getName(), info.getComponent().getClassName());
        assertEquals("Bravo", ((Song) info.getParcelableExtra("Song")).getTitle());
        // Charlie has no year: its info opens nothing.
        row(tab, "Charlie").findViewById(R.id.music_info).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // The current activity is set in DataMan before the preview, and the looper is idled
        // before checking that the service plays.
        DataMan.getInstance().setCurActivity(a);
        row(tab, "Bravo").findViewById(R.id.music_play).performClick();
        idle();
        assertTrue(PhoneApp.sService.isPlaying());

        // Bravo and Charlie are checked and Alpha is unchecked, so the tape ends up as "Bravo
        // Charlie".
        row(tab, "Bravo").findViewById(R.id.selector).performClick();
        row(tab, "Charlie").findViewById(R.id.selector).performClick();
        row(tab, "Alpha").findViewById(R.id.selector).performClick();
        confirm(a, "Bravo Charlie");
    }

    @Test
    public void rowOfASongNotOnThePhoneReusedForOneThatIs() {
        MusicAddActivity a = open().get();
        ListView list = tab(a, 3).findViewById(R.id.items_list);
        ((Song) list.getItemAtPosition(0)).setExist(0);
        // Song 0 is marked as not on the phone, and its row is then passed in as the reused view
        // for song 1. Song 1's category_name must still show colorMenuText, so the reused row must
        // not keep song 0's look.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(a.getResources().getColor(R.color.colorMenuText),
                ((TextView) row.findViewById(R.id.category_name)).getCurrentTextColor());
    }

    @Test
    public void songScannedAfterTheTapeJoinsIt() throws Exception {
        // Delta is scanned from a second folder after the tape exists and must still be listed in
        // tab 3.
        Phone.addSong(folder.newFolder("More"), 14, "Delta", "Cat", "2022", "Pop", 80000);
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
        MusicAddActivity a = open().get();
        row(tab(a, 3), "Delta").findViewById(R.id.selector).performClick();
        confirm(a, "Alpha Delta");
    }

    @Test
    public void uncheckedInOneTabLeavesThoughAnotherListsItChecked() {
        // Alpha tagged Pop shows as checked in the genre tab. Unchecking it in tab 3 still takes
        // it off the tape, which ends up empty.
        tag(11, "Pop");
        MusicAddActivity a = open().get();
        assertEquals("[Alpha+]", listed(tab(a, 1)).toString());
        row(tab(a, 3), "Alpha").findViewById(R.id.selector).performClick();
        confirm(a, "");
    }

    @Test
    public void backLeavesTheTapeAndEndsTheEdit() {
        ActivityController<MusicAddActivity> c = open();
        MusicAddActivity a = c.get();
        View tab = tab(a, 3);
        row(tab, "Alpha").findViewById(R.id.selector).performClick();
        row(tab, "Bravo").findViewById(R.id.selector).performClick();
        // Back sets RESULT_CANCELED. After destroy the DataMan edit flag is off and the tape still
        // holds only Alpha.
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        c.destroy();
        assertFalse(DataMan.getInstance().isTapeMusicEdit());
        assertEquals("Alpha", tapeSongs());
    }
}
