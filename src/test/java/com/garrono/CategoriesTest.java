package com.garrono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;
import com.garrono.models.Tag;
import com.garrono.ui.activities.CategoriesActivity;
import com.garrono.ui.activities.CategoryEditActivity;
import com.garrono.ui.activities.SubTagsActivity;
import com.garrono.ui.activities.TagsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Phone.start();
        Phone.addSong(folder.newFolder("Music"), 11, "Alpha", "Ann", "2020", "Pop", 65000);
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void categoryAddedThenRenamed() throws Exception {
        ActivityController<CategoriesActivity> c = Robolectric.buildActivity(CategoriesActivity.class).setup();
        menu(c.get(), R.id.action_edit);
        menu(c.get(), R.id.action_edit);
        Intent add = next(c.get());
        assertNull(add.getParcelableExtra("Category"));
        assertFalse(deleteVisible(save(add, "Books")));

        back(c);
        // Sorted by name, Books comes first, after the header.
        shadowOf(list(c.get())).performItemClick(1);
        Intent rename = next(c.get());
        assertEquals("Books", ((Category) rename.getParcelableExtra("Category")).getName());
        assertTrue(deleteVisible(save(rename, "Audiobooks")));
        assertEquals("Audiobooks", GarroNoApp.mDataBase.getCategoriesList().get(0).getName());
        assertEquals(4, GarroNoApp.mDataBase.getCategoriesList().size());
    }

    @Test
    public void categorySwitchedOffTappedAndBackLeavesModes() throws Exception {
        CategoriesActivity a = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = list(a);
        assertNameShown(laidOut(list, 1));
        menu(a, R.id.action_on_off);
        // Two headers, then Genre; Mood on an accent row, its box ticked.
        assertNameShown(laidOut(list, 2));
        View mood = laidOut(list, 3);
        int rowColour = ((ColorDrawable) mood.getBackground()).getColor();
        CheckBox box = (CheckBox) mood.findViewById(R.id.selector);
        assertTrue(box.isChecked());
        assertFalse(rowColour == CompoundButtonCompat.getButtonTintList(box).getColorForState(
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, rowColour));
        View row = list.getAdapter().getView(2, null, list);
        ((CheckBox) row.findViewById(R.id.selector)).performClick();
        assertFalse(GarroNoApp.mDataBase.getCategory("1").isEnable());
        shadowOf(list).performItemClick(2);
        assertNull(shadowOf(a).getNextStartedActivity());

        a.onBackPressed();
        shadowOf(list).performItemClick(1);
        Intent tags = next(a);
        assertEquals(TagsActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("Genre", ((Category) tags.getParcelableExtra("Category")).getName());

        menu(a, R.id.action_edit);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(toolbar(a).getMenu().findItem(R.id.action_on_off).isVisible());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tagSwitchedOffAndAddedThenShownOnReturn() throws Exception {
        ActivityController<TagsActivity> c = tags();
        TagContainerLayout chips = chips(c.get());
        assertEquals(7, chips.getChildCount());

        menu(c.get(), R.id.action_on_off);
        ListView list = (ListView) c.get().findViewById(R.id.items_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNameShown(laidOut(list, 1));
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.selector)).performClick();
        final String popId = String.valueOf(genre().getTagsList().get(0).getId());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !GarroNoApp.mDataBase.getTag(popId).isEnable();
            }
        });
        c.get().onBackPressed();
        assertEquals(7, chips.getChildCount());
        assertFalse(((TagView) chips.getChildAt(0)).isTagEnable());

        menu(c.get(), R.id.action_edit);
        menu(c.get(), R.id.action_edit);
        save(next(c.get()), "Blues");
        back(c);
        assertEquals(8, chips.getChildCount());
        assertEquals("Blues", ((TagView) chips.getChildAt(7)).getText());
    }

    @Test
    public void subTagAddedAndShown() throws Exception {
        ActivityController<TagsActivity> tc = tags();
        chips(tc.get()).getChildAt(0).performClick();
        Intent open = next(tc.get());
        assertEquals(SubTagsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SubTagsActivity> c = Robolectric.buildActivity(SubTagsActivity.class, open).setup();
        assertEquals(0, chips(c.get()).getChildCount());

        menu(c.get(), R.id.action_edit);
        menu(c.get(), R.id.action_edit);
        save(next(c.get()), "Indie");
        back(c);
        assertEquals("Indie", ((TagView) chips(c.get()).getChildAt(0)).getText());
        // The tag now shows an arrow for its sub-tag.
        back(tc);
        assertTrue(((TagView) chips(tc.get()).getChildAt(0)).hasArrow());
    }

    @Test
    public void tagWithSubTagDeletedAfterTheQuestion() throws Exception {
        Tag pop = genre().getTagsList().get(0);
        save(new Intent().putExtra("Tag", pop).putExtra("Type", CategoryEditActivity.Type.TypeSubTag), "Indie");

        ActivityController<TagsActivity> c = tags();
        menu(c.get(), R.id.action_edit);
        chips(c.get()).getChildAt(0).performClick();
        CategoryEditActivity edit = Robolectric.buildActivity(CategoryEditActivity.class, next(c.get())).setup().get();
        menu(edit, R.id.action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, genre().getTagsList().size());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(edit.isFinishing());
        List<Tag> left = genre().getTagsList();
        assertEquals(6, left.size());
        assertEquals("Rock", left.get(0).getName());
        assertTrue(GarroNoApp.mDataBase.getTag(String.valueOf(pop.getId())).getSubTagsList().isEmpty());
    }

    @Test
    public void blankNameSavesNothing() throws Exception {
        Intent add = new Intent().putExtra("Category", genre()).putExtra("Type", CategoryEditActivity.Type.TypeTag);
        CategoryEditActivity edit = Robolectric.buildActivity(CategoryEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.category)).setText("   ");
        menu(edit, R.id.action_done);
        assertTrue(edit.isFinishing());
        assertEquals(7, genre().getTagsList().size());
    }

    /** Row i of the list, laid out at a phone's width. */
    private static View laidOut(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        return row;
    }

    /** The row's name takes room from the row's left, with no song icons. */
    private static void assertNameShown(View row) {
        View name = row.findViewById(R.id.category_name);
        assertEquals(row.getPaddingLeft(), name.getLeft());
        assertTrue(name.getWidth() > 100);
        assertEquals(View.GONE, row.findViewById(R.id.music_layout).getVisibility());
    }

    private static Category genre() {
        return GarroNoApp.mDataBase.getCategory("1");
    }

    private static ActivityController<TagsActivity> tags() {
        return Robolectric.buildActivity(TagsActivity.class,
                new Intent().putExtra("Category", genre())).setup();
    }

    /** Saves the name in the editor the intent opens; returns the editor. */
    private static CategoryEditActivity save(Intent intent, String name) throws Exception {
        final CategoryEditActivity edit = Robolectric.buildActivity(CategoryEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.category)).setText(name);
        menu(edit, R.id.action_done);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        return edit;
    }

    private static boolean deleteVisible(Activity a) {
        return toolbar(a).getMenu().findItem(R.id.action_delete).isVisible();
    }

    /** The screen comes back to the front, as after the editor it opened. */
    private static void back(ActivityController<?> c) {
        c.pause().stop().restart().resume();
        idle();
    }

    private static void menu(Activity a, int id) {
        idle();
        assertTrue(toolbar(a).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Toolbar toolbar(Activity a) {
        return (Toolbar) a.findViewById(R.id.toolbar);
    }

    private static ListView list(Activity a) {
        return (ListView) ((android.view.ViewGroup) a.findViewById(R.id.content_layout)).getChildAt(0);
    }

    private static TagContainerLayout chips(Activity a) {
        return (TagContainerLayout) a.findViewById(R.id.items_tags_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(Callable<Boolean> done) throws Exception {
        Phone.until(done, 60000);
    }
}
