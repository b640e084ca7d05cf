/*
 * Gives each test the phone's side of the app: a fresh media store provider, small song files
 * listed in it with lengths the shadow player knows, and a wait that drives the main looper until
 * a condition holds. A test calls start() first, then addSong or list for each song, then scan(),
 * which runs SongsListManager and waits through until() for its listener to fire. until() also
 * serves alone to wait for any work whose end shows up on the main looper.
 */
package com.garrono;

import android.app.Activity;
import android.content.ContentUris;
import android.os.Looper;
import android.provider.MediaStore;

import com.garrono.stubs.MediaStoreStandIn;
import com.garrono.utils.SongsListManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests: the media store's songs, as files in a folder, and a scan of them
 * run to its end.
 */
public final class Phone {

    private Phone() {
    }

    public static void start() {
        // Clearing before registering means each test starts with none of the songs an earlier
        // test listed.
        MediaStoreStandIn.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
    }

    /**
     * Writes a small file for the song, lists it in the media store and tells the phone's player
     * its length, so that the song plays from its media store uri.
     */
    public static String addSong(File dir, long id, String title, String artist, String year,
                                 String genre, long durationMs) throws IOException {
        // The title becomes the file name, so two songs with one title in one folder share a file.
        File file = new File(dir, title + ".mp3");
        // mkdirs returns false when the folder already exists; the result is ignored, so several
        // songs can go into one folder.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are not audio; the player's length comes from the media info set in
            // list(), not from this content.
            out.write(new byte[16]);
        }
        list(id, title, artist, "Album", year, genre, durationMs, file.getPath());
        return file.getPath();
    }

    /**
     * Lists a song file in the media store and tells the phone's player its length.
     */
    public static void list(long id, String title, String artist, String album, String year,
                            String genre, long durationMs, String path) {
        MediaStoreStandIn.addSong(id, title, artist, album, year, genre, durationMs, path);
        // The info is keyed by the content uri built from the id, e.g. id 12 gives
        // EXTERNAL_CONTENT_URI with /12 appended, so the length applies only when the app plays
        // the song by that uri; the cast to int limits lengths to Integer.MAX_VALUE milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /**
     * Runs SongsListManager as the splash does and waits until it reports that it is done.
     */
    public static void scan(Activity activity) throws Exception {
        // A one-element array lets the anonymous listener set a flag that the enclosing method
        // then reads.
        final boolean[] done = {false};
        // The scan's task holds the manager and its listener weakly: the wait below holds them,
        // so that a garbage collection during the scan drops neither.
        final SongsListManager manager = new SongsListManager(activity, new SongsListManager.OnLoadListener() {
            @Override
            public void onLoadComplete() {
                done[0] = true;
            }
        });
        // getSongs only starts the load; its end is seen by until(), which runs the main looper
        // between checks.
        manager.getSongs();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0] && manager != null;
            }
        }, 60000);
    }

    /**
     * Runs the main looper until done holds, failing after timeoutMs.
     */
    public static void until(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any idling, so one already true returns at once; the
        // deadline is tested only after a failed check.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs every task due now on the main looper, so results posted by background
            // work are delivered; the 10 ms sleep gives other threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
