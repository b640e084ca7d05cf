// Stand-in for the phone's media store (another app): a read-only ContentProvider for authority "media" serving the songs a start program or test adds.
package com.garrono.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the media store queries the app makes, from a static list of songs:
 * <ul>
 * <li>{@code content://media/external/audio/media} (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI): every song;</li>
 * <li>{@code content://media/external/audio/media/<id>} (ContentUris.withAppendedId of that URI): the song with that _id;</li>
 * <li>{@code content://media/external/audio/media/<id>/genres} (MediaStore.Audio.Genres.getContentUriForAudioId("external", id)):
 *     one row (_id, name) for the song's genre, none when it has no genre.</li>
 * </ul>
 * Song columns: _id, title, artist, album, year, track, duration, _data, is_music. A null projection gives them all;
 * an unknown column is refused. Selection: terms {@code column op value} joined by AND, op one of = == != &lt;&gt;,
 * value a number, a 'quoted string' or ? (taken from selectionArgs in order); anything else is refused. Sort order:
 * null (the order songs were added) or one {@code column [ASC|DESC]}. openFile gives the song's file read-only.
 * Nothing can be inserted, updated or deleted through the provider.
 * <p>
 * The provider reports _data = the path given; whoever adds a song makes that file exist on disk.
 * Tests and start programs register it under Robolectric with
 * {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, "media")}; the songs are static, so call
 * {@link #clear()} between tests.
 */
public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";

    /** One song of the media store. */
    public static final class Song {
        public final long id;
        public final String title;
        public final String artist;
        public final String album;
        public final String year;
        public final String genre;
        public final int track;
        public final long durationMs;
        public final String path;
        public final boolean isMusic;

        public Song(long id, String title, String artist, String album, String year, String genre,
                    int track, long durationMs, String path, boolean isMusic) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.year = year;
            this.genre = genre;
            this.track = track;
            this.durationMs = durationMs;
            this.path = path;
            this.isMusic = isMusic;
        }
    }

    private static final List<Song> SONGS = new ArrayList<>();

    /** Adds a music song (is_music 1, track 0). */
    public static void addSong(long id, String title, String artist, String album, String year, String genre,
                               long durationMs, String path) {
        add(new Song(id, title, artist, album, year, genre, 0, durationMs, path, true));
    }

    /** Adds a song; its id must not be in use yet. */
    public static synchronized void add(Song song) {
        for (Song s : SONGS) {
            if (s.id == song.id) {
                throw new IllegalArgumentException("song id already in use: " + song.id);
            }
        }
        SONGS.add(song);
    }

    public static synchronized void clear() {
        SONGS.clear();
    }

    private static synchronized List<Song> snapshot() {
        return new ArrayList<>(SONGS);
    }

    private static final List<String> SONG_COLUMNS = Arrays.asList(
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC);
    private static final List<String> GENRE_COLUMNS = Arrays.asList(
            MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME);

    private static final int ALL_SONGS = 1;
    private static final int ONE_SONG = 2;
    private static final int SONG_GENRES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", ALL_SONGS);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", ONE_SONG);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#/genres", SONG_GENRES);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> columns;
        List<Song> songs = snapshot();
        switch (match) {
            case ALL_SONGS:
            case ONE_SONG:
                columns = SONG_COLUMNS;
                for (Song s : songs) {
                    if (match == ALL_SONGS || s.id == Long.parseLong(uri.getLastPathSegment())) {
                        rows.add(songRow(s));
                    }
                }
                break;
            case SONG_GENRES:
                columns = GENRE_COLUMNS;
                long songId = Long.parseLong(uri.getPathSegments().get(3));
                List<String> genreNames = new ArrayList<>();
                for (Song s : songs) {
                    if (s.genre != null && !s.genre.isEmpty() && !genreNames.contains(s.genre)) {
                        genreNames.add(s.genre);
                    }
                }
                for (Song s : songs) {
                    if (s.id == songId && s.genre != null && !s.genre.isEmpty()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put(MediaStore.Audio.Genres._ID, (long) genreNames.indexOf(s.genre) + 1);
                        row.put(MediaStore.Audio.Genres.NAME, s.genre);
                        rows.add(row);
                    }
                }
                break;
            default:
                return null;
        }

        String[] outColumns = projection != null ? projection : columns.toArray(new String[0]);
        for (String c : outColumns) {
            checkColumn(columns, c);
        }
        rows = filter(rows, columns, selection, selectionArgs);
        sort(rows, columns, sortOrder);

        MatrixCursor cursor = new MatrixCursor(outColumns, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[outColumns.length];
            for (int i = 0; i < outColumns.length; i++) {
                values[i] = row.get(outColumns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Map<String, Object> songRow(Song s) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(MediaStore.Audio.Media._ID, s.id);
        row.put(MediaStore.Audio.Media.TITLE, s.title);
        row.put(MediaStore.Audio.Media.ARTIST, s.artist);
        row.put(MediaStore.Audio.Media.ALBUM, s.album);
        row.put(MediaStore.Audio.Media.YEAR, s.year);
        row.put(MediaStore.Audio.Media.TRACK, s.track);
        row.put(MediaStore.Audio.Media.DURATION, s.durationMs);
        row.put(MediaStore.Audio.Media.DATA, s.path);
        row.put(MediaStore.Audio.Media.IS_MUSIC, s.isMusic ? 1 : 0);
        return row;
    }

    private static void checkColumn(List<String> columns, String column) {
        if (!columns.contains(column)) {
            throw new IllegalArgumentException("no such column: " + column);
        }
    }

    private static final Pattern TERM =
            Pattern.compile("\\s*(\\w+)\\s*(==|=|!=|<>)\\s*(\\?|'[^']*'|-?\\d+)\\s*");

    private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, List<String> columns,
                                                    String selection, String[] selectionArgs) {
        if (selection == null || selection.trim().isEmpty()) {
            return rows;
        }
        List<String[]> terms = new ArrayList<>();
        int nextArg = 0;
        for (String part : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(part);
            if (!m.matches()) {
                throw new IllegalArgumentException("selection not understood: " + selection);
            }
            checkColumn(columns, m.group(1));
            String value = m.group(3);
            if (value.equals("?")) {
                if (selectionArgs == null || nextArg >= selectionArgs.length) {
                    throw new IllegalArgumentException("too few selectionArgs for: " + selection);
                }
                value = selectionArgs[nextArg++];
            } else if (value.startsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            terms.add(new String[]{m.group(1), m.group(2), value});
        }
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean ok = true;
            for (String[] t : terms) {
                Object v = row.get(t[0]);
                // As in SQL, a comparison with NULL is never true.
                boolean equal = v != null && compare(v, t[2]) == 0;
                boolean wantEqual = t[1].equals("=") || t[1].equals("==");
                ok &= v != null && equal == wantEqual;
            }
            if (ok) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static void sort(List<Map<String, Object>> rows, List<String> columns, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] words = sortOrder.trim().split("\\s+");
        if (words.length > 2 || (words.length == 2 && !words[1].equalsIgnoreCase("ASC")
                && !words[1].equalsIgnoreCase("DESC"))) {
            throw new IllegalArgumentException("sort order not understood: " + sortOrder);
        }
        final String column = words[0];
        checkColumn(columns, column);
        Comparator<Map<String, Object>> byColumn = new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Object x = a.get(column);
                Object y = b.get(column);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1; // NULL sorts first, as in SQLite
                }
                return MediaStoreStandIn.compare(x, String.valueOf(y));
            }
        };
        Collections.sort(rows, words.length == 2 && words[1].equalsIgnoreCase("DESC")
                ? Collections.reverseOrder(byColumn) : byColumn);
    }

    /** Compares as numbers when both sides are integers, else as strings. */
    private static int compare(Object value, String other) {
        String s = String.valueOf(value);
        try {
            return Long.compare(Long.parseLong(s), Long.parseLong(other));
        } catch (NumberFormatException e) {
            return s.compareTo(other);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case ALL_SONGS:
                return "vnd.android.cursor.dir/audio";
            case ONE_SONG:
                return "vnd.android.cursor.item/audio";
            case SONG_GENRES:
                return "vnd.android.cursor.dir/genre";
            default:
                return null;
        }
    }

    /** Opens the song's file read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ONE_SONG) {
            throw new FileNotFoundException("not a song uri: " + uri);
        }
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("read-only, mode " + mode + " refused: " + uri);
        }
        long id = Long.parseLong(uri.getLastPathSegment());
        for (Song s : snapshot()) {
            if (s.id == id && s.path != null) {
                return ParcelFileDescriptor.open(new File(s.path), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException("no song: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }
}
