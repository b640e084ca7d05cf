// Stand-in for the phone's media store (another app): a read-only ContentProvider for authority "media" serving the songs a start program or test adds.
package com.garrono.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the media store queries the app makes, from a list of songs:
 * content://media/external/audio/media (every song), .../media/&lt;id&gt; (that song) and
 * .../media/&lt;id&gt;/genres (the song's genre, if it has one). A null projection gives every
 * column. Whoever adds a song makes its file exist on disk. Tests and starts register it under
 * Robolectric with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final String[] SONG_COLUMNS = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Genres.NAME};
    private static final int GENRE = 9;

    private static final List<Object[]> SONGS = new ArrayList<>();
    private static final List<String> GENRES = new ArrayList<>();

    private static final int ALL_SONGS = 1;
    private static final int ONE_SONG = 2;
    private static final int SONG_GENRES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", ALL_SONGS);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", ONE_SONG);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#/genres", SONG_GENRES);
    }

    public static synchronized void addSong(long id, String title, String artist, String album,
                                            String year, String genre, long durationMs, String path) {
        // TRACK is always 0 and IS_MUSIC always 1 here, whatever the song; Android's media store
        // fills them from the scanned file.
        SONGS.add(new Object[]{id, title, artist, album, year, 0, durationMs, path, 1, genre});
        if (genre != null && !GENRES.contains(genre)) {
            GENRES.add(genre);
        }
    }

    public static synchronized void clear() {
        SONGS.clear();
        GENRES.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        // Selection, selectionArgs and sortOrder are ignored, so every matching song comes back in
        // the order added; Android's media store filters and sorts by them.
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        long id = match == ALL_SONGS ? -1 : Long.parseLong(uri.getPathSegments().get(3));
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : SONG_COLUMNS);
        for (Object[] song : SONGS) {
            if (match != ALL_SONGS && (Long) song[0] != id
                    || match == SONG_GENRES && song[GENRE] == null) {
                continue;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (int i = 0; i < SONG_COLUMNS.length; i++) {
                // A genre row's _id is the genre's own id.
                row.add(SONG_COLUMNS[i], match == SONG_GENRES && i == 0
                        ? GENRES.indexOf(song[GENRE]) + 1 : song[i]);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given, unlike Android's media store, which answers with an audio item or
        // directory type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
