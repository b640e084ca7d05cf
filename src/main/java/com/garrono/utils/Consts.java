/*
 * Holds shared string and number constants: purchase product ids, the database file name, version,
 * table and column names, keys for stored counts and preferences, an animation length, and request
 * and selection codes. Nothing here is computed. The values matter only through the code that
 * passes them on, so a renamed string no longer matches data written under the old one.
 */
package com.garrono.utils;

public class Consts {
	/**
	 * Product id strings, one each for purchasable skins, skin packages, tape bundles, ad removal
	 * and coin packs.
	 */
	public final static String BUY_SKIN_PINK_TAPE = "buy_pink_tape";
	public final static String BUY_SKIN_RED_TAPE = "buy_red_tape";
	public final static String BUY_SKIN_PURPLE_TAPE = "buy_purple_tape";
	public final static String BUY_SKIN_INDIEPINK_TAPE = "buy_indiepink_tape";
	public final static String BUY_SKIN_LIGHTYELLOW_TAPE = "buy_lightyellow_tape";
	public final static String BUY_SKIN_BLUE_TAPE = "buy_blue_tape";
	public final static String BUY_SKIN_MINT_TAPE = "buy_mint_tape";
	public final static String BUY_SKIN_SILVER_TAPE = "buy_silver_tape";
	public final static String BUY_SKIN_PACKAGE1_TAPE = "buy_package1_tape";
	public final static String BUY_SKIN_PACKAGE2_TAPE = "buy_package2_tape";
	/**
	 * Seventeen inner tape ids, numbered 01 to 17 with two digits each.
	 */
	public final static String BUY_SKIN_INNER_TAPE_01 = "buy_inner_tape_01";
	public final static String BUY_SKIN_INNER_TAPE_02 = "buy_inner_tape_02";
	public final static String BUY_SKIN_INNER_TAPE_03 = "buy_inner_tape_03";
	public final static String BUY_SKIN_INNER_TAPE_04 = "buy_inner_tape_04";
	public final static String BUY_SKIN_INNER_TAPE_05 = "buy_inner_tape_05";
	public final static String BUY_SKIN_INNER_TAPE_06 = "buy_inner_tape_06";
	public final static String BUY_SKIN_INNER_TAPE_07 = "buy_inner_tape_07";
	public final static String BUY_SKIN_INNER_TAPE_08 = "buy_inner_tape_08";
	public final static String BUY_SKIN_INNER_TAPE_09 = "buy_inner_tape_09";
	public final static String BUY_SKIN_INNER_TAPE_10 = "buy_inner_tape_10";
	public final static String BUY_SKIN_INNER_TAPE_11 = "buy_inner_tape_11";
	public final static String BUY_SKIN_INNER_TAPE_12 = "buy_inner_tape_12";
	public final static String BUY_SKIN_INNER_TAPE_13 = "buy_inner_tape_13";
	public final static String BUY_SKIN_INNER_TAPE_14 = "buy_inner_tape_14";
	public final static String BUY_SKIN_INNER_TAPE_15 = "buy_inner_tape_15";
	public final static String BUY_SKIN_INNER_TAPE_16 = "buy_inner_tape_16";
	public final static String BUY_SKIN_INNER_TAPE_17 = "buy_inner_tape_17";
	public final static String BUY_TWO_TAPES = "buy_two_tapes";
	public final static String BUY_FIVE_TAPES = "buy_five_tapes";
	public final static String BUY_UNLIMITED_TAPES = "buy_unlimited_tapes";
	public final static String BUY_REMOVE_ADS = "buy_remove_ads";
	
	/**
	 * The numbers in these ids equal C.POINT_PURCHASE_COIN_11000, 23500 and 60000.
	 */
	public final static String BUY_COIN_11000 = "buy_coin_11000";
	public final static String BUY_COIN_23500 = "buy_coin_23500";
	public final static String BUY_COIN_60000 = "buy_coin_60000";
	
	//DataBase
	public static final String DATABASE_NAME = "GarroNo.db";
	public static final int DATABASE_VERSION = 4;
	public static final String DATABASE_TAPE_TABLE_CHANGE = "tape_table_change";
	public static final String DATABASE_TABLE_NAME = "star_count_table";
	
