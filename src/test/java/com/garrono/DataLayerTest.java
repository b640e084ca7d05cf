/*
 * Robolectric tests of the app's database layer, reached through GarroNoApp.mDataBase and
 * DataBaseUtils. Before each test a fake phone with three songs is scanned once. Each test starts
 * from that state and covers one area: what the first scan seeds, a rescan with a moved file and a
 * new one, making and removing a tape, song-tag links, tag totals, a language change, purchase
 * flags and user points. The order in setUp matters: the phone is started, then its songs are
 * added, and only then is it scanned.
 */
package com.garrono;

import android.app.Activity;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.utils.C;
import com.garrono.utils.Consts;
import com.garrono.database.DataBaseUtils;
import com.garrono.stubs.MediaStoreStandIn;
import com.garrono.ui.activities.CategoryEditActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Each test gets a fresh directory that JUnit deletes afterwards, so song files never carry
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity mActivity;
    private File mMusic;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        mMusic = folder.newFolder("Music");
        // Arguments are the media store id, title, artist, year and genre, then a number. Ids 11,
        // 12 and 13 fix the song order that later indexes rely on.
        Phone.addSong(mMusic, 11, "Alpha", "Ann", "2020", "Pop", 65000);
        Phone.addSong(mMusic, 12, "Bravo", "Bob", "2021", "Rock", 120000);
        Phone.addSong(mMusic, 13, "Charlie", "Ann", "2019", "Jazz", 90000);
        // The scan needs an Activity, so a plain one is built and set up before it.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Phone.scan(mActivity);
    }

    @Test
    public void firstScanSeedsTapesCategoriesAndTags() {
        // The list comes back in id order, so index 0 is Alpha (id 11) and index 1 is Bravo.
        List<Song> songs = GarroNoApp.mDataBase.getSongsList();
        assertEquals(3, songs.size());
        assertEquals("Alpha", songs.get(0).getTitle());
        assertEquals("Pop", songs.get(0).getGenre());

        List<Tape> tapes = GarroNoApp.mDataBase.getTapesList();
        // A first scan seeds two tapes: the first holds all three songs and the second holds
        // exactly one.
        assertEquals(2, tapes.size());
        assertEquals("All my music", tapes.get(0).getName());
        assertEquals(3, GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tapes.get(0).getId())).size());
        assertEquals("Awesome Mix Vol. 3", tapes.get(1).getName());
        assertEquals(1, GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tapes.get(1).getId())).size());

        // Category id "1" is Genre, and its tag list ends with the C.TAGS_ADD_SIGNAL entry, so
        // real tags come before it.
        Category genre = GarroNoApp.mDataBase.getCategory("1");
        assertEquals("Genre", genre.getName());
        List<Tag> tags = genre.getTagsList();
        assertEquals(C.TAGS_ADD_SIGNAL, tags.get(tags.size() - 1).getName());
    }

    @Test
    public void rescanAddsNewSongOnceAndMatchesMovedFile() throws Exception {
        // The file of Bravo moves to another folder: the media store gives it a new id.
        MediaStoreStandIn.clear();
        Phone.addSong(mMusic, 11, "Alpha", "Ann", "2020", "Pop", 65000);
        Phone.addSong(new File(mMusic, "moved"), 22, "Bravo", "Bob", "2021", "Rock", 120000);
        Phone.addSong(mMusic, 13, "Charlie", "Ann", "2019", "Jazz", 90000);
        Phone.addSong(mMusic, 14, "Delta", "Dan", "2022", "Pop", 30000);
        // The first tape is taken before the rescan so that its id can be checked afterwards.
        Tape all = GarroNoApp.mDataBase.getTapesList().get(0);

        // The second scan must add nothing: the result is four songs, not five, and still two
        // tapes.
        Phone.scan(mActivity);
        Phone.scan(mActivity);

        List<Song> songs = GarroNoApp.mDataBase.getSongsList();
        assertEquals(4, songs.size());
        // Index 1 still belongs to Bravo, now with id 22 and the new path. This shows the moved
        // file was matched to its old row and not added as a fifth song.
        assertEquals(22, songs.get(1).getId());
        assertTrue(songs.get(1).getData().contains("moved"));
        // The moved song stays on its tape under its new id.
        List<Song> onTape = GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(all.getId()));
        // The OR in the loop lets id 22 pass at any position on the tape.
        boolean found = false;
        for (Song song : onTape) {
            found |= song.getId() == 22;
        }
        assertTrue(found);
        assertEquals(2, GarroNoApp.mDataBase.getTapesList().size());
    }

    @Test
    public void tapeMadeRenamedAndRemoved() {
        Tape tape = new Tape();
        tape.setName("Road");
        tape.setAddTime("2026-12-16 10:00:00");
        // The returned tape replaces the local one because it carries the id that every later
        // lookup uses.
        tape = GarroNoApp.mDataBase.insertReplaceTape(tape);
        // crossTapeSongs takes songs keyed by id; here the map holds only Bravo.
        HashMap<Long, Song> songs = new HashMap<>();
        Song song = GarroNoApp.mDataBase.getSongsList().get(1);
        songs.put(song.getId(), song);
        new DataBaseUtils().crossTapeSongs(tape, songs);
        assertEquals(1, GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tape.getId())).size());

        tape.setName("Road trip");
        // Saving the same tape again renames it in place, so the count is three (two seeded plus
        // this one), not four.
        GarroNoApp.mDataBase.insertReplaceTape(tape);
        assertEquals("Road trip", GarroNoApp.mDataBase.getTape(String.valueOf(tape.getId())).getName());
        assertEquals(3, GarroNoApp.mDataBase.getTapesList().size());

        // Removing the tape also removes its song links, since a lookup by the old id then returns
        // nothing.
        GarroNoApp.mDataBase.removeTape(String.valueOf(tape.getId()));
        assertEquals(2, GarroNoApp.mDataBase.getTapesList().size());
        assertTrue(GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tape.getId())).isEmpty());
    }

    @Test
    public void songTagLinksSetAndCleared() {
        Song song = GarroNoApp.mDataBase.getSongsList().get(0);
        // The first scan already created links for the song, so none is made here; the first
        // existing one is reused.
        List<CrossItem> links = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
        assertFalse(links.isEmpty());
        CrossItem link = links.get(0);
        // Passing the link's own id and fields back with true turns on just that link, so exactly
        // one is enabled.
        GarroNoApp.mDataBase.addTagToMusic(link.getId(), link.getSongId(), link.getCategoryId(),
                link.getTagId(), link.getSubTagId(), true);
        assertEquals(1, enabled(song));

        // After the clear, none of the song's links counts as enabled.
        GarroNoApp.mDataBase.clearTagFromMusic(String.valueOf(song.getId()));
        assertEquals(0, enabled(song));
    }

    @Test
    public void tagOfTwoSongsListedOnce() {
        // The first tag of category 1 is expected to be Pop.
        Tag pop = GarroNoApp.mDataBase.getCategory("1").getTagsList().get(0);
        List<Song> songs = GarroNoApp.mDataBase.getSongsList().subList(0, 2);
        // Turns on the Pop link for Alpha and Bravo only, so two songs share one tag.
        for (Song song : songs)
            for (CrossItem i : GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId())))
                if (i.getTagId() == pop.getId())
                    GarroNoApp.mDataBase.addTagToMusic(i.getId(), i.getSongId(), i.getCategoryId(), i.getTagId(), i.getSubTagId(), true);
        // totalListTagsItem merges tags across songs: two songs tagged Pop give one entry, not
        // two.
        List<Tag> tags = new DataBaseUtils().totalListTagsItem(songs);
        assertEquals(1, tags.size());
        assertEquals("Pop", tags.get(0).getName());
    }

    @Test
    public void languageChangedAfterACategoryWasDeleted() {
        // Category "3" is removed first, so the language update has to cope with a missing
        // category and still leave Pop first in Genre.
        GarroNoApp.mDataBase.removeCategoryTagsSubTag("3", CategoryEditActivity.Type.TypeCategory);
        GarroNoApp.mDataBase.updateChangeLanguageTags(mActivity);
        assertEquals("Pop", GarroNoApp.mDataBase.getCategory("1").getTagsList().get(0).getName());
    }

    /**
     * Counts the song's links whose isEnable is true.
     */
    private int enabled(Song song) {
        int count = 0;
        for (CrossItem item : GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()))) {
            if (item.isEnable()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void buyFlagsAndTapeLimitReloaded() {
        // Defaults after a scan: a limit of three tapes and no red tape bought.
        assertEquals(3, GarroNoApp.TapeLimitNumber);
        assertFalse(GarroNoApp.IsBuyRedTape);
        // These calls only write buy-history rows. The static flags on GarroNoApp change only once
        // callBuyHistoryDatabase reloads them.
        GarroNoApp.mDataBase.updateBuyHistory(Consts.BUY_SKIN_RED_TAPE, "Y");
        GarroNoApp.mDataBase.updateBuyHistory(Consts.BUY_REMOVE_ADS, "Y");
        GarroNoApp.mDataBase.updateBuyHistory("tapes_count", "5");

        GarroNoApp.callBuyHistoryDatabase();

        assertTrue(GarroNoApp.IsBuyRedTape);
        assertTrue(GarroNoApp.IsBuyRemoveAds);
        // With remove-ads bought, native ads report off. Silver tape was never written and stays
        // false, and "tapes_count" "5" becomes a limit of 5.
        assertFalse(GarroNoApp.getActiveNativeAdStatus());
        assertFalse(GarroNoApp.IsBuySilverTape);
        assertEquals(5, GarroNoApp.TapeLimitNumber);
    }

    @Test
    public void pointsAddedAndTaken() {
        // Points start at zero; adding 11000 and then taking 10000 leaves 1000.
        assertEquals(0, GarroNoApp.getUserPoint());
        GarroNoApp.addUserPoint(11000);
        GarroNoApp.subUserPoint(10000);
        assertEquals(1000, GarroNoApp.getUserPoint());
    }
}
