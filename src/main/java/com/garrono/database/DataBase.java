/*
 * Keeps the app's SQLite store of categories, tags, sub-tags, songs and tapes, plus a table of
 * purchase and count fields, and seeds it after first creation. The framework calls onCreate the
 * first time the file is opened, which builds the tables and marks defaults as pending. It calls
 * onUpgrade on a version rise, which drops every table and runs onCreate again. initDefaultValues
 * must then be called on the same instance: it adds a default tape, loads the category, tag and
 * sub-tag tree from a JSON raw resource, may add a second tape, and links songs to the tapes.
 * getRandom and rawToString exist only to serve that seeding.
 */
package com.garrono.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DataBase extends SQLiteOpenHelper {
	private Context mContext;

	private boolean bCreate = false;
	private final static int DATA_BASE_VERSION 				= 4; // current database version

	/**
	 * Starts true, so initDefaultValues does nothing unless onCreate (directly or through
	 * onUpgrade) has run on this same instance and set it to false.
	 */
	private boolean mIsDefaultsInitialized = true;

	public DataBase(Context context) {
		// Raising DATA_BASE_VERSION makes the framework call onUpgrade, which discards all stored
		// rows.
		super(context, "GarroNo.db", null, DATA_BASE_VERSION);
		Log.d("DataBase", "~~~~~~~~~~~ DataBase call !!");
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		bCreate = true;

		Log.d("DataBase", "~~~~~~~~~~~ onCreate call !!");

		db.execSQL("CREATE TABLE IF NOT EXISTS Categories (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT, " +
				"is_enable INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS Tags (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT, " +
				"category_id INTEGER, " +
				"is_enable INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS SubTags (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT, " +
				"category_id INTEGER, " +
				"tag_id INTEGER, " +
				"is_enable INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS Song (" +
				"_id INTEGER PRIMARY KEY, " +
				"title TEXT, " +
				"artist TEXT, " +
				"year TEXT, " +
				"data TEXT, " +
				"album TEXT, " +
				"genre TEXT, " +
				"duration INTEGER, " +
				"track INTEGER, " +
				"is_enable INTEGER, " +
				"is_exist INTEGER, " +
				"tag_color INTEGER);");

		// Links a song to a category, tag and sub-tag by id; CrossTapeTags below does the same for
		// a tape.
		db.execSQL("CREATE TABLE IF NOT EXISTS CrossSongsTags (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"song_id INTEGER, " +
				"category_id INTEGER, " +
				"tag_id INTEGER, " +
				"sub_tag_id INTEGER, " +
				"is_enable INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS Tape (" +
				"_id INTEGER PRIMARY KEY, " +
				"name TEXT, " +
				"small_image_id INTEGER, " +
				"big_image_id TEXT, " +
				"date_time TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS CrossTapeSongs (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"tape_id INTEGER, " +
				"song_id INTEGER, " +
				"is_enable INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS CrossTapeTags (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"tape_id INTEGER, " +
				"category_id INTEGER, " +
				"tag_id INTEGER, " +
				"sub_tag_id INTEGER, " +
				"is_enable INTEGER);");

		// No column here has a default, so every insert must supply all of them or fail the NOT
		// NULL constraint.
		db.execSQL("CREATE TABLE IF NOT EXISTS star_count_table(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"star_count TEXT NOT NULL, " +
				"point_count TEXT NOT NULL, " +
				"buy_red_tape TEXT NOT NULL, " +
				"buy_silver_tape TEXT NOT NULL, " +
				"buy_blue_tape TEXT NOT NULL, " +
				"buy_pink_tape TEXT NOT NULL, " +
				"buy_indiepink_tape TEXT NOT NULL, " +
				"buy_lightyellow_tape TEXT NOT NULL, " +
				"buy_mint_tape TEXT NOT NULL, " +
				"buy_purple_tape TEXT NOT NULL, " +
				"buy_package1_tape TEXT NOT NULL, " +
				"buy_package2_tape TEXT NOT NULL, " +
				"buy_two_tapes TEXT NOT NULL, " +
				"buy_five_tapes TEXT NOT NULL, " +
				"buy_unlimited_tapes TEXT NOT NULL, " +
				"tapes_count TEXT NOT NULL, " +
				"buy_coin_11000 TEXT NOT NULL, " +
				"buy_coin_23500 TEXT NOT NULL, " +
				"buy_coin_60000 TEXT NOT NULL, " +
				"buy_remove_ads TEXT NOT NULL, " +
				"buy_inner_tape_01 TEXT NOT NULL, " +
				"buy_inner_tape_02 TEXT NOT NULL, " +
				"buy_inner_tape_03 TEXT NOT NULL, " +
				"buy_inner_tape_04 TEXT NOT NULL, " +
				"buy_inner_tape_05 TEXT NOT NULL, " +
				"buy_inner_tape_06 TEXT NOT NULL, " +
				"buy_inner_tape_07 TEXT NOT NULL, " +
				"buy_inner_tape_08 TEXT NOT NULL, " +
				"buy_inner_tape_09 TEXT NOT NULL, " +
				"buy_inner_tape_10 TEXT NOT NULL, " +
				"buy_inner_tape_11 TEXT NOT NULL, " +
				"buy_inner_tape_12 TEXT NOT NULL, " +
				"buy_inner_tape_13 TEXT NOT NULL, " +
				"buy_inner_tape_14 TEXT NOT NULL, " +
				"buy_inner_tape_15 TEXT NOT NULL, " +
				"buy_inner_tape_16 TEXT NOT NULL, " +
				"buy_inner_tape_17 TEXT NOT NULL, " +
				"need_add_tapes_count TEXT NOT NULL);");

		// Defaults will be initialized in initDefaultValues()
		mIsDefaultsInitialized = false;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DataBase", "~~~~~~~~~~~ onUpgrade call !! oldVersion : " + oldVersion + " / newVersion : " + newVersion);

		// The drops ignore oldVersion and newVersion, so any upgrade from any version wipes all
		// data before the tables are rebuilt.
		db.execSQL("DROP TABLE IF EXISTS Categories");
		db.execSQL("DROP TABLE IF EXISTS Tags");
		db.execSQL("DROP TABLE IF EXISTS SubTags");
		db.execSQL("DROP TABLE IF EXISTS Song");
		db.execSQL("DROP TABLE IF EXISTS CrossSongsTags");
		db.execSQL("DROP TABLE IF EXISTS Tape");
		db.execSQL("DROP TABLE IF EXISTS CrossTapeSongs");
		db.execSQL("DROP TABLE IF EXISTS CrossTapeTags");
		db.execSQL("DROP TABLE IF EXISTS star_count_table");

		// Besides rebuilding the tables, this sets mIsDefaultsInitialized to false, so the seed
		// data is added again afterwards.
		onCreate(db);
	}

	public void changeTapeTable() {
		Log.d("DataBase", "~~~~~~~~~~~ changeTapeTable call !!");

	}

	public void initDefaultValues() {
		// Also guards against a second call on the same instance, since the flag is set to true at
		// the end.
		if (mIsDefaultsInitialized)
			return;

		SQLiteDatabase db = getWritableDatabase();

		// Disk syncing is turned off for the bulk inserts and set back to NORMAL once the
		// transaction has ended.
		db.execSQL("PRAGMA synchronous=OFF");
		db.beginTransaction();

		// Add default tape
		Tape tape = new Tape();
		tape.setName("All my music");
		tape.setBigImageId(C.TAPE_DRAWABLE_NAME[C.TAPE_DRAWABLE_NAME.length - 1]);
		tape.setSmallImageId(R.drawable.ic_tape_blue_small);

		String strCurTime = DataMan.getInstance().getDateTime();
		tape.setAddTime(strCurTime);

		// The returned tape replaces the local one, and that returned object is what
		// crossTapeSongs later links songs to.
		tape = GarroNoApp.mDataBase.insertReplaceTape(tape);

		// Map all songs by their id
		HashMap<Long, Song> songs = new HashMap<Long, Song>();
		// Keyed by song id, so songs that share an id collapse into one map entry.
		List<Song> songsList = GarroNoApp.mDataBase.getSongsList();
		for (Song song : songsList) {
			songs.put(song.getId(), song);
		}

		Gson gson = new Gson();
		// Gson reads the raw JSON as an array of categories, each holding its own tag list and
		// each tag its own sub-tag list.
		Category[] cats = gson.fromJson(rawToString(R.raw.defaults, mContext), Category[].class);

		long start = System.currentTimeMillis();
		// Tag row ids run across the whole table, so the tags are counted over all categories.
		int tagId = 0;
		for (int i = 0; i < cats.length; i++) {
			Category cat = cats[i];
			cat.setId(-1);
			cat.setIsEnable(true);
			GarroNoApp.mDataBase.insertReplaceCategory(cat);

			List<Tag> tags = cat.getTagsList();
			for (int j = 0; j < tags.size(); j++) {
				Tag tag = tags.get(j);
				tag.setIsEnable(true);
				tag.setId(-1);
				// The category id is its 1-based position in the JSON, which matches its row id
				// only on freshly created, empty tables. For example, the third category gets id
				// 3.
				tag.setCategoryId(i + 1);
				GarroNoApp.mDataBase.insertReplaceTag(tag);
				// Counting after the insert makes tagId the 1-based row number of this tag across
				// all categories. For example, if the first category has 2 tags, the second
				// category's first tag is number 3.
				tagId++;

				List<SubTag> subs = tag.getSubTagsList();
				for (int l = 0; l < subs.size(); l++) {
					SubTag subTag = subs.get(l);
					subTag.setId(-1);
					subTag.setIsEnable(true);
					subTag.setCategoryId(i + 1);
					// Like the category ids, this is the tag's row id on a freshly created table.
					subTag.setTagId(tagId);
					GarroNoApp.mDataBase.insertReplaceSubTag(subTag);
				}
			}
		}

		Log.d("init_time",
				"init time: " + (System.currentTimeMillis() - start));

		// Add a second tape with random songs
		Tape tapeRandom = new Tape();

		// Skipped with zero or one song, and the linking step below uses the same condition.
		if (songsList.size() > 1) {
			tapeRandom.setName("Awesome Mix Vol. 3");
			tapeRandom.setBigImageId(C.TAPE_DRAWABLE_NAME[1]);
			tapeRandom.setSmallImageId(R.drawable.ic_tape_red_small);

			String strCurTime2 = DataMan.getInstance().getDateTime();
			tapeRandom.setAddTime(strCurTime2);

			tapeRandom = GarroNoApp.mDataBase.insertReplaceTape(tapeRandom);
		}

		// This commits the tape, category, tag and sub-tag inserts together. The song links below
		// run after it, outside the transaction.
		db.setTransactionSuccessful();
		db.endTransaction();

		db.execSQL("PRAGMA synchronous=NORMAL");

		// Cross tape songs
		new DataBaseUtils().crossTapeSongs(tape, songs);

		if (songsList.size() > 1) {
			HashMap<Long, Song> songsRandom = new HashMap<Long, Song>();
			// With exactly two songs, only the first goes on the random tape, since 2 / 3 would
			// pick none.
			if (songsList.size() == 2) {
				songsRandom.put(songsList.get(0).getId(), songsList.get(0));
			} else {
				// Random the song from all songs
				ArrayList<Integer> randomNum = getRandom(songsList.size(),
						songsList.size() / 3);
				for (int i = 0; i < randomNum.size(); i++) {
					songsRandom.put(songsList.get(randomNum.get(i)).getId(),
							songsList.get(randomNum.get(i)));
				}
			}
			// Random songs to this tape
			new DataBaseUtils().crossTapeSongs(tapeRandom, songsRandom);
		}

		mIsDefaultsInitialized = true;
	}



	/**
	 * Returns nCount distinct indexes drawn from 0 to nMaxLimit - 1 in random order.
	 */
	private ArrayList<Integer> getRandom(int nMaxLimit, int nCount) {
		ArrayList<Integer> tempRanNumber = new ArrayList<Integer>();

		for (int i = 0; i < nMaxLimit; i++) {
			tempRanNumber.add(i);
		}

		// Shuffling the full range and then taking a prefix guarantees no index repeats.
		Collections.shuffle(tempRanNumber);
		Log.d("SplashActivity", "=====================================");
		System.out.println("tempRanNumber : " + tempRanNumber);
		Log.d("SplashActivity", "=====================================");

		ArrayList<Integer> ranNumber = new ArrayList<Integer>();
		// nCount must not exceed nMaxLimit, or get throws IndexOutOfBoundsException.
		for (int i = 0; i < nCount; i++) {
			ranNumber.add(tempRanNumber.get(i));
		}

		Log.d("SplashActivity", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		System.out.println("ranNumber : " + ranNumber);
		Log.d("SplashActivity", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

		return ranNumber;
	}

	/**
	 * Get the text from a raw resouce as a string.
	 * @param rawId The ID of the raw to load
	 * @param context Needed to open the RAW resource
	 * @return The text read so far, which may be partial if reading failed
	 */
	private static String rawToString(int rawId, Context context) {
	    InputStream is = context.getResources().openRawResource(rawId);

	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

	    try {
	        // Reads one byte at a time until read returns -1 at the end of the stream.
	        int b = is.read();
	        while (b != -1) {
	            byteArrayOutputStream.write(b);
	            b = is.read();
	        }
	        is.close();
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }

	    // The collected bytes are decoded with the platform's default charset.
	    return byteArrayOutputStream.toString();
	}
}