	public static final String DATABASE_TABLE_CATEGORIES = "Categories";
	public static final String DATABASE_COLUMN_CATEGORY_ID = "category_id";
	public static final String DATABASE_COLUMN_NAME = "name";
	public static final String DATABASE_COLUMN_TAPE_ID = "tape_id";
	/**
	 * The constant named SONG_COLOR holds the column name tag_color.
	 */
	public static final String DATABASE_COLUMN_SONG_COLOR = "tag_color";
	public static final String DATABASE_COLUMN_TAPE_ADD_TIME = "date_time";
	public static final String DATABASE_COLUMN_TAPE_SMALL_IMAGE = "small_image_id";
	public static final String DATABASE_COLUMN_TAPE_BIG_IMAGE = "big_image_id";

	public static final String DATABASE_TABLE_TAPE = "Tape";
	/**
	 * _id is the row-id column name that Android's CursorAdapter requires in any cursor it
	 * displays.
	 */
	public static final String DATABASE_COLUMN_ID = "_id";
	
	public static final String DATABASE_TABLE_SUB_TAGS = "SubTags";
	public static final String DATABASE_COLUMN_SUB_TAG_ID = "sub_tag_id";
	
	public static final String DATABASE_TABLE_TAGS = "Tags";
	public static final String DATABASE_TABLE_CROSS_TAPE_TAGS = "CrossTapeTags";
	public static final String DATABASE_COLUMN_TAG_ID = "tag_id";
	public static final String DATABASE_TABLE_SONG = "Song";
	
	public static final String DATABASE_COLUMN_ALBUM = "album";
	public static final String DATABASE_COLUMN_ARTIST = "artist";
	public static final String DATABASE_COLUMN_DATA = "data";
	public static final String DATABASE_COLUMN_DURATION = "duration";
	public static final String DATABASE_COLUMN_GENRE = "genre";
	public static final String DATABASE_COLUMN_IS_ENABLE = "is_enable";
	public static final String DATABASE_COLUMN_SONG_EXISTS = "is_exist";
	public static final String DATABASE_COLUMN_SONG_ID = "song_id";
	
	public static final String DATABASE_COLUMN_TITLE = "title";
	public static final String DATABASE_COLUMN_TRACK = "track";
	public static final String DATABASE_COLUMN_YEAR = "year";
	
	public static final String DATABASE_TABLE_CROSS_TAPE_SONGS = "CrossTapeSongs";
	public static final String DATABASE_TABLE_CROSS_SONGS_TAGS = "CrossSongsTags";


	/**
	 * Key strings for the stored counters; each holds the lower-case form of its constant's name.
	 */
	public final static String NEED_ADD_TAPES_COUNT = "need_add_tapes_count";
	public final static String STAR_COUNT = "star_count";
	public final static String POINT_COUNT = "point_count";
	public final static String TAPES_COUNT = "tapes_count";
	
	
	public static final int ANIMATION_TIME = 800;
	
	public static final String SELECTED_TAGS = "Selected_tags";
	public static final String TAG = "Tag";
	public static final String SUB_TAG = "SubTag";
	public static final String CATEGORY = "Category";
	public static final String TYPE = "Type";
	public static final String SHARED_PREF_KEY_SHOW_INTRO = "ShowIntroSharedPref";
	public static final String SHARED_PREF_KEY_EQUALIZER_ITEMS = "EqualizerItemsSharedPref";
	public static final String SHARED_PREF_KEY_CURRENT_EQUALIZER = "CurrentEqualizerSharedPref";
	/**
	 * DEFAULT TAG VALUE
	 */
	public static final String DEFAULT_TAG = "#";
	/**
	 * The codes 8 to 11 are distinct, so a receiver can tell the four cases apart; a new code must
	 * avoid these values.
	 */
	public static final int SELECT_TAG_CODE = 8;
	public static final int SELECTED_BY_ARTIST = 9;
	public static final int SELECTED_BY_TAGS = 10;
	public static final int SELECTED_BY_SONGS = 11;
	public static final String SHARED_PREF_MANAGER = "Shared_Pref_Manager";
}
