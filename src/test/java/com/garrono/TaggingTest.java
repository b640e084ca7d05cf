/*
 * Tests song tagging across the tag editor, tag list, tag-to-music, select-tags and add-tag popup
 * screens under Robolectric. Each test starts from Phone.start, adds two songs to a temporary
 * folder and calls Phone.scan with a throwaway activity, so Alpha and Beta are in the database
 * before any screen opens. Screens are built with setup and driven by tapping views taken from
 * their lists, and results are read back from the database through helpers such as song, tagsOf
 * and chips. idle runs only main-looper tasks; work a screen finishes later is waited for with
 * until, which polls through Phone.until.
 */
package com.garrono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.ui.activities.AddTagTitlePopup;
import com.garrono.ui.activities.MusicTagListActivity;
import com.garrono.ui.activities.SelectTagsActivity;
import com.garrono.ui.activities.TagToMusicActivity;
import com.garrono.ui.activities.Player.MusicTagEditActivity;
import com.garrono.ui.activities.Player.SongInfoPopup;
import com.garrono.utils.DataMan;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaggingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Phone.start();
        File music = folder.newFolder("Music");
        Phone.addSong(music, 11, "Alpha", "Ann", "2020", "Pop", 65000);
        Phone.addSong(music, 12, "Beta", "Bob", "2021", "Trance", 60000);
        // scan is given a plain activity built only for it, so no app screen has opened when a
        // test begins.
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void songTaggedAndColourSavedOnClose() throws Exception {
        MusicTagEditActivity a = edit();
        TagContainerLayout board = (TagContainerLayout) a.findViewById(R.id.user_tags_container);
        // The board starts with the song's genre, year and artist as #-prefixed tags, in that
        // order.
        assertEquals(Arrays.asList("#Pop", "#2020", "#Ann"), board.getTags());
        // Tag tab: Mood (Happy first), then Year.
        chip(a, R.id.items_tag_list, 0, 0).performClick();
        // The genre button makes the genre list's container visible; row 0, tag 1 of that list is
        // Rock.
        a.findViewById(R.id.btn_genre).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_view_tag_container_genre).getVisibility());
        chip(a, R.id.items_tag_list_genre, 0, 1).performClick();
        // Tapped tags are appended after the song's own tags, in tap order.
        assertEquals(Arrays.asList("#Pop", "#2020", "#Ann", "#Happy", "#Rock"), board.getTags());
        // A second tap on Happy takes it off the board.
        chip(a, R.id.items_tag_list, 0, 0).performClick();
        assertEquals(Arrays.asList("#Pop", "#2020", "#Ann", "#Rock"), board.getTags());
        // btn_color_2 saves colour 1 on close; a song whose colour was never changed keeps -1, as
        // backDropsTheChanges shows.
        a.findViewById(R.id.btn_color_2).performClick();
        assertTrue(a.findViewById(R.id.btn_color_2).isSelected());
        preview(a, a.findViewById(R.id.music_play));

        a.findViewById(R.id.btn_closed).performClick();
        // Closing returns RESULT_OK with change_tag set to true, saves the colour at once and
        // stops the preview.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("change_tag", false));
        assertEquals(1, song().getColor());
        assertFalse(GarroNoApp.isPlaying());
        // Tags are stored later than the colour, so they are polled. Only Rock remains: Happy was
        // switched off, and the genre, year and artist shown on the board are not stored as tags.
        until(() -> tagsOf(song()).equals(new TreeSet<>(Arrays.asList("Rock"))));
        // Opened again, the board shows the stored tag.
        TagContainerLayout again = (TagContainerLayout) edit().findViewById(R.id.user_tags_container);
        // The reopened editor fills its board later, so it is polled as well.
        until(() -> again.getTags().contains("#Rock"));
    }

    @Test
    public void storedTagWithASubTagShownOnceAndTakenOff() throws Exception {
        // Category 2's first tag is Happy, the same Mood chip tapped in the editor.
        Tag happy = GarroNoApp.mDataBase.getCategory("2").getTagsList().get(0);
        // The sub-tag is stored switched on, under Happy.
        subTag(happy, "Upbeat");
        // Each stored link of the first song to Happy is written again through addTagToMusic with
        // the same ids and true as its last argument.
        for (CrossItem i : GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song().getId())))
            if (i.getTagId() == happy.getId())
                GarroNoApp.mDataBase.addTagToMusic(i.getId(), i.getSongId(), i.getCategoryId(), i.getTagId(), i.getSubTagId(), true);
        MusicTagEditActivity a = edit();
        TagContainerLayout board = (TagContainerLayout) a.findViewById(R.id.user_tags_container);
        // Filled as the screen opens: the tag once, though stored with its sub-tag.
        assertEquals(Arrays.asList("#Pop", "#2020", "#Ann", "#Happy"), board.getTags());
        // A single tap on the Mood chip takes Happy off the board, even though it was stored with
        // a sub-tag.
        chip(a, R.id.items_tag_list, 0, 0).performClick();
        assertEquals(Arrays.asList("#Pop", "#2020", "#Ann"), board.getTags());
    }

    @Test
    public void backDropsTheChanges() throws Exception {
        MusicTagEditActivity a = edit();
        chip(a, R.id.items_tag_list, 0, 0).performClick();
        a.findViewById(R.id.btn_color_3).performClick();
        // Back finishes with RESULT_CANCELED and writes nothing: the colour stays -1 and no tags
        // are stored.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(-1, song().getColor());
        assertTrue(tagsOf(song()).isEmpty());
    }

    @Test
    public void newTagAddedThroughThePopupBeforeThePlus() throws Exception {
        MusicTagEditActivity a = edit();
        chip(a, R.id.items_tag_list, 0, 0).performClick();
        // Mood: Happy, Calm, Sad, Energetic, "  +  ".
        chip(a, R.id.items_tag_list, 0, 4).performClick();
        // The popup runs twice: first with a typed name, then as a confirm step.
        popup(a, "Chill");
        AddTagTitlePopup confirm = popup(a, null);
        assertEquals("Chill", ((TextView) confirm.findViewById(R.id.txt_user_tag)).getText().toString());
        // In the confirm step the name is shown as text and the input field is hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.tape_name).getVisibility());
        // The chip appears only after the row is rebuilt, so the count is polled: 5 chips plus
        // Chill gives 6.
        until(() -> chips(a, R.id.items_tag_list, 0).getChildCount() == 6);
        TagContainerLayout mood = chips(a, R.id.items_tag_list, 0);
        assertEquals(Arrays.asList("Happy", "Calm", "Sad", "Energetic", "Chill", "  +  "), mood.getTags());
        // Happy, tapped before the popup, is still on after the rebuild.
        assertTrue(((TagView) mood.getChildAt(0)).isTagEnable());
        // The next tag goes before the "  +  " again.
        chip(a, R.id.items_tag_list, 0, 5).performClick();
        popup(a, "Warm");
        popup(a, null);
        until(() -> chips(a, R.id.items_tag_list, 0).getChildCount() == 7);
        // Indices 4 to 6 of the 7 chips: the two added names, then the plus chip.
        assertEquals(Arrays.asList("Chill", "Warm", "  +  "), chips(a, R.id.items_tag_list, 0).getTags().subList(4, 7));
    }

    @Test
    public void tagListPreviewsAndOpensTheEditorThenShowsTheColour() throws Exception {
        MusicTagListActivity a = Robolectric.buildActivity(MusicTagListActivity.class).setup().get();
        // The song list is the first child of content_layout.
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.content_layout)).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
        // A song with no colour shows the plain icon_tag.
        assertEquals(R.drawable.icon_tag, shadowOf(row.findViewById(R.id.music_tag).getBackground()).getCreatedFromResId());
        // The info button starts SongInfoPopup with the Song as a parcelable extra.
        row.findViewById(R.id.music_info).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(SongInfoPopup.class.getName(), info.getComponent().getClassName());
        assertEquals("Alpha", ((Song) info.getParcelableExtra("Song")).getTitle());
        preview(a, row.findViewById(R.id.music_play));

        // The row tap starts the editor for a result; the test builds the editor from that intent
        // and hands its result back itself.
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        MusicTagEditActivity e = Robolectric.buildActivity(MusicTagEditActivity.class, open.intent).setup().get();
        e.findViewById(R.id.btn_color_2).performClick();
        e.findViewById(R.id.btn_closed).performClick();
        shadowOf(a).receiveResult(open.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // A fresh row view is taken after the result, so it shows the saved colour: btn_color_2
        // gives icon_tag_red.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.icon_tag_red, shadowOf(row.findViewById(R.id.music_tag).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tagToMusicConfirmsThenClearsTheSongsTags() throws Exception {
        // Category 1's first tag is Pop, which is Alpha's genre.
        Tag pop = GarroNoApp.mDataBase.getCategory("1").getTagsList().get(0);
        subTag(pop, "Indie");
        TagToMusicActivity a = Robolectric.buildActivity(TagToMusicActivity.class).setup().get();
        // With no song picked, a tag asks for one.
        chip(a, R.id.categories_list, 1, 0).performClick();
        // The reminder is an alert dialog whose message is the select_song text.
        assertEquals(a.getString(R.string.select_song), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pick(a, 0);
        // Once a song is picked, a tag tap makes the confirm action visible.
        chip(a, R.id.categories_list, 1, 0).performClick();
        assertTrue(item(a, R.id.action_confirm).isVisible());
        // Pop is on (recommended); its arrow opens its sub-tags.
        ((TagView) chip(a, R.id.categories_list, 0, 0)).performArrowClick();
        // The sub-tag panel holds only Indie, the sub-tag stored above.
        TagContainerLayout subs = panel(a);
        assertEquals(Arrays.asList("Indie"), subs.getTags());
        subs.getChildAt(0).performClick();
        // Tapping the sub-tag switches it on.
        assertTrue(((TagView) subs.getChildAt(0)).isTagEnable());
        // Back leaves the panel and shows the category list again.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.categories_list).getVisibility());
        menu(a, R.id.action_confirm);
        // Confirm stores Happy, Pop and Indie; storage finishes later, so it is polled.
        until(() -> tagsOf(song()).equals(new TreeSet<>(Arrays.asList("Happy", "Indie", "Pop"))));

        // Picking the song again loads its stored tags, so Happy shows as on.
        pick(a, 0);
        assertTrue(((TagView) chip(a, R.id.categories_list, 1, 0)).isTagEnable());
        // Clear asks first, and the neutral button is the one that deletes.
        menu(a, R.id.action_clear);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.delete_tag_text), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The tags are gone from both the database and the screen.
        assertTrue(tagsOf(song()).isEmpty());
        assertFalse(((TagView) chip(a, R.id.categories_list, 1, 0)).isTagEnable());
    }

    @Test
    public void secondSongTappedBeforeTheFirstLoadedIsShown() throws Exception {
        TagToMusicActivity a = Robolectric.buildActivity(TagToMusicActivity.class).setup().get();
        ListView songs = (ListView) a.findViewById(R.id.songs_list);
        // The taps race the screen's threads, so the pair is tried a few times.
        for (int i = 0; i < 5; i++) {
            shadowOf(songs).performItemClick(0);
            // Waits without running the screen's queue, so a load the tap left there stays queued.
            while (a.mSelectedSong == null) Thread.sleep(1);
            shadowOf(songs).performItemClick(1);
            // The queue runs only now, after both taps, and Beta, the song tapped last, must be
            // the one shown.
            idle();
        }
        assertEquals("Beta", a.mSelectedSong.getTitle());
        // The header is the artist text followed by Bob.
        assertEquals(a.getString(R.string.artist) + "Bob", ((TextView) a.findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void selectTagsReturnsTheChoiceAndBackTheOriginal() throws Exception {
        // Built from the default categories with Mood's first tag on, then sent to the screen as
        // JSON.
        List<Category> cats = new DataBaseUtils().prepareDefaultCategoriesList();
        cats.get(1).getTagsList().get(0).setIsEnable(true);
        String json = new Gson().toJson(cats);
        SelectTagsActivity a = select(json);
        assertTrue(((TagView) chip(a, R.id.categories_list, 1, 0)).isTagEnable());
        // Row 1, tag 1 is switched on as well.
        chip(a, R.id.categories_list, 1, 1).performClick();
        menu(a, R.id.action_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result holds the whole list as JSON again; index 1 is Mood, with both tags now on.
        Category mood = new Gson().fromJson(shadowOf(a).getResultIntent().getStringExtra("Selected_tags"), Category[].class)[1];
        assertTrue(mood.getTagsList().get(0).isEnable() && mood.getTagsList().get(1).isEnable());

        SelectTagsActivity b = select(json);
        chip(b, R.id.categories_list, 1, 1).performClick();
        // Back cancels and returns exactly the JSON it was given, so the second tap is dropped.
        b.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertEquals(json, shadowOf(b).getResultIntent().getStringExtra("Selected_tags"));
    }

    @Test
    public void songsGenreAndYearAreRecommended() throws Exception {
        TagToMusicActivity a = Robolectric.buildActivity(TagToMusicActivity.class).setup().get();
        pick(a, 0);
        ListView list = (ListView) a.findViewById(R.id.categories_list);
        View genre = list.getAdapter().getView(0, null, list);
        // The genre row's recommended label is the recommended text plus Pop, and the Pop chip is
        // on.
        assertEquals(a.getString(R.string.recommended) + "Pop", ((TextView) genre.findViewById(R.id.category_recommend)).getText().toString());
        assertTrue(((TagView) chip(a, R.id.categories_list, 0, 0)).isTagEnable());
        // Beta's genre names no tag, so its year (2019, 2020, 2021) is the one picked.
        pick(a, 1);
        // Switching to Beta turns off the genre tag Alpha had switched on.
        assertFalse(((TagView) chip(a, R.id.categories_list, 0, 0)).isTagEnable());
        View year = list.getAdapter().getView(2, null, list);
        assertEquals(a.getString(R.string.recommended) + "2021", ((TextView) year.findViewById(R.id.category_recommend)).getText().toString());
        // Year row 2, tag 2 is 2021.
        assertTrue(((TagView) chip(a, R.id.categories_list, 2, 2)).isTagEnable());
    }

    @Test
    public void songsGenreAndYearAreBothSwitchedOn() throws Exception {
        // A third song in its own folder is scanned in, so the list holds three songs and index 2
        // is picked.
        Phone.addSong(folder.newFolder("More"), 13, "Gamma", "Cy", "2023", "Dance", 60000);
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
        TagToMusicActivity a = Robolectric.buildActivity(TagToMusicActivity.class).setup().get();
        pick(a, 2);
        ListView list = (ListView) a.findViewById(R.id.categories_list);
        View genre = list.getAdapter().getView(0, null, list);
        assertEquals("Recommended: Dance", ((TextView) genre.findViewById(R.id.category_recommend)).getText().toString());
        // Dance matches a genre tag (row 0, tag 5) and 2023 a year tag (row 2, tag 4), so both are
        // switched on.
        assertTrue(((TagView) chip(a, R.id.categories_list, 0, 5)).isTagEnable());
        assertTrue(((TagView) chip(a, R.id.categories_list, 2, 4)).isTagEnable());
    }

    private static void pick(TagToMusicActivity a, int position) throws Exception {
        shadowOf((ListView) a.findViewById(R.id.songs_list)).performItemClick(position);
        // Waits, for up to 20 seconds, until the screen holds a selected song.
        until(() -> a.mSelectedSong != null);
        // The pick posts the song's load to the screen's thread.
        Thread.sleep(100);
        idle();
    }

    private static SelectTagsActivity select(String json) {
        // The JSON goes in the Selected_tags extra that the result is also read from.
        return Robolectric.buildActivity(SelectTagsActivity.class, new Intent().putExtra("Selected_tags", json)).setup().get();
    }

    /** The sub-tag panel, after the screen's lists. */
    private static TagContainerLayout panel(Activity a) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(R.id.content_layout)).getChildAt(0);
        // The panel is the root's last child, and its chips sit in its tags_container.
        return (TagContainerLayout) root.getChildAt(root.getChildCount() - 1).findViewById(R.id.tags_container);
    }

    private static MenuItem item(Activity a, int id) {
        // Menu items are read from the toolbar's menu.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void menu(Activity a, int id) {
        // Runs the looper first so the menu reflects the latest state, and fails if the item is
        // hidden.
        idle();
        assertTrue(item(a, id).isVisible());
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        // Runs whatever the triggered action posted.
        idle();
    }

    /** Runs the popup the screen started, types the name (null: confirm step) and hands back OK. */
    private static AddTagTitlePopup popup(Activity a, String name) {
        // The next activity started for a result must be the popup; it is built from that same
        // intent.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddTagTitlePopup.class.getName(), next.intent.getComponent().getClassName());
        AddTagTitlePopup p = Robolectric.buildActivity(AddTagTitlePopup.class, next.intent).setup().get();
        if (name != null) {
            ((EditText) p.findViewById(R.id.tape_name)).setText(name);
        }
        p.findViewById(R.id.btn_edit_title_ok).performClick();
        assertTrue(p.isFinishing());
        // The popup's result code and data go back to the screen that started it.
        shadowOf(a).receiveResult(next.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return p;
    }

    /** Taps a play button; the song previews (the player screen, opened at launch, set DataMan up). */
    private static void preview(Activity a, View play) {
        DataMan.getInstance().setCurActivity(a);
        play.performClick();
        // 300 ms of looper time lets playback start before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(GarroNoApp.isPlaying());
    }

    private static MusicTagEditActivity edit() {
        // The song is passed as the Song extra, and idle runs what the editor posted while
        // opening.
        MusicTagEditActivity a = Robolectric.buildActivity(MusicTagEditActivity.class,
                new Intent().putExtra("Song", song())).setup().get();
        idle();
        return a;
    }

    private static Song song() {
        // Index 0 of the stored list, which the tests expect to be Alpha.
        return GarroNoApp.mDataBase.getSongsList().get(0);
    }

    /** Names of the song's enabled tags and sub-tags, as stored. */
    private static Set<String> tagsOf(Song s) {
        // TreeSet keeps the names sorted and unique, so comparisons do not depend on storage
        // order.
        Set<String> out = new TreeSet<>();
        for (CrossItem i : GarroNoApp.mDataBase.getTagToMusic(String.valueOf(s.getId()))) {
            // Links that are switched off are left out.
            if (i.isEnable()) {
                // A subTagId of -1 takes the tag's own name, and any other value takes the
                // sub-tag's; Pop stored with Indie gives both names from two links.
                out.add(i.getSubTagId() == -1 ? GarroNoApp.mDataBase.getTag(String.valueOf(i.getTagId())).getName()
                        : GarroNoApp.mDataBase.getSubTag(String.valueOf(i.getSubTagId())).getName());
            }
        }
        return out;
    }

    private static TagContainerLayout chips(Activity a, int list, int row) {
        ListView l = (ListView) a.findViewById(list);
        // Each call builds a new row view from the adapter with no recycled view, so it reflects
        // current data rather than the row on screen.
        return (TagContainerLayout) l.getAdapter().getView(row, null, l).findViewById(R.id.tags_container);
    }

    private static View chip(Activity a, int list, int row, int tag) {
        return chips(a, list, row).getChildAt(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Polls done for up to 20 seconds.
        Phone.until(done, 20000);
    }

    /** Stores a sub-tag of the tag, switched on. */
    private static void subTag(Tag tag, String name) {
        SubTag sub = new SubTag();
        sub.setName(name);
        // Copies the tag's category and id so the sub-tag belongs to that tag.
        sub.setCategoryId(tag.getCategoryId());
        sub.setTagId(tag.getId());
        sub.setIsEnable(true);
        // Stored through insertReplaceSubTag; the tests then find it by name.
        GarroNoApp.mDataBase.insertReplaceSubTag(sub);
    }
}
