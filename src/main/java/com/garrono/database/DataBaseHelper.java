/*
 * Stores and reads the app's music library, tag hierarchy, tapes and purchase counters in SQLite
 * through the single DataBase object it wraps, fetching a fresh readable or writable handle in
 * each method. Readers turn each row into a model object by column position, so they depend on the
 * column order of every table. Creating a tag or subtag reads the new row back through
 * last_insert_rowid and links it, disabled, to every existing tape and song, and creating a song
 * or tape links it, disabled, to every current tag and subtag. Later reads filter on the is_enable
 * flag of those cross rows. Several methods close the handle when they finish, so callers must not
 * keep a handle from an earlier call.
 */
package com.garrono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.garrono.R;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.CrossTapeCategories;
import com.garrono.models.CrossTapeSongs;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.ui.activities.CategoryEditActivity;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for DB CRUD operations
 */
public class DataBaseHelper {

    /**
     * Only source of database handles; no SQLiteDatabase is cached in a field, each method asks
     * this object again.
     */
    private DataBase mDataBase;

    /**
     * Nothing is opened here; the first handle is requested by whichever method runs first.
     */
    public DataBaseHelper(DataBase dataBase) {
        mDataBase = dataBase;
    }

    //
    // Categories
    //

    public synchronized void insertReplaceCategory(Category category) {
        // Being synchronized keeps this from interleaving with the other synchronized insert
        // methods on the same helper, so the insert and the last_insert_rowid read below belong to
        // the same call.
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
            cv.put("name", category.getName());
        // Booleans are stored as 1 or 0; every reader turns the column back into a boolean by
        // comparing it with 1.
        cv.put("is_enable", category.isEnable() ? 1 : 0);
        // An id of -1 marks a category that has no row yet; the id SQLite assigns is not written
        // back into the passed object.
        if (category.getId() == -1) {
            db.insert("Categories", null, cv);
            // The reload fills the tag list from Tags rows whose category_id equals the new id, so
            // links are written only for tags already pointing at that id, and none if there are
            // no such rows.
            Category new_cat = getCategory(this.lastInserted() );
            List<Song> mSongList = getSongsList();
            for (Song song : mSongList) {
                addTagToMusicCategory(song.getId(), new_cat);
            }
        } else {
            // REPLACE removes the row with this _id and inserts a new one, so any Categories
            // column not put into cv is reset to its default.
            cv.put("_id", category.getId());
            db.replace("Categories", null, cv);
        }
    }

