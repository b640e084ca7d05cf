/*
 * Reads and writes the link rows that tie songs and tapes to categories, tags and sub-tags,
 * through the shared database in GarroNoApp.mDataBase. The cross* methods walk a category, tag and
 * sub-tag tree. For each node that already has a link row, they write that node's enable flag back
 * against the row's id, with -1 meaning "no sub-tag". Song tags are written on a background
 * thread, while tape tags and tape songs are written on the caller's thread. The total* methods go
 * the other way: they load each song's link rows, match them against the tree built by
 * prepareDefaultCategoriesList, and collect tag names, Tag objects or the songs themselves. The
 * prepareDefault* variants build that tree from the stored categories, keep enabled categories and
 * tags, clear their flags, and differ in which stored list they read and whether they keep the
 * first category or the rest.
 */
package com.garrono.database;

import android.util.Log;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.CrossTapeCategories;
import com.garrono.models.CrossTapeSongs;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.models.Tape;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseUtils {

    /**
     * Orders songs by title with String.compareTo, so the order is case-sensitive by UTF-16 code
     * unit ("Zebra" sorts before "apple"), and a null title on either side throws
     * NullPointerException.
     */
    public static class SongsComparator implements Comparator<Song>
    {
        public int compare(Song item1, Song item2) {
            return item1.getTitle().compareTo(item2.getTitle());
        }
    }

    /**
     * Compares ids as decimal strings, not as numbers, so the order is lexicographic: id 10 sorts
     * before id 9 because '1' < '9' at the first character, and -5 sorts before 3 because '-'
     * precedes every digit.
     */
    public static class SongsComparator2 implements Comparator<Song>
    {
        public int compare(Song item1, Song item2) {
            return Long.toString(item1.getId()).compareTo(Long.toString(item2.getId()));
        }
    }

    /**
     * This comparator and the tag, category and tape comparators below all order by name with
     * case-sensitive String.compareTo, e.g. "Rock" before "jazz"; a null name throws
     * NullPointerException.
     */
    public static class SubTagsComparator implements Comparator<SubTag>
    {
        public int compare(SubTag item1, SubTag item2) {
            return item1.getName().compareTo(item2.getName());
        }
    }

    public static class TagsComparator implements Comparator<Tag>
    {
        public int compare(Tag item1, Tag item2) {
            return item1.getName().compareTo(item2.getName());
        }
    }

    public static class CategoriesComparator implements Comparator<Category>
    {
        public int compare(Category item1, Category item2) {
            return item1.getName().compareTo(item2.getName());
        }
    }

    public static class TapeComparator implements Comparator<Tape>
    {
        public int compare(Tape item1, Tape item2) {
            return item1.getName().compareTo(item2.getName());
        }
    }

    // Writes the song's tag states to the database on a background thread.
    private static class CTRunnable implements Runnable
    {
        /**
         * Song whose id keys every lookup and every write made on the background thread.
         */
        private Song mSong;
        private List<Category> mCategoryList;
        /**
         * Held weakly so a pending thread does not keep the utils object reachable; if it has been
         * collected before run() reads it, the whole write is skipped without any log or error.
         */
        private WeakReference<DataBaseUtils> mWeakRef;

        private CTRunnable(DataBaseUtils object, Song song, List<Category> categories) {
            mWeakRef = new WeakReference<DataBaseUtils>(object);
            mSong = song;
            mCategoryList = categories;
        }

        @Override
        public void run() {
            // The strong local keeps the object reachable for the rest of run(), so it cannot be
            // collected partway through the loops.
            DataBaseUtils this_object = mWeakRef.get();
            if (this_object != null)
            {
                if ( !mCategoryList.isEmpty()) {
                    for (Category category : mCategoryList) {
                        for (Tag tag : category.getTagsList()) {
                            // Tag-level rows are identified by sub-tag id -1. getCrossItem
                            // re-reads every row for this song on each call, so the cost is one
                            // database query per tag and one per sub-tag.
                            CrossItem item = this_object.getCrossItem(mSong.getId(),
                                    category.getId(),
                                    tag.getId(),
                                    -1L);
                            // Only rows that already exist are written, passing their own id with
                            // the tag's current flag; nothing is written for a tag that has no
                            // matching row.
                            if (item != null) {
                                GarroNoApp.mDataBase.addTagToMusic(item.getId(),
                                        mSong.getId(),
                                        category.getId(),
                                        tag.getId(),
                                        -1L,
                                        tag.isEnable());
                            }
                            // Sub-tags are walked whether or not the parent's tag-level row was
                            // found, and each sub-tag's own flag goes to its own row.
                            if (!tag.getSubTagsList().isEmpty()) {
                                for (SubTag subTag : tag.getSubTagsList()) {
                                    CrossItem subItem = this_object.getCrossItem(mSong.getId(),
                                            category.getId(),
                                            tag.getId(),
                                            subTag.getId());
                                    if (subItem != null) {
                                        GarroNoApp.mDataBase.addTagToMusic(subItem.getId(),
                                                mSong.getId(),
                                                category.getId(),
                                                tag.getId(),
                                                subTag.getId(),
                                                subTag.isEnable());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The lock is held only while the thread is created and started. The writes run afterwards on
     * that thread without the lock, so two calls can have their writes running at the same time
     * and finishing in any order. The song and category list are read on the new thread after this
     * returns, so the caller should leave them unchanged until the write is done.
     */
    public synchronized void crossSongTags(Song song, List<Category> categories) {

        CTRunnable c_obj = new CTRunnable(this, song, categories);
        Thread run = new Thread(c_obj);
        run.start();
    }

    /**
     * Does the same walk as the song version, but synchronously under this object's lock, and
     * against tape link rows looked up by string ids, with "-1" as the tag-level sub-tag id.
     * Example: tape 4, category 2, tag 7 with sub-tag 9 looks up ("4","2","7","-1") for the tag
     * and ("4","2","7","9") for the sub-tag. It then writes tag.isEnable() and subTag.isEnable()
     * to whichever of those rows exist.
     */
    public synchronized void crossTapeTags(Tape tape, List<Category> categories) {
        Log.d("TAG_LOG_crossTapeTags", "begin !!");
        CrossTapeCategories crossItem1, crossItem2;
        for (Category category : categories)
        {
            for (Tag tag : category.getTagsList())
            {
                crossItem1 = GarroNoApp.mDataBase.getCategoriesToTape(String.valueOf(tape.getId()), String.valueOf(category.getId()),String.valueOf(tag.getId()),"-1");
                if ( crossItem1 != null ) {
                    GarroNoApp.mDataBase.addTagToTape(crossItem1.getId(),
                            tape.getId(),
                            category.getId(),
                            tag.getId(),
                            -1L,
                            tag.isEnable());
                    Log.d("TAG_LOG_crossTapeTags", "crossItem1 != null");
                }
                // Runs even when the tag's row was not found, so sub-tag rows are written
                // independently of their parent.
                if ( ! tag.getSubTagsList().isEmpty()) {
                    Log.d("TAG_LOG_crossTapeTags", "!tag.getSubTagsList().isEmpty()");
                    for (SubTag subTag : tag.getSubTagsList()) {
                        crossItem2 = GarroNoApp.mDataBase.getCategoriesToTape(String.valueOf(tape.getId()), String.valueOf(category.getId()),String.valueOf(tag.getId()),String.valueOf(subTag.getId()));
                        if ( crossItem2 != null) {
                            Log.d("TAG_LOG_crossTapeTags", "crossItem2 != null");
                            GarroNoApp.mDataBase.addTagToTape(crossItem2.getId(),
                                    tape.getId(),
                                    category.getId(),
                                    tag.getId(),
                                    subTag.getId(),
                                    subTag.isEnable());
                        }
                    }
                }
            }
        }
        Log.d("TAG_LOG_crossTapeTags", "end !!");
    }

    /**
     * Marks each song in the map as enabled on the tape, but only where a tape-song row already
     * exists; missing pairs are logged and skipped. Map keys are not read, and song.getId() is
     * used instead. Unlike the two tag methods, this one is not synchronized.
     */
    public void crossTapeSongs(Tape tape, HashMap<Long, Song> songs) {
        CrossTapeSongs crossItem = null;
        for ( Map.Entry<Long, Song> entry : songs.entrySet() ) {
            Song song = entry.getValue();
            // Each lookup reloads the tape's full song list, so a map of n songs costs n queries.
            crossItem = getCrossTapeSongItem(tape.getId(), song.getId());
            if ( crossItem != null) {
                GarroNoApp.mDataBase.addSongToTape(crossItem.getId(),
                        tape.getId(),
                        song.getId(),
                        true);
                Log.d("TAG_LOG_crossTapeTags", "crossTapeSongs insert song name : " + song.getTitle());
            } else {
                Log.d("TAG_LOG_crossTapeTags", "crossTapeSongs not insert song name : " + song.getTitle());
            }
        }
    }

    /**
     * Linear search over the tape's rows that returns the first row with this song id. It returns
     * null when none match or when the tape has no rows.
     */
    private CrossTapeSongs getCrossTapeSongItem(long tapeId, long songId) {
        CrossTapeSongs found_item = null;
        List<CrossTapeSongs> table = GarroNoApp.mDataBase.getSongsToTape(String.valueOf(tapeId));
        for ( CrossTapeSongs item : table ) {
            if ( item.getSongId() == songId) {
                found_item = item;
                break;
            }
        }
        return found_item;
    }

    /**
     * Returns the first row for the song whose category, tag and sub-tag ids all match, or null
     * when nothing matches; pass -1 as subTagId to get the tag-level row.
     */
    private CrossItem getCrossItem(long songId, long categoryId, long tagId, long subTagId) {
        CrossItem foundItem = null;
        List<CrossItem> crossItems = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(songId));
        for (CrossItem item : crossItems )
        {
            if ((item.getCategoryId() == categoryId) &&
                    (item.getTagId() == tagId) &&
                    (item.getSubTagId() == subTagId)) {
                foundItem = item;
                break;
            }
        }
        return foundItem;
    }

    /**
     * Collects the distinct names of tags and sub-tags that are enabled on any of the given songs,
     * in order of first appearance. Only categories and tags kept by prepareDefaultCategoriesList
     * count, so a row pointing at a disabled category or tag is ignored. The enabled test reads
     * the link row, because every flag in the tree has just been cleared. Names are compared as
     * strings, so a tag and a sub-tag with the same name appear once.
     */
    public List<String> totalListTags(List<Song> songsList)
    {
        List<String> tags_list = new ArrayList<>();
        List<CrossItem> cross_list;
        List<Category> categoriesList = prepareDefaultCategoriesList();

        for (Song song : songsList) {
            // One query per song; the matching that follows costs rows times categories times
            // tags.
            cross_list = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
            for (CrossItem item : cross_list) {
                for (Category category : categoriesList) {
                    if (category.getId() == item.getCategoryId()) {
                        for (Tag tag : category.getTagsList()) {
                            if (tag.getId() == item.getTagId()) {
                                // A tag-level row (sub-tag -1) that is enabled contributes the
                                // tag's name.
                                if (item.getSubTagId() == -1L && item.isEnable() ) {
                                    if ( !tags_list.contains(tag.getName()))
                                        tags_list.add(tag.getName());
                                }
                                // A row whose sub-tag id matches contributes the sub-tag's name,
                                // whether or not the parent's own tag-level row is enabled.
                                if ( !tag.getSubTagsList().isEmpty()) {
                                    for (SubTag subTag : tag.getSubTagsList()) {
                                        if (subTag.getId() == item.getSubTagId()  && item.isEnable() ) {
                                            if ( !tags_list.contains(subTag.getName()))
                                                tags_list.add(subTag.getName());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return tags_list;
    }

    /**
     * Returns the input songs, in input order and without repeats, that have at least one enabled
     * tag-level row on an enabled tag in an enabled category other than id 1. Sub-tag rows are not
     * considered. Example: a song whose only enabled row is (category 1, tag 3, sub-tag -1) is
     * left out. A song with (category 2, tag 5, -1) enabled is kept, provided category 2 and tag 5
     * are enabled.
     */
    public List<Song> totalListSongsFromTagsNonGenre(List<Song> songsList)
    {
        List<Song> tags_list = new ArrayList<>();
        List<Song> song_list = new ArrayList<>();
        List<CrossItem> cross_list;
        List<Category> categoriesList = prepareDefaultCategoriesList();

        for (Song song : songsList) {

            cross_list = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
            for (CrossItem item : cross_list) {
                for (Category category : categoriesList) {
                    if ((category.getId() == item.getCategoryId() ) &&
                        (category.getId() != 1L))
                    {
                        for (Tag tag : category.getTagsList()) {
                            if (tag.getId() == item.getTagId()) {
                                if (item.getSubTagId() == -1L && item.isEnable() ) {
                                    // One song can match through several rows; contains, which
                                    // uses Song.equals, keeps it to a single entry.
                                    if ( !song_list.contains(song))
                                        song_list.add(song);
                                }
                            }
                        }
                    }
                }
            }
        }
        return song_list;
    }

    /**
     * Mirror of the previous method restricted to category id 1. It keeps songs with an enabled
     * tag-level row on an enabled tag of that category, and only when category 1 is itself
     * enabled.
     */
    public List<Song> totalListSongsFromTagsOnlyGenre(List<Song> songsList)
    {
        List<Song> tags_list = new ArrayList<>();
        List<Song> song_list = new ArrayList<>();
        List<CrossItem> cross_list;
        List<Category> categoriesList = prepareDefaultCategoriesList();

        for (Song song : songsList) {

            cross_list = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
            for (CrossItem item : cross_list) {
                for (Category category : categoriesList) {
                    if ((category.getId() == item.getCategoryId() ) &&
                        (category.getId() == 1L))
                    {
                        for (Tag tag : category.getTagsList()) {
                            if (tag.getId() == item.getTagId()) {
                                if (item.getSubTagId() == -1L && item.isEnable() ) {
                                    if ( !song_list.contains(song))
                                        song_list.add(song);
                                }
                            }
                        }
                    }
                }
            }
        }
        return song_list;
    }

    /**
     * Single-song form of the check above, with no category filter. It returns a list holding the
     * song once if the song has an enabled tag-level row on an enabled category and tag, and an
     * empty list otherwise.
     */
    public List<Song> totalSongsFromTags(Song song)
    {
        List<Song> songs_list = new ArrayList<>();
        List<CrossItem> cross_list;
        List<Category> categoriesList = prepareDefaultCategoriesList();

        cross_list = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
        for (CrossItem item : cross_list) {
            for (Category category : categoriesList) {
                if (category.getId() == item.getCategoryId()) {
                    for (Tag tag : category.getTagsList()) {
                        if (tag.getId() == item.getTagId()) {
                            if (item.getSubTagId() == -1L && item.isEnable()) {
                                if ( !songs_list.contains(song))
                                    songs_list.add(song);
                            }
                        }
                    }
                }
            }
        }
    return songs_list;
}

    /**
     * Collects the distinct Tag objects behind enabled tag-level rows across all songs, removing
     * repeats with List.contains, that is, Tag.equals. The tree is built once per call, so each
     * tag id maps to the same Tag instance throughout. The returned Tags carry cleared enable
     * flags.
     */
    public List<Tag> totalListTagsItem(List<Song> songsList)
    {
        List<Tag> tags_list = new ArrayList<>();
        List<CrossItem> cross_list;
        List<Category> categoriesList = prepareDefaultCategoriesList();

        for (Song song : songsList) {
            cross_list = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
            for (CrossItem item : cross_list) {
                for (Category category : categoriesList) {
                    if (category.getId() == item.getCategoryId()) {
                        for (Tag tag : category.getTagsList()) {
                            if (tag.getId() == item.getTagId()) {
                                if (item.getSubTagId() == -1L && item.isEnable() ) {
                                    if ( !tags_list.contains(tag))
                                        tags_list.add(tag);
                                }
                            }
                        }
                    }
                }
            }
        }
        return tags_list;
    }

    /**
     * Same as totalListTagsItem, but it skips category id 1 and removes repeats by comparing tag
     * ids. Example: if tag 5 has enabled rows on two songs, the first match adds the Tag, and the
     * second finds id 5 already in the list and is dropped.
     */
    public List<Tag> totalListTagsItemNonGenre(List<Song> songsList)
    {
        List<Tag> tags_list = new ArrayList<>();
        List<CrossItem> cross_list;
        List<Category> categoriesList = prepareDefaultCategoriesList();

        for (Song song : songsList) {
            cross_list = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
            for (CrossItem item : cross_list) {
                for (Category category : categoriesList) {
                    if ((category.getId() == item.getCategoryId()) &&
                        (category.getId() != 1L)) {
                        for (Tag tag : category.getTagsList()) {
                            if (tag.getId() == item.getTagId()) {
                                if (item.getSubTagId() == -1L && item.isEnable()) {
                                    if (!tags_list.contains(tag.getName())) {
                                        // Skip tags already collected with the same id
                                        boolean bNew = true;
                                        // Linear scan, so building the list is quadratic in the
                                        // number of distinct tags.
                                        for ( int i = 0; i < tags_list.size(); i++ ) {
                                            Tag _cur_tag = tags_list.get(i);
                                            if ( tag.getId() == _cur_tag.getId() )
                                            {
                                                bNew = false;
                                                break;
                                            }
                                        }
                                        if ( bNew )
                                            tags_list.add(tag);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return tags_list;
    }

    /**
     * Counterpart limited to category id 1, with the same id-based repeat check.
     */
    public List<Tag> totalListTagsItemOnlyGenre(List<Song> songsList)
    {
        List<Tag> tags_list = new ArrayList<>();
        List<CrossItem> cross_list;
        List<Category> categoriesList = prepareDefaultCategoriesList();

        for (Song song : songsList) {
            cross_list = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(song.getId()));
            for (CrossItem item : cross_list) {
                for (Category category : categoriesList) {
                    if ((category.getId() == item.getCategoryId() ) &&
                        (category.getId() == 1L))
                    {
                        for (Tag tag : category.getTagsList()) {
                            if (tag.getId() == item.getTagId()) {
                                if (item.getSubTagId() == -1L && item.isEnable() ) {
                                    if ( !tags_list.contains(tag.getName())) {
                                        // Skip tags already collected with the same id
                                        boolean bNew = true;
                                        for ( int i = 0; i < tags_list.size(); i++) {
                                            Tag _cur_tag = tags_list.get(i);
                                            if (tag.getId() == _cur_tag.getId()) {
                                                bNew = false;
                                                break;
                                            }
                                        }
                                        if ( bNew )
                                            tags_list.add(tag);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return tags_list;
    }

    /**
     * Builds the category tree used by the total* methods from getCategoriesList. Disabled
     * categories are dropped, and each kept category's tag list is replaced with only its enabled
     * tags. Every kept tag, and every enabled sub-tag under it, has its enable flag set to false.
     * Each tag keeps its own sub-tag list, disabled entries included. The Category, Tag and SubTag
     * objects are the ones the database call returned, and they are changed in place.
     */
    public List<Category> prepareDefaultCategoriesList()
    {
        List<Category> categories = new ArrayList<>();
        List<Tag> tags_list;
        List<SubTag> subTags_list;
        List<Category> update_categories_list = GarroNoApp.mDataBase.getCategoriesList();
        for (Category category : update_categories_list) {
            if (category.isEnable()) {
                tags_list = new ArrayList<>();
                for (Tag tag : category.getTagsList()) {
                    if (tag.isEnable()) {
                        subTags_list = new ArrayList<>();
                        if (!tag.getSubTagsList().isEmpty()) {
                            for (SubTag subTag : tag.getSubTagsList()) {
                                if (subTag.isEnable()) {
                                    subTag.setIsEnable(false);
                                    subTags_list.add(subTag);
                                }
                            }
                        }
                        // After this, every kept tag reads false, so a caller that needs the
                        // stored state must read it from the link rows, as the total* methods do.
                        tag.setIsEnable(false);
                        tags_list.add(tag);
                    }
                }
                category.setTagsList(tags_list);
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Same filtering and clearing as prepareDefaultCategoriesList, except that the first category
     * returned by getCategoriesList is always skipped, enabled or not. Example: for [A enabled, B
     * disabled, C enabled] the result is [C].
     */
    public List<Category> prepareDefaultCategoriesList2()
    {
        int n_cnt = 0;
        List<Category> categories = new ArrayList<>();
        List<Tag> tags_list;
        List<SubTag> subTags_list;
        List<Category> update_categories_list = GarroNoApp.mDataBase.getCategoriesList();
        for (Category category : update_categories_list) {
            // n_cnt counts every category seen, disabled ones included, so only position 0 of the
            // stored list is excluded.
            if( n_cnt > 0 ) {
                if (category.isEnable()) {
                    tags_list = new ArrayList<>();
                    for (Tag tag : category.getTagsList()) {
                        if (tag.isEnable()) {
                            subTags_list = new ArrayList<>();
                            if (!tag.getSubTagsList().isEmpty()) {
                                for (SubTag subTag : tag.getSubTagsList()) {
                                    if (subTag.isEnable()) {
                                        subTag.setIsEnable(false);
                                        subTags_list.add(subTag);
                                    }
                                }
                            }
                            tag.setIsEnable(false);
                            tags_list.add(tag);
                        }
                    }
                    category.setTagsList(tags_list);
                    categories.add(category);
                }
            }
            n_cnt++;
        }
        return categories;
    }

    /**
     * Same as prepareDefaultCategoriesList2, but reads getCategoriesList2.
     */
    public List<Category> prepareDefaultCategoriesList3()
    {
        int n_cnt = 0;
        List<Category> categories = new ArrayList<>();
        List<Tag> tags_list;
        List<SubTag> subTags_list;
        List<Category> update_categories_list = GarroNoApp.mDataBase.getCategoriesList2();
        for (Category category : update_categories_list) {
            if( n_cnt > 0 ) {
                if (category.isEnable()) {
                    tags_list = new ArrayList<>();
                    for (Tag tag : category.getTagsList()) {
                        if (tag.isEnable()) {
                            subTags_list = new ArrayList<>();
                            if (!tag.getSubTagsList().isEmpty()) {
                                for (SubTag subTag : tag.getSubTagsList()) {
                                    if (subTag.isEnable()) {
                                        subTag.setIsEnable(false);
                                        subTags_list.add(subTag);
                                    }
                                }
                            }
                            tag.setIsEnable(false);
                            tags_list.add(tag);
                        }
                    }
                    category.setTagsList(tags_list);
                    categories.add(category);
                }
            }
            n_cnt++;
        }
        return categories;
    }

    /**
     * Keeps only the first category from getCategoriesList, and only if it is enabled; if it is
     * disabled, the result is empty. For [A enabled, B, C] the result is [A]. The loop still
     * visits the remaining categories but does nothing with them.
     */
    public List<Category> prepareDefaultCategoriesListGenre()
    {
        int n_cnt = 0;
        List<Category> categories = new ArrayList<>();
        List<Tag> tags_list;
        List<SubTag> subTags_list;
        List<Category> update_categories_list = GarroNoApp.mDataBase.getCategoriesList();
        for (Category category : update_categories_list) {
            if ( n_cnt == 0 ) {
                if (category.isEnable()) {
                    tags_list = new ArrayList<>();
                    for (Tag tag : category.getTagsList()) {
                        if (tag.isEnable()) {
                            subTags_list = new ArrayList<>();
                            if (!tag.getSubTagsList().isEmpty()) {
                                for (SubTag subTag : tag.getSubTagsList()) {
                                    if (subTag.isEnable()) {
                                        subTag.setIsEnable(false);
                                        subTags_list.add(subTag);
                                    }
                                }
                            }
                            tag.setIsEnable(false);
                            tags_list.add(tag);
                        }
                    }
                    category.setTagsList(tags_list);
                    categories.add(category);
                }
            }
            n_cnt++;
        }
        return categories;
    }

    /**
     * Same as prepareDefaultCategoriesListGenre, but reads getCategoriesList2.
     */
    public List<Category> prepareDefaultCategoriesListGenre2()
    {
        int n_cnt = 0;
        List<Category> categories = new ArrayList<>();
        List<Tag> tags_list;
        List<SubTag> subTags_list;
        List<Category> update_categories_list = GarroNoApp.mDataBase.getCategoriesList2();
        for (Category category : update_categories_list) {
            if ( n_cnt == 0 ) {
                if (category.isEnable()) {
                    tags_list = new ArrayList<>();
                    for (Tag tag : category.getTagsList()) {
                        if (tag.isEnable()) {
                            subTags_list = new ArrayList<>();
                            if (!tag.getSubTagsList().isEmpty()) {
                                for (SubTag subTag : tag.getSubTagsList()) {
                                    if (subTag.isEnable()) {
                                        subTag.setIsEnable(false);
                                        subTags_list.add(subTag);
                                    }
                                }
                            }
                            tag.setIsEnable(false);
                            tags_list.add(tag);
                        }
                    }
                    category.setTagsList(tags_list);
                    categories.add(category);
                }
            }
            n_cnt++;
        }
        return categories;
    }

}