    public Category getCategory(String id) {
        // With no matching row the loop never runs and a blank Category is returned instead of
        // null; an _id match yields at most one row.
        Category result = new Category();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Categories WHERE _id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            // SELECT * is read by position: 0 is _id, 1 is name, 2 is is_enable.
            long cat_id = cursor.getLong(0);
            result.setId(cat_id);
            result.setName(cursor.getString(1));
            result.setIsEnable(cursor.getInt(2) == 1);
            // Tags come with their subtags already attached, through getTagsList and
            // getSubTagsList.
            result.setTagsList(getTagsList(String.valueOf(cat_id)));
        }
        cursor.close();
        return result;
    }

    private String lastInserted() {
        // Stays null if the query returns no row.
        String _id = null;
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // last_insert_rowid is tracked per connection, so the value belongs to the insert just
        // made only if this readable handle shares the connection that performed it.
        Cursor cursor = db.rawQuery( "SELECT last_insert_rowid();", new String[]{} );
        while (cursor.moveToNext()) {
            _id = cursor.getString(0);
        }
        cursor.close();
        return _id;
    }

    private String uniqTapeId() {
        // The id is the current clock reading in milliseconds as a decimal string; a reading of
        // 1234567 ms gives "1234567", so two tapes only get different ids if they are created in
        // different milliseconds.
        return String.format("%d", System.currentTimeMillis() );
    }

    /**
     * Each category carries its tags from getTagsList, with their subtags. The list is sorted by
     * CategoriesComparator.
     */
    public List<Category> getCategoriesList() {
        List<Category> categoryList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Categories", new String[]{});
        while (cursor.moveToNext()) {
            Category category = new Category();
            // Each category runs one Tags query and each tag one SubTags query, so the number of
            // queries grows with the number of tags.
            int cat_id = cursor.getInt(0);
            category.setId(cat_id);
            category.setName(cursor.getString(1));
            category.setIsEnable(cursor.getInt(2) == 1);
            category.setTagsList(getTagsList(String.valueOf(cat_id)));
            categoryList.add(category);
        }
        cursor.close();
        Collections.sort(categoryList, new DataBaseUtils.CategoriesComparator());
        return categoryList;
    }


    /**
     * Same as getCategoriesList except that tags come from getTagsList2, which loads no subtags
     * and skips the tag named "  +  ".
     */
    public List<Category> getCategoriesList2() {
        List<Category> categoryList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Categories", new String[]{});
        while (cursor.moveToNext()) {
            Category category = new Category();
            int cat_id = cursor.getInt(0);
            category.setId(cat_id);
            category.setName(cursor.getString(1));
            category.setIsEnable(cursor.getInt(2) == 1);
            category.setTagsList(getTagsList2(String.valueOf(cat_id)));
            categoryList.add(category);
        }
        cursor.close();
        Collections.sort(categoryList, new DataBaseUtils.CategoriesComparator());
        return categoryList;
    }


    //
    // Subtags
    //

    public SubTag getSubTag(String id) {
        // Columns by position: 0 _id, 1 name, 2 category_id, 3 tag_id, 4 is_enable. With no match
        // a blank SubTag is returned.
        SubTag subTag = new SubTag();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM SubTags WHERE _id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            subTag.setId(cursor.getInt(0));
            subTag.setName(cursor.getString(1));
            subTag.setCategoryId(cursor.getInt(2));
            subTag.setTagId(cursor.getInt(3));
            subTag.setIsEnable(cursor.getInt(4) == 1);
        }
        cursor.close();
        return subTag;
    }

    //
    // Tags
    //

    public Tag getTag(String id) {
        // Columns 0 to 3 are _id, name, category_id and is_enable. The subtags are looked up with
        // the same id string that was passed in.
        Tag tag = new Tag();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Tags WHERE _id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            tag.setId(cursor.getInt(0));
            tag.setName(cursor.getString(1));
            tag.setCategoryId(cursor.getInt(2));
            tag.setIsEnable(cursor.getInt(3) == 1);
            // Subtags arrive already sorted by SubTagsComparator, because getSubTagsList sorts
            // before returning.
            tag.getSubTagsList().addAll(getSubTagsList(id));
        }
        cursor.close();
        return tag;
    }

    /**
     * Tags keep the order the query returns; only each tag's subtag list is sorted.
     */
    private List<Tag> getTagsList(String catId) {
        List<Tag> tagList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Tags WHERE category_id = ?", new String[]{catId});
        while (cursor.moveToNext()) {
            Tag tag = new Tag();
            int tag_id = cursor.getInt(0);
            tag.setId(tag_id);
            tag.setName(cursor.getString(1));
            tag.setCategoryId(cursor.getInt(2));
            tag.setIsEnable(cursor.getInt(3) == 1);
            tag.getSubTagsList().addAll(getSubTagsList(String.valueOf(tag_id)));
            tagList.add(tag);
        }
        cursor.close();
        return tagList;
    }

    /**
     * Reads the same columns as getTagsList but loads no subtags, so subtag-level checks on these
     * tags see an unfilled list.
     */
    private List<Tag> getTagsList2(String catId) {
        List<Tag> tagList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Tags WHERE category_id = ?", new String[]{catId});
        while (cursor.moveToNext()) {
            Tag tag = new Tag();
            int tag_id = cursor.getInt(0);
            tag.setId(tag_id);
            tag.setName(cursor.getString(1));
            tag.setCategoryId(cursor.getInt(2));
            tag.setIsEnable(cursor.getInt(3) == 1);
            // The comparison is exact: only a name of two spaces, a plus sign and two spaces is
            // dropped, so " + " or "+" would still be listed.
            if( tag.getName().equals("  +  ") == false ) {
                tagList.add(tag);
            }
        }
        cursor.close();
        return tagList;
    }


    /**
     * Synchronized for the same reason as insertReplaceCategory: the insert and the lastInserted
     * read that follows must not be split by another synchronized insert.
     */
    public synchronized void insertReplaceTag(Tag tag) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", tag.getName());
        cv.put("category_id", tag.getCategoryId());
        cv.put("is_enable", tag.isEnable() ? 1 : 0);
        // A new tag is linked, disabled, to every tape and every song so that later filters can
        // turn it on per tape or per song; an edited tag only has its own row replaced.
        if (tag.getId() == -1) {
            db.insert("Tags", null, cv);
            // The reload gives the SQLite-assigned _id, which addTagToTape and addTagToMusicTag
            // write into the cross tables together with the category id.
            Tag new_tag = getTag( this.lastInserted() );
            List<Tape> mTapeList = getTapesList();
            for (Tape tape : mTapeList) {
                addTagToTape(tape.getId(), new_tag);
            }
            List<Song> mSongList = getSongsList();
            for (Song song : mSongList) {
                addTagToMusicTag(song.getId(), new_tag);
            }
        } else {
            cv.put("_id", tag.getId());
            db.replace("Tags", null, cv);
        }
    }

    /**
     * Removes add_tag's row, saves tag the same way insertReplaceTag does, then inserts add_tag
     * again as a new row with a fresh _id and links that row to every tape and song. For example,
     * with add_tag at _id 5, row 5 is deleted and its name and category come back under the id
     * SQLite assigns next.
     */
    public synchronized void insertReplaceTag2(Tag tag, Tag add_tag) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();

        // Only the Tags row is deleted; SubTags, CrossSongsTags and CrossTapeTags rows carrying
        // this old id are left as they are.
        String delete_id = String.valueOf(add_tag.getId());

        // Only name, category and enable flag are copied; the old id is not carried over to the
        // re-inserted row.
        Tag new_add_tag = new Tag();
        new_add_tag.setName(add_tag.getName());
        new_add_tag.setCategoryId(add_tag.getCategoryId());
        new_add_tag.setIsEnable(add_tag.isEnable());
        db.execSQL("DELETE FROM Tags WHERE _id = ?", new String[]{delete_id});

        ContentValues cv = new ContentValues();
        cv.put("name", tag.getName());
        cv.put("category_id", tag.getCategoryId());
        cv.put("is_enable", tag.isEnable() ? 1 : 0);

        // This branch repeats insertReplaceTag: a -1 id inserts and links to every tape and song,
        // any other id replaces the row.
        if (tag.getId() == -1) {
            db.insert("Tags", null, cv);
            Tag new_tag = getTag( this.lastInserted() );
            List<Tape> mTapeList = getTapesList();
            for (Tape tape : mTapeList) {
                addTagToTape(tape.getId(), new_tag);
            }
            List<Song> mSongList = getSongsList();
            for (Song song : mSongList) {
                addTagToMusicTag(song.getId(), new_tag);
            }
        } else {
            cv.put("_id", tag.getId());
            db.replace("Tags", null, cv);
        }

        ContentValues cv2 = new ContentValues();
        cv2.put("name", new_add_tag.getName());
        cv2.put("category_id", new_add_tag.getCategoryId());
        // The re-inserted row is always enabled, whatever enable flag add_tag had.
        cv2.put("is_enable", 1);
        db.insert("Tags", null, cv2);

        // lastInserted now returns the re-inserted row, because this insert ran after the one for
        // tag.
        new_add_tag = getTag( this.lastInserted() );
        List<Tape> mTapeList2 = getTapesList();
        for (Tape tape : mTapeList2) {
            addTagToTape(tape.getId(), new_add_tag);
        }
        List<Song> mSongList2 = getSongsList();
        for (Song song : mSongList2) {
            addTagToMusicTag(song.getId(), new_add_tag);
        }
        Log.d("~~~~~~~ insertReplaceTag2", "new add tag name : " + new_add_tag.getName() + " / id : " + new_add_tag.getId() + " / category id : " + new_add_tag.getCategoryId() );

    }


    //
    // SubTags
    //

    private List<SubTag> getSubTagsList(String tagId) {
        List<SubTag> subTagList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Columns by position: 0 _id, 1 name, 2 category_id, 3 tag_id, 4 is_enable.
        Cursor cursor = db.rawQuery("SELECT * FROM SubTags WHERE tag_id = ?", new String[]{tagId});
        while (cursor.moveToNext()) {
            SubTag subTag = new SubTag();
            subTag.setId(cursor.getInt(0));
            subTag.setName(cursor.getString(1));
            subTag.setCategoryId(cursor.getInt(2));
            subTag.setTagId(cursor.getInt(3));
            subTag.setIsEnable(cursor.getInt(4) == 1);
            subTagList.add(subTag);
        }
        // Sorting the list after reading finishes does not depend on the cursor, so closing it
        // afterwards changes nothing.
        Collections.sort(subTagList, new DataBaseUtils.SubTagsComparator());
        cursor.close();
        return subTagList;
    }


    /**
     * Like insertReplaceTag: an id of -1 inserts the subtag and links it, disabled, to every tape
     * and song; any other id replaces the row, resetting columns not in cv.
     */
    public synchronized void insertReplaceSubTag(SubTag subTag) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", subTag.getName());
        cv.put("category_id", subTag.getCategoryId());
        cv.put("tag_id", subTag.getTagId());
        cv.put("is_enable", subTag.isEnable() ? 1 : 0);
        if (subTag.getId() == -1) {
            db.insert("SubTags", null, cv);
            // The reload supplies the new _id together with category_id and tag_id, which both
            // link methods write into the cross tables.
            SubTag new_subTag = getSubTag( this.lastInserted() );
            List<Tape> mTapeList = getTapesList();
            for (Tape tape : mTapeList) {
                addSubTagToTape(tape.getId(), new_subTag);
            }
            List<Song> mSongList = getSongsList();
            for (Song song : mSongList) {
                addTagToMusicSubTag(song.getId(), new_subTag);
            }
        } else {
            cv.put("_id", subTag.getId());
            db.replace("SubTags", null, cv);
        }
    }

    public void removeCategoryTagsSubTag(String id, CategoryEditActivity.Type type) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // Deletion cascades by type: a tag takes its subtags with it, and a category takes its
        // tags and subtags. Cross-table rows pointing at the removed ids are not deleted here.
        if (type == CategoryEditActivity.Type.TypeTag) {
            db.execSQL("DELETE FROM Tags WHERE _id = ?", new String[]{id});
            db.execSQL("DELETE FROM SubTags WHERE tag_id = ?", new String[]{id});
        } else if (type == CategoryEditActivity.Type.TypeSubTag) {
            db.execSQL("DELETE FROM SubTags WHERE _id = ?", new String[]{id});
        } else {
            db.execSQL("DELETE FROM Categories WHERE _id = ?", new String[]{id});
            db.execSQL("DELETE FROM Tags WHERE category_id = ?", new String[]{id});
            db.execSQL("DELETE FROM SubTags WHERE category_id = ?", new String[]{id});
        }
        // The handle is closed, so later methods must fetch a new one from mDataBase.
        db.close();
    }

    private void clearTable(String tableName) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // The table name is concatenated into the SQL because bound parameters can stand only for
        // values, not for table names, so the argument must be a literal table name.
        String CLEAR_TABLE = "DELETE FROM " + tableName;
        db.execSQL(CLEAR_TABLE);
        db.close();
    }

    //
    // Songs
    //


    public void addSongs(List<Song> songList) {
        Log.d("DataBaseHelper", "@@@@@@@@@@@@@@@@@@@ addSongs call!! songlist size : " + songList.size() );


        // database read/write performance when updating or inserting lots of data
        SQLiteDatabase db = mDataBase.getWritableDatabase();


        // PRAGMA	[Documentation]
        // 이 프라그마는 synchronous 설정을 통해 디스크 동기화가 언제 얼마만큼 일어날 것인지를 결정.
        // OFF는  sqlite엔진이 운영체제가 디스크에 데이터를 데이터를 꼭 전달할 필요가 없음을 뜻함.
        // 데스크톱 PC의 경우에는 SQLITE_DEFAULT_SYNCHRONOUS가 서비스 동안 돌아가고 몇초 후에 파일이 디스크로 내려감.
        // 데스크톱 PC 전원 스위치를 껐을 때는 데이터 동기화가 안됨. 따지만 파일 시스템은 여전히 온전함. 최신버전의 입력스트림은 DB에서 삭제될 것임.
        // 혹은 DB 손상때문에 마지막 몇개의 입력들이 없어지거나, 현재 갱신이 반영되지 않을 수 있음. DROP TABLE과 같은 구조적인 변화가 롤백 될 수 있음.
        db.execSQL("PRAGMA synchronous=OFF");
        // begin transaction
        db.beginTransaction();

        // cv2 is reused for every song and never cleared; each branch puts every key again, so no
        // stale value carries over, but a key added to only one branch would leak into the next
        // song's row.
        ContentValues cv2 = new ContentValues();
        for (Song song : songList) {
            // insert into database table

            Song db_song = isDbExistSong( song );

            // A stored song counts as the same song when the last path segment of its data
            // matches, so "/a/x.mp3" and "/b/x.mp3" are treated as one song.
            if( null != db_song  ) {
                // 이미 추가된 노래 수정
                Log.d("DataBaseHelper", "@@@@@@@@@@@@@@@@@@@ update song name : " + song.getTitle() );
                Log.d("DataBaseHelper", "@@@@@@@@@@@@@@@@@@@ update song db id : " + db_song.getId() + " / add new id : " + song.getId() );

                // The stored row is renumbered to the incoming id. For example, stored id 42 with
                // "/a/x.mp3" and incoming id 97 with "/b/x.mp3": row 42 becomes row 97 with the
                // new path, while its is_enable and tag_color stay as stored.
                cv2.put("_id", song.getId() );
                cv2.put("title", song.getTitle() );
                cv2.put("artist", song.getArtist() );
                cv2.put("year", song.getYear() );
                cv2.put("data", song.getData() );               // 이 값은 태그롤에서 파일명을 뽑고, 그 파일명으로 노래 리스트에서 동일 노래 처리한다.
                cv2.put("album", song.getAlbum() );
                cv2.put("genre", song.getGenre() );
                cv2.put("duration", song.getDuration() );
                cv2.put("track", song.getTrack() );
                cv2.put("is_enable", db_song.isChecked() ? 1 : 0 );
                cv2.put("is_exist", C.MUSIC_EXIST_TRUE );                        //  기본으로 있다고 체크한다.
                cv2.put("tag_color", db_song.getColor() );
                db.update("Song", cv2, "_id = " + db_song.getId(), null );

                // Links in CrossSongsTags and CrossTapeSongs are moved from the old id to the new
                // one, so the song keeps its tags and tape membership after renumbering.
                ContentValues cv3 = new ContentValues();
                cv3.put("song_id", song.getId() );
                db.update("CrossSongsTags", cv3, "song_id = " + db_song.getId(), null );
                ContentValues cv4 = new ContentValues();
                cv4.put("song_id", song.getId() );
                db.update("CrossTapeSongs", cv4, "song_id = " + db_song.getId(), null );

            } else {
                // 새 노래 추가
                Log.d("DataBaseHelper", "@@@@@@@@@@@@@@@@@@@ insert song name : " + song.getTitle() );

                long songId = song.getId();
                List<CrossItem> mTagsList = getTagToMusic(String.valueOf(songId));
                // Tag links are created only if the song has none, so calling this again for the
                // same id does not duplicate them; addTagToMusic writes a disabled row for every
                // tag and subtag of every category.
                if (mTagsList.isEmpty()) {
                    addTagToMusic(songId, getCategoriesList());
                }

                cv2.put("_id", songId);
                cv2.put("title", song.getTitle());
                cv2.put("artist", song.getArtist());
                cv2.put("year", song.getYear());
                cv2.put("data", song.getData());
                cv2.put("album", song.getAlbum());
                cv2.put("genre", song.getGenre());
                cv2.put("duration", song.getDuration());
                cv2.put("track", song.getTrack());
                cv2.put("is_enable", song.isChecked() ? 1 : 0);
                cv2.put("is_exist", C.MUSIC_EXIST_TRUE );    // true 값은 1로.
                cv2.put("tag_color", -1 );  // 추가시점에는 기본값으로 -1.
                // REPLACE overwrites any row already holding this _id.
                db.replace("Song", null, cv2);
            }
        }
        // set transaction as successful
        db.setTransactionSuccessful();
        // end transaction
        db.endTransaction();
        // NORMAL is written back whatever the setting was before the call, and the handle is then
        // closed.
        db.execSQL("PRAGMA synchronous=NORMAL");
        db.close();
    }

    public Song isDbExistSong(Song addSong) {
        Song db_song = null;
        // Both songs' data must be non-null, because getOnlySongFileName calls split on it.
        String addSong_file_name = getOnlySongFileName( addSong );

        // The whole Song table is reread for each lookup, in SongsComparator order, so if several
        // stored songs share a file name the first in that order is returned; null means no match.
        List<Song> arr_song = this.getSongsList();
        for( int i=0; i<arr_song.size(); i++ ) {
            Song song = arr_song.get(i);
            String db_song_file_name = getOnlySongFileName( song );
            if( db_song_file_name.equals( addSong_file_name ) ) {
                db_song = song;
                break;
            }
        }
        return db_song;
    }

    private String getOnlySongFileName( Song _song ) {
        // _song에 data(파일 전체경로)에서 파일명만 추출해서 돌려준다.
        String onlyFileName = _song.getData();
        // Splits on "/" and keeps the last piece: "/storage/music/a.mp3" gives "a.mp3". A path
        // with no slash is returned whole.
        String[] data = onlyFileName.split("/");
        String strFileName = data[data.length-1];
        return strFileName;
    }


    public void addSongFromImportTape(Song _new_song) {
        // database read/write performance when updating or inserting lots of data
        SQLiteDatabase db = mDataBase.getWritableDatabase();


        // PRAGMA	[Documentation]
        // 이 프라그마는 synchronous 설정을 통해 디스크 동기화가 언제 얼마만큼 일어날 것인지를 결정.
        // OFF는  sqlite엔진이 운영체제가 디스크에 데이터를 데이터를 꼭 전달할 필요가 없음을 뜻함.
        // 데스크톱 PC의 경우에는 SQLITE_DEFAULT_SYNCHRONOUS가 서비스 동안 돌아가고 몇초 후에 파일이 디스크로 내려감.
        // 데스크톱 PC 전원 스위치를 껐을 때는 데이터 동기화가 안됨. 따지만 파일 시스템은 여전히 온전함. 최신버전의 입력스트림은 DB에서 삭제될 것임.
        // 혹은 DB 손상때문에 마지막 몇개의 입력들이 없어지거나, 현재 갱신이 반영되지 않을 수 있음. DROP TABLE과 같은 구조적인 변화가 롤백 될 수 있음.
        db.execSQL("PRAGMA synchronous=OFF");
        // begin transaction
        db.beginTransaction();

        ContentValues cv2 = new ContentValues();

            // insert into database table
            // 새 노래 추가
            long songId = _new_song.getId();
            // As in addSongs, disabled tag links are created only when the song id has none yet.
            List<CrossItem> mTagsList = getTagToMusic(String.valueOf(songId));
            if (mTagsList.isEmpty()) {
                addTagToMusic(songId, getCategoriesList());
            }

            cv2.put("_id", songId);
            cv2.put("title", _new_song.getTitle());
            cv2.put("artist", _new_song.getArtist());
            cv2.put("year", _new_song.getYear());
            cv2.put("data", _new_song.getData());
            cv2.put("album", _new_song.getAlbum());
            cv2.put("genre", _new_song.getGenre());
            cv2.put("duration", _new_song.getDuration());
            cv2.put("track", _new_song.getTrack());
            cv2.put("is_enable", _new_song.isChecked() ? 1 : 0);
            cv2.put("is_exist", _new_song.isExist() );
            cv2.put("tag_color", _new_song.getColor() );
            // REPLACE overwrites any song already stored under this id.
            db.replace("Song", null, cv2);

        // set transaction as successful
        db.setTransactionSuccessful();
        // end transaction
        db.endTransaction();
        db.execSQL("PRAGMA synchronous=NORMAL");
        db.close();
    }


    /**
     * MAX without GROUP BY always returns exactly one row, NULL on an empty table, so the -1 start
     * value is always replaced by what getInt gives for that row. Ids are read as int.
     */
    public int getLastIdFromSongTable() {
        int nLastId = -1;
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  MAX (_id) FROM Song", null);
        while (cursor.moveToNext()) {
            nLastId = cursor.getInt(0);
        }
        cursor.close();
        return nLastId;
    }

    /**
     * Like getLastIdFromSongTable, the single MIN row always overwrites the 0 start value.
     */
    public int getFirstIdFromSongTable() {
        int nFirstId = 0;
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  MIN (_id) FROM Song", null);
        while (cursor.moveToNext()) {
            nFirstId = cursor.getInt(0);
        }
        cursor.close();
        return nFirstId;
    }





    //
    // Cross joins methods
    //

    public void addTagToMusic(long id, long musicId, long catId, long tagId, long subTagId, boolean isEnable) {
        // The caller supplies the _id, so REPLACE overwrites the CrossSongsTags row with that id
        // instead of adding another.
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("song_id", musicId);
        cv.put("category_id", catId);
        cv.put("tag_id", tagId);
        cv.put("sub_tag_id", subTagId);
        cv.put("is_enable", isEnable ? 1 : 0);
        db.replace("CrossSongsTags", null, cv);
    }

    /**
     * Writes one tape-to-song link under a caller-chosen _id; an existing row with that id is
     * replaced.
     */
    public void addSongToTape(long id, long tape_id, long musicId, boolean isEnable) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("tape_id", tape_id);
        cv.put("song_id", musicId);
        cv.put("is_enable", isEnable ? 1 : 0);
        db.replace("CrossTapeSongs", null, cv);

    }

    /**
     * Writes one tape-to-tag link under a caller-chosen _id; a sub_tag_id of -1 marks a link to
     * the tag itself rather than to one of its subtags.
     */
    public void addTagToTape(long id, long tape_id, long catId, long tagId, long subTagId, boolean isEnable) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("tape_id", tape_id);
        cv.put("category_id", catId);
        cv.put("tag_id", tagId);
        cv.put("sub_tag_id", subTagId);
        cv.put("is_enable", isEnable ? 1 : 0);
        db.replace("CrossTapeTags", null, cv);
    }

    /**
     * Walks categories, then tags, then subtags, and writes one disabled link for each tag and
     * each subtag.
     */
    public void addTagToMusic(long id, List<Category> mTagsList) {
        for (Category category : mTagsList) {
            addTagToMusicCategory(id, category);
        }
    }

    public void addTagToMusicCategory(long id, Category category) {
        for (Tag tag : category.getTagsList()) {
            addTagToMusicTag(id, tag);
        }
    }

    /**
     * No _id is put, so SQLite assigns one; whether a repeat call adds a second row or replaces
     * the first depends on the table's unique constraints. A sub_tag_id of -1 marks the tag-level
     * row, and each subtag gets its own row below.
     */
    public void addTagToMusicTag(long id, Tag tag) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("song_id", id);
        cv.put("category_id", tag.getCategoryId() );
        cv.put("tag_id", tag.getId() );
        cv.put("is_enable", 0 );
        cv.put("sub_tag_id", -1);
        db.replace("CrossSongsTags", null, cv);
        if (!tag.getSubTagsList().isEmpty()) {
            for (SubTag subTag : tag.getSubTagsList()) {
                addTagToMusicSubTag(id, subTag);
            }
        }
    }

    /**
     * The subtag row carries its own category_id and tag_id, so it can be found by tag_id as well
     * as by sub_tag_id.
     */
    public void addTagToMusicSubTag(long id, SubTag subTag) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("song_id", id);
        cv.put("category_id", subTag.getCategoryId() );
        cv.put("tag_id", subTag.getTagId() );
        cv.put("is_enable", 0 );
        cv.put("sub_tag_id", subTag.getId() );
        db.replace("CrossSongsTags", null, cv);
    }

    // remove tags

    public void clearTagFromMusic(String id) {
        // Links are disabled, not deleted: each row is rewritten under its own _id with is_enable
        // false, which is stored as 0 and read back as false by the checks against 1.
        List<CrossItem> mTagsList = getTagToMusic(id);
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // cv is reused, but all six keys are put again on each pass.
        for (CrossItem item : mTagsList) {
            cv.put("_id", item.getId());
            cv.put("song_id", id);
            cv.put("category_id", item.getCategoryId());
            cv.put("tag_id", item.getTagId());
            cv.put("sub_tag_id", item.getSubTagId());
            cv.put("is_enable", false);
            db.replace("CrossSongsTags", null, cv);
        }
        db.close();
    }

    // getting tags

    public List<CrossItem> getTagToMusic(String id) {
        List<CrossItem> tagsToSong = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Returns every link of the song, enabled or not, in query order. Column order is _id,
        // song_id, category_id, tag_id, sub_tag_id, is_enable.
        Cursor cursor = db.rawQuery("SELECT * FROM CrossSongsTags WHERE song_id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            CrossItem crossItem = new CrossItem(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                    cursor.getLong(3), cursor.getLong(4), cursor.getLong(5) == 1);
            tagsToSong.add(crossItem);
        }
        cursor.close();
        return tagsToSong;
    }

    public List<CrossTapeSongs> getSongsToTape(String id) {
        List<CrossTapeSongs> songsToTape = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Returns every link of the tape, enabled or not. Columns are _id, tape_id, song_id,
        // is_enable.
        Cursor cursor = db.rawQuery("SELECT * FROM CrossTapeSongs WHERE tape_id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            CrossTapeSongs crossItem = new CrossTapeSongs(cursor.getLong(0), cursor.getLong(1),
                    cursor.getLong(2), cursor.getLong(3) == 1);
            songsToTape.add(crossItem);
        }
        cursor.close();
        return songsToTape;
    }

    public CrossTapeCategories getCategoriesToTape(String tape_id, String cat_id, String tag_id, String sub_tag_id) {

        // Stays null if no row matches; if several rows match, the last one read is returned.
        CrossTapeCategories categoriesToTape = null;
        SQLiteDatabase db = mDataBase.getReadableDatabase();

        // Pass "-1" as sub_tag_id to fetch the link for the tag itself.
        Cursor cursor = db.rawQuery("SELECT * FROM CrossTapeTags WHERE tape_id = ? AND category_id = ? AND tag_id = ? AND sub_tag_id = ?",
                new String[]{tape_id, cat_id, tag_id, sub_tag_id});
        while (cursor.moveToNext()) {
            CrossTapeCategories crossItem = new CrossTapeCategories(cursor.getLong(0), cursor.getLong(1),
                    cursor.getLong(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5) == 1);
            categoriesToTape = crossItem;
        }
        cursor.close();
        return categoriesToTape;
    }

    public List<Song> getSongsListFromTapeId(String tape_id) {
        List<Song> mSongResultList = new ArrayList<>();
        List<Song> mSongTotalList = this.getSongsList();
        List<CrossTapeSongs> crossItemList = this.getSongsToTape(tape_id);

        // The result follows the order of the cross rows, not the song sort, and a song appears
        // once for each enabled link it has. Links to ids missing from Song are skipped.
        for (CrossTapeSongs crossItem : crossItemList){

            for(Song song : mSongTotalList){
                if( song.getId() == crossItem.getSongId()  ) {
                    if( crossItem.isEnable() == true ) {
                        mSongResultList.add(song);
                    }
                }
            }
        }

        return mSongResultList;
    }

    /**
     * Builds copies of the categories holding only the parts enabled for the tape. A tag without
     * subtags is kept if its -1 link is enabled. A tag with subtags is kept if its own link or any
     * subtag link is enabled, and keeps only the enabled subtags. A category is kept only if it
     * keeps a tag.
     */
    public List<Category> getCategoriesListFromTapeId(String tape_id) {
        List<Category> mCategoryResultList = new ArrayList<>();
        List<Category> mCategoryTotalList = this.getCategoriesList();

        for( Category category : mCategoryTotalList ) {
            // The copy gets only id and name; its enable flag is not set from the stored category.
            Category resultCategory = new Category();
            resultCategory.setId( category.getId() );
            resultCategory.setName( category.getName() );

            for( Tag tag : category.getTagsList() ) {
                CrossTapeCategories crossItem1 = this.getCategoriesToTape(tape_id, String.valueOf(category.getId()), String.valueOf(tag.getId()), "-1");
                // Example: tag A with subtags a1 and a2, where only a2's link is enabled and A's
                // own link is not, yields A with subtags [a2] and its enable flag false; A is
                // still kept because a subtag is enabled.
                if( tag.getSubTagsList().isEmpty() == false ) {
                    Tag resultTag = new Tag();
                    if( (crossItem1 != null) && (crossItem1.isEnable() == true) ) {
                        resultTag.setIsEnable( true );
                    } else {
                        resultTag.setIsEnable( false );
                    }
                    resultTag.setId( tag.getId() );
                    resultTag.setName( tag.getName() );
                    resultTag.setCategoryId( tag.getCategoryId() );

                    for( SubTag subTag : tag.getSubTagsList() ) {
                        // The subtag's own category and tag ids are used in the lookup, not the
                        // ids of the loop's category and tag.
                        CrossTapeCategories crossItem2 = this.getCategoriesToTape(tape_id, String.valueOf(subTag.getCategoryId()), String.valueOf(subTag.getTagId()), String.valueOf(subTag.getId()));
                        if( (crossItem2 != null) && (crossItem2.isEnable() == true) ) {
                            resultTag.getSubTagsList().add( subTag );
                        }
                    }
                    if( resultTag.isEnable() || (resultTag.getSubTagsList().isEmpty() == false) ) {
                        resultCategory.getTagsList().add( resultTag );
                    }
                } else {
                    if( (crossItem1 != null) && (crossItem1.isEnable() == true) ) {
                        // Here the original Tag object is added, not a copy.
                        resultCategory.getTagsList().add( tag );
                    }
                }
            }
            if( resultCategory.getTagsList().isEmpty() == false ) {
                mCategoryResultList.add( resultCategory );
            }
        }

        return mCategoryResultList;
    }

    //
    // Music
    //

    public List<Song> getSongsList() {
        List<Song> songList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Columns by position: 0 _id, 1 title, 2 artist, 3 year, 4 data, 5 album, 6 genre, 7
        // duration, 8 track, 9 is_enable, 10 is_exist, 11 tag_color.
        Cursor cursor = db.rawQuery("SELECT * FROM Song", new String[]{});
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setId(cursor.getLong(0));
            song.setTitle(cursor.getString(1));
            song.setArtist(cursor.getString(2));
            song.setYear(cursor.getString(3));
            song.setData(cursor.getString(4));
            song.setAlbum(cursor.getString(5));
            song.setGenre(cursor.getString(6));
            song.setDuration(cursor.getLong(7));
            song.setTrack(cursor.getInt(8));
            song.setIsChecked(cursor.getInt(9) == 1);
            song.setExist(cursor.getInt(10));
            song.setColor(cursor.getInt(11));
            songList.add(song);
        }
        // Sorting runs on the finished list, so closing the cursor afterwards is independent of
        // it.
        Collections.sort(songList, new DataBaseUtils.SongsComparator());
        cursor.close();
        return songList;
    }




    /**
     * Reads the same columns as getSongsList but sorts with SongsComparator2.
     */
    public List<Song> getSongsListSortedById() {
        List<Song> songList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Song", new String[]{});
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setId(cursor.getLong(0));
            song.setTitle(cursor.getString(1));
            song.setArtist(cursor.getString(2));
            song.setYear(cursor.getString(3));
            song.setData(cursor.getString(4));
            song.setAlbum(cursor.getString(5));
            song.setGenre(cursor.getString(6));
            song.setDuration(cursor.getLong(7));
            song.setTrack(cursor.getInt(8));
            song.setIsChecked(cursor.getInt(9) == 1);
            song.setExist(cursor.getInt(10));
            song.setColor(cursor.getInt(11));
            songList.add(song);
        }
        Collections.sort(songList, new DataBaseUtils.SongsComparator2());
        cursor.close();
        return songList;
    }

    /**
     * The artist must match exactly. Every song returned is marked checked, whatever column 9
     * holds.
     */
    public List<Song> getSongsListByArtist(String artist) {
        List<Song> songList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Song WHERE artist = ?", new String[]{artist});
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setId(cursor.getLong(0));
            song.setTitle(cursor.getString(1));
            song.setArtist(cursor.getString(2));
            song.setYear(cursor.getString(3));
            song.setData(cursor.getString(4));
            song.setAlbum(cursor.getString(5));
            song.setGenre(cursor.getString(6));
            song.setDuration(cursor.getLong(7));
            song.setTrack(cursor.getInt(8));
            song.setIsChecked(true);
            song.setExist(cursor.getInt(10));
            song.setColor(cursor.getInt(11));
            songList.add(song);
        }
        Collections.sort(songList, new DataBaseUtils.SongsComparator());
        cursor.close();
        return songList;
    }

    private List<CrossItem> getSongByTag(boolean isTag, String id) {
        List<CrossItem> tagsToSong = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Only the column name is concatenated, and it is one of two fixed literals; the id and
        // the enabled flag "1" are bound. Only enabled links are returned.
        Cursor cursor = db.rawQuery("SELECT * FROM CrossSongsTags WHERE " + (isTag ? "tag_id" : "sub_tag_id") + " = ? AND " +
                "is_enable" + " = ?", new String[]{id, "1"});
        while (cursor.moveToNext()) {
            CrossItem crossItem = new CrossItem(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                    cursor.getLong(3), cursor.getLong(4), cursor.getLong(5) == 1);
            tagsToSong.add(crossItem);
        }
        cursor.close();
        return tagsToSong;
    }


    /**
     * One query per enabled link. With isTag true the tag_id match also hits subtag rows of that
     * tag, so a song enabled for the tag and for one of its subtags appears twice.
     */
    public List<Song> getSongsListByTags(boolean isTag, String tag_id) {
        List<Song> songList = new ArrayList<>();
        List<CrossItem> tagsToSong = getSongByTag(isTag, tag_id);
        for (CrossItem item : tagsToSong) {
            SQLiteDatabase db = mDataBase.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM Song WHERE _id = ?", new String[]{String.valueOf(item.getSongId())});
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setId(cursor.getLong(0));
                song.setTitle(cursor.getString(1));
                song.setArtist(cursor.getString(2));
                song.setYear(cursor.getString(3));
                song.setData(cursor.getString(4));
                song.setAlbum(cursor.getString(5));
                song.setGenre(cursor.getString(6));
                song.setDuration(cursor.getLong(7));
                song.setTrack(cursor.getInt(8));
                song.setIsChecked(true);
                song.setExist(cursor.getInt(10));
                song.setColor(cursor.getInt(11));
                songList.add(song);
            }
            // The list is re-sorted after each link's query, so it ends up sorted after the last
            // one.
            Collections.sort(songList, new DataBaseUtils.SongsComparator());
            cursor.close();
        }
        return songList;
    }

    //
    // Tapes
    //


    public Tape insertReplaceTape(Tape tape) {
        // Returns the reloaded tape on insert, a new object whose id comes from the database, so
        // callers must use the return value.
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", tape.getName());
        cv.put("small_image_id", tape.getSmallImageId());
        cv.put("big_image_id", tape.getBigImageId());
        cv.put("date_time", tape.getAddtime() );

        Log.d("DataBaseHelper", "==================================");
        Log.d("DataBaseHelper", "tape.getAddtime() : " + tape.getAddtime());
        Log.d("DataBaseHelper", "==================================");

        // A new tape gets a clock-based id and a disabled link to every tag, subtag and song; an
        // existing tape is replaced and gains links only for songs it has none for yet.
        if (tape.getId() == -1) {
            Log.d("DataBaseHelper", "==================================");
            Log.d("DataBaseHelper", "insertReplaceTape tape.getId() == -1");
            Log.d("DataBaseHelper", "==================================");
            // new tape add

            String _tapeId = this.uniqTapeId();
            cv.put("_id", _tapeId );
            db.insert("Tape", null, cv);

            // The tape is re-read so the returned object carries the stored _id as a long and the
            // stored date_time.
            tape = getTape( _tapeId );
            Log.d("DataBaseHelper", "==================================");
            Log.d("DataBaseHelper", "insertReplaceTape tape.getId() : " + tape.getId());
            Log.d("DataBaseHelper", "insertReplaceTape tape.getAddtime() : " + tape.getAddtime());
            Log.d("DataBaseHelper", "==================================");



            List<Category> mTagsList = getCategoriesList();
            for (Category category : mTagsList) {
                addCategoryToTape(tape.getId(), category);
            }
            List<Song> mSongsList = getSongsList();
            for (Song song : mSongsList) {
                addMusicToTape(tape.getId(), song);
            }
            Log.d("DataBaseHelper", "insertReplaceTape songList size ==" + mSongsList.size() );

        } else {
            // tape update
            Log.d("DataBaseHelper", "==================================");
            Log.d("DataBaseHelper", "insertReplaceTape tape.getId() != -1");
            Log.d("DataBaseHelper", "insertReplaceTape tape.getAddtime() : " + tape.getAddtime());
            Log.d("DataBaseHelper", "==================================");

            cv.put("_id", tape.getId());
            cv.put("date_time", tape.getAddtime());
            // REPLACE rewrites the whole Tape row with the values in cv.
            db.replace("Tape", null, cv);

            List<Song> mSongsList = getSongsList();
            // 테이프를 수정할 때 새로운 음원을 테이프에 추가
            List<CrossTapeSongs> _list = this.getSongsToTape( String.valueOf( tape.getId() ) );
            // contains compares boxed values, so getSongId and getId must box to the same type for
            // a stored link to be recognised.
            List<Long> _crossSongId = new ArrayList<Long>();
            for( CrossTapeSongs _song : _list ) {
                _crossSongId.add( _song.getSongId() );
            }
            for (Song song : mSongsList) {
                // Songs added to the library after the tape was created get a disabled link now;
                // links that exist, even disabled ones, are left alone.
                if( _crossSongId.contains( song.getId() ) == false ) {
                    addMusicToTape(tape.getId(), song);
                }
            }
        }
        return tape;
    }



    /**
     * Unlike insertReplaceTape, the tape keeps the id it already has and its date_time comes from
     * DataMan rather than from the tape.
     */
    public Tape insertImportTape(Tape tape, List<Song> _songs ) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("name", tape.getName());
        cv.put("small_image_id", tape.getSmallImageId());
        cv.put("big_image_id", tape.getBigImageId());

        String strCurTime = DataMan.getInstance().getDateTime();
        cv.put("date_time", strCurTime );


        Log.d("DataBaseHelper", "==================================");
        Log.d("DataBaseHelper", "insertImportTape tape.getId() == -1");
        Log.d("DataBaseHelper", "==================================");
        // new tape add
        String _tapeId = String.valueOf( tape.getId() );
        cv.put("_id", _tapeId );
        db.insert("Tape", null, cv);

        tape = getTape( _tapeId );
        // The tape is given the same time string that was written to date_time.
        tape.setAddTime( strCurTime );

        Log.d("DataBaseHelper", "==================================");
        Log.d("DataBaseHelper", "insertImportTape tape.getId() : " + tape.getId());
        Log.d("DataBaseHelper", "insertImportTape tape.getAddtime() : " + tape.getAddtime());
        Log.d("DataBaseHelper", "==================================");


        // 태그롤의 경우 기본 테이프 목록들
        List<Category> mTagsList = getCategoriesList();
        // As for a new tape, every tag, subtag and library song is linked, disabled.
        for (Category category : mTagsList) {
            addCategoryToTape(tape.getId(), category);
        }
        List<Song> mSongsList = getSongsList();
        for (Song song : mSongsList) {
            addMusicToTape(tape.getId(), song);
        }

        // 임프트하는 경우의 테이프에 담겨져 있는 곡들
        for (Song song : _songs) {
            addMusicToTape(tape.getId(), song);
        }

        Log.d("DataBaseHelper", "insertImportTape songList size ==" + _songs.size() );



        return tape;
    }



    /**
     * Only tag_color changes; the rest of the row stays as it is.
     */
    public void updateColorToSong( Song song ) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues _cv = new ContentValues();
        _cv.put("tag_color", song.getColor() );
        db.update("Song", _cv, "_id = " + song.getId(), null );
    }

    /**
     * New song links start disabled. removeSongFromTape sets the same flag back to 0 instead of
     * deleting the row.
     */
    public void addMusicToTape(long tape_id, Song song) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tape_id", tape_id );
        cv.put("song_id", song.getId() );
        cv.put("is_enable", 0 );
        db.replace("CrossTapeSongs", null, cv);
    }

    public void addCategoryToTape(long tape_id, Category category) {
        // Each tag is passed to addTagToTape, which also links its subtags.
        for (Tag tag : category.getTagsList()) {
            addTagToTape(tape_id, tag);
        }
    }

    /**
     * No _id is put, so SQLite assigns one. The tag-level row uses sub_tag_id -1, which
     * getCategoriesListFromTapeId asks for.
     */
    public void addTagToTape(long tape_id, Tag tag) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tape_id", tape_id );
        cv.put("category_id", tag.getCategoryId() );
        cv.put("is_enable", 0 );
        cv.put("tag_id", tag.getId() );
        cv.put("sub_tag_id", -1);
        db.replace("CrossTapeTags", null, cv);
        if (!tag.getSubTagsList().isEmpty()) {
            for (SubTag subTag : tag.getSubTagsList()) {
                addSubTagToTape(tape_id, subTag);
            }
        }
    }

    /**
     * The subtag row carries the subtag's own category_id and tag_id, matching the lookup in
     * getCategoriesListFromTapeId.
     */
    public void addSubTagToTape(long tape_id, SubTag subTag) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tape_id", tape_id );
        cv.put("category_id", subTag.getCategoryId() );
        cv.put("is_enable", 0 );
        cv.put("tag_id", subTag.getTagId() );
        cv.put("sub_tag_id", subTag.getId() );
        db.replace("CrossTapeTags", null, cv);
    }

    public Tape getTape(String id) {
        // Columns: 0 _id, 1 name, 2 small_image_id as int, 3 big_image_id as string, 4 date_time.
        // A blank Tape is returned if no row matches.
        Tape tape = new Tape();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Tape WHERE _id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            tape.setId(cursor.getLong(0));
            tape.setName(cursor.getString(1));
            tape.setSmallImageId(cursor.getInt(2));
            tape.setBigImageId(cursor.getString(3));
            tape.setAddTime( cursor.getString(4) );
        }
        cursor.close();
        return tape;
    }

    public List<Tape> getTapesList() {
        List<Tape> tapeList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Ordered oldest first by date_time; datetime() gives NULL for text it cannot parse, and
        // SQLite puts NULLs first in ascending order.
        Cursor cursor = db.rawQuery("SELECT * FROM Tape ORDER BY datetime(date_time) ASC", new String[]{});
        while (cursor.moveToNext()) {
            Tape tape = new Tape();
            tape.setId(cursor.getLong(0));
            tape.setName(cursor.getString(1));
            tape.setSmallImageId(cursor.getInt(2));
            tape.setBigImageId(cursor.getString(3));
            tape.setAddTime( cursor.getString(4) );
            tapeList.add(tape);
        }
        cursor.close();
        return tapeList;
    }

    public List<Tape> getTapesList2() {
        List<Tape> tapeList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Same as getTapesList but newest first, so unparseable date_time values come last.
        Cursor cursor = db.rawQuery("SELECT * FROM Tape ORDER BY datetime(date_time) DESC", new String[]{});
        while (cursor.moveToNext()) {
            Tape tape = new Tape();
            tape.setId(cursor.getLong(0));
            tape.setName(cursor.getString(1));
            tape.setSmallImageId(cursor.getInt(2));
            tape.setBigImageId(cursor.getString(3));
            tape.setAddTime( cursor.getString(4) );
            tapeList.add(tape);
        }
        cursor.close();
        return tapeList;
    }

    public void removeTape(String id) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // Removes the tape and all its song and tag links in one call, then closes the handle.
        db.execSQL("DELETE FROM Tape WHERE _id = ?", new String[]{id});
        db.execSQL("DELETE FROM CrossTapeSongs WHERE tape_id = ?", new String[]{id});
        db.execSQL("DELETE FROM CrossTapeTags WHERE tape_id = ?", new String[]{id});
        db.close();
    }

    public void removeSongFromTape(String tape_id, String song_id) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The link is kept with is_enable 0, so insertReplaceTape's update path still finds it and
        // does not add the song back.
        cv.put("is_enable", 0 );
        db.update("CrossTapeSongs", cv, "tape_id = ? AND song_id = ?", new String[] {tape_id, song_id});
        db.close();
    }

    // init default tags and its subtags for db
    public void initDefaultValues() {
        // Delegates to the wrapped DataBase.
        mDataBase.initDefaultValues();
    }

    public void initStarCount() {
        Log.d("DataBaseHelper", "######## initStarCount call !!");
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Counters and flags are stored as strings: counts as decimal text, purchase flags as "N"
        // or "Y".
        cv.put("star_count", "0" );
        cv.put("point_count", "0" );

        cv.put("buy_red_tape", "N");
        cv.put("buy_silver_tape", "N");
        cv.put("buy_blue_tape", "N");
        cv.put("buy_pink_tape", "N");
        cv.put("buy_indiepink_tape", "N");
        cv.put("buy_lightyellow_tape", "N");
        cv.put("buy_mint_tape", "N");
        cv.put("buy_purple_tape", "N");
        cv.put("buy_package1_tape", "N");
        cv.put("buy_package2_tape", "N");
        cv.put("buy_two_tapes", "N");
        cv.put("buy_five_tapes", "N");
        cv.put("buy_unlimited_tapes", "N");
        cv.put("tapes_count", "3");
        cv.put("buy_coin_11000", "N");
        cv.put("buy_coin_23500", "N");
        cv.put("buy_coin_60000", "N");
        cv.put("buy_remove_ads", "N");

        cv.put("buy_inner_tape_01", "N");
        cv.put("buy_inner_tape_02", "N");
        cv.put("buy_inner_tape_03", "N");
        cv.put("buy_inner_tape_04", "N");
        cv.put("buy_inner_tape_05", "N");
        cv.put("buy_inner_tape_06", "N");
        cv.put("buy_inner_tape_07", "N");
        cv.put("buy_inner_tape_08", "N");
        cv.put("buy_inner_tape_09", "N");
        cv.put("buy_inner_tape_10", "N");
        cv.put("buy_inner_tape_11", "N");
        cv.put("buy_inner_tape_12", "N");
        cv.put("buy_inner_tape_13", "N");
        cv.put("buy_inner_tape_14", "N");
        cv.put("buy_inner_tape_15", "N");
        cv.put("buy_inner_tape_16", "N");
        cv.put("buy_inner_tape_17", "N");

        cv.put("need_add_tapes_count", "Y" );

        // The update methods target _id = 1, so they only reach this row if it got that id; a
        // second call adds another row that updates never touch, while the getters return the last
        // row read.
        db.insert("star_count_table", null, cv);

    }

    public void updateStarCount(int starCount) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The count is stored as text: 15 becomes "15".
        cv.put("star_count", String.valueOf( starCount ) );
        db.update("star_count_table", cv, "_id = 1", null );
    }

    public void updateBuyHistory(String item, String isBuy ) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // item is used as the column name, so it must be one of the columns created by
        // initStarCount, for example "buy_remove_ads".
        cv.put( item, isBuy );
        db.update("star_count_table", cv, "_id = 1", null );
    }


    public String getStarCount() {
        String starCount = null;

        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // Every row is read and the last one wins; null is returned if the table is empty.
        Cursor cursor = db.query("star_count_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // getColumnIndex gives -1 for an unknown column name, so the column must exist.
            starCount = cursor.getString( cursor.getColumnIndex( "star_count" ) );
        }

        return starCount;
    }


    public String getBuyHistory(String item) {
        String isBuy = null;

        // item must be an existing column name; the value is the stored text, "N" or "Y" as
        // initStarCount writes it.
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        Cursor cursor = db.query("star_count_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            isBuy = cursor.getString( cursor.getColumnIndex( item ) );
        }

        return isBuy;
    }


    public String getPointCount() {
        String starCount = null;

        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // Reads point_count from the last row, or returns null if there are no rows.
        Cursor cursor = db.query("star_count_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            starCount = cursor.getString( cursor.getColumnIndex( "point_count" ) );
        }

        return starCount;
    }

    public void updatePointCount(int pointCount) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Stored as text, like the star count, in the row with _id 1.
        cv.put("point_count", String.valueOf( pointCount ) );
        db.update("star_count_table", cv, "_id = 1", null );
    }




    // 언어를 바꾸면 기본 태그 목록을 다시 읽어, 이미 만들어진 태그의 이름만 같은 순서대로 바꾼다.

    public void updateChangeLanguageTags(Context _ctx) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        Gson gson = new Gson();

        // The default category tree is parsed from the JSON in the raw resource for the current
        // locale and then paired with the stored tree by position.
        Category[] new_cats = gson.fromJson(rawToString( R.raw.defaults, _ctx ), Category[].class);

        // Pairing by index only works if the stored categories keep the same order as the
        // defaults; a sorted list could pair different categories.
        List<Category> list_cur_category = this.getCategoriesListNoneSort();  // 원래순으로 정렬되로록.

        // A category or tag the user deleted shortens the stored lists; renaming stops at their end.
        for( int i=0; i<new_cats.length && i<list_cur_category.size(); i++ ) {
            Category new_cat = new_cats[i];
            Category old_cat = list_cur_category.get(i);
            Log.d("DataBaseHelper", "change new_cat name : " + new_cat.getName() + " / old_cat name : " + old_cat.getName() );

            List<Tag> new_tags = new_cat.getTagsList();
            List<Tag> old_tags = old_cat.getTagsList();

            Log.d("DataBaseHelper", "change new_tags size : " + new_tags.size() + " / old_tags size : " + old_tags.size() );

            // Example: defaults with 4 tags and a stored category with 3 tags rename only the
            // first 3 tags. Category names and subtags are not changed.
            for( int j=0; j<new_tags.size() && j<old_tags.size(); j++ ) {
                Tag new_tag = new_tags.get(j);
                Tag old_tag = old_tags.get(j);

                Log.d("DataBaseHelper", "change tag id : " + old_tag.getId() + " / name : " + new_tag.getName() );

                ContentValues cv = new ContentValues();
                cv.put("name", new_tag.getName());
                // Only the name column changes, so the tag's id and its cross-table links stay as
                // they are.
                db.update("Tags", cv, "_id = " + old_tag.getId(), null);
            }
        }

    }


    private static String rawToString(int rawId, Context context) {
        // The stream is copied one byte at a time into memory and decoded with the platform
        // default charset.
        InputStream inputStream = context.getResources().openRawResource(rawId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return  byteArrayOutputStream.toString();
    }

    //
    // Categories
    //
    public List<Category> getCategoriesListNoneSort() {
        // Same as getCategoriesList without the final sort, so categories come in whatever order
        // the unordered SELECT returns.
        List<Category> categoryList = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Categories", new String[]{});
        while (cursor.moveToNext()) {
            Category category = new Category();
            int cat_id = cursor.getInt(0);
            category.setId(cat_id);
            category.setName(cursor.getString(1));
            category.setIsEnable(cursor.getInt(2) == 1);
            category.setTagsList(getTagsList(String.valueOf(cat_id)));
            categoryList.add(category);
        }
        cursor.close();
        return categoryList;
    }

}
