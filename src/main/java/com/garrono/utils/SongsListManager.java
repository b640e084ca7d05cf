package com.garrono.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds MediaStore audio rows that are not yet in the database, working on a background thread,
 * then tells the listener when done.
 */
public class SongsListManager {

    private ProgressBar mProgress;
    private OnLoadListener mListener;
    private Context mActivity;
    private Activity mRealActivity;
    private static String[] genresProjection = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};

    /**
     * Creates a manager that loads the device's music files.
     *
     * @param activity The context of the calling activity
     * @param listener The interface notified when loading is complete.
     */
    public SongsListManager(Activity activity, OnLoadListener listener) {
        mActivity = activity;
        mListener = listener;
        // Same object as mActivity. It is kept as an Activity for runOnUiThread, while mActivity
        // serves as a Context.
        mRealActivity = activity;
    }

    /**
     * Retrieve songs from the device.
     */
    public void getSongs() {
        // Each call starts a new AsyncTask. execute() runs tasks one after another on a shared
        // serial executor, so two calls don't scan at the same time.
        new SongsListTask(this).execute();
    }

    /**
     * Get the music files from the phone that are not yet in the database.
     *
     * @return list of new songs retrieved from the device
     */
    @SuppressLint("Recycle")
    private List<Song> getSongFromDevice() {
        // Runs on the AsyncTask worker thread. The only UI work, the toast, is posted back with
        // runOnUiThread.
        Log.d("SongsListManager", "~~~~~~~ getSongFromDevice call !! ");
        boolean bNewMusic = false;
        long time = System.currentTimeMillis();
        List<Song> songList = new ArrayList<>();
        List<Song> existingSongList = GarroNoApp
                        .mDataBase.getSongsListSortedById();
        int existingSongListSize = existingSongList.size();

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column. getColumnIndex gives -1 for any column the
        // provider lacks.
        Cursor musicCursor = mActivity.getContentResolver().query(musicUri, null,
                null, null,
                null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int yearColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.YEAR);
            int isMusicColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.IS_MUSIC);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int dataColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);
            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int trackColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.TRACK);
            //add songs to list
            do {
                // continue in a do-while jumps to the while test, so it still advances the cursor.
                if (musicCursor.getInt(isMusicColumn) == 0) {
                    continue;
                }

                // skip rows already stored in the database
                for (int i = 0; i < existingSongListSize; i++) {
                    // On an id match the cursor moves to the next row and i is set to -1, so the
                    // scan restarts from index 0 for the new row. This skips a whole run of
                    // consecutive known rows, at a cost of up to rows × stored songs comparisons.
                    Song existingSong = existingSongList.get(i);
                    if (musicCursor.isAfterLast()) {
                        break;
                    }
                    if (existingSong.getId() == musicCursor.getLong(idColumn)) {
                        musicCursor.moveToNext();
                        i = -1;
                    }

                }

                // The skip loop may have moved onto a non-music row or past the end, so both are
                // checked again. A continue past the end ends the outer loop because moveToNext
                // then returns false.
                if (musicCursor.isAfterLast() || musicCursor.getInt(isMusicColumn) == 0) {
                    continue;
                }

                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisYear = musicCursor.getString(yearColumn);
                String thisData = musicCursor.getString(dataColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                long thisDuration = musicCursor.getLong(durationColumn);
                int thisTrack = musicCursor.getInt(trackColumn);

                Song song = new Song();
                song.setId(thisId);
                song.setTitle(thisTitle);
                song.setArtist(thisArtist);
                song.setYear(thisYear);
                song.setData(thisData);
                song.setAlbum(thisAlbum);
                song.setDuration(thisDuration);
                song.setTrack(thisTrack);
                song.setIsChecked(false);

                // The id is narrowed to int for the genre URI, so ids above Integer.MAX_VALUE
                // would wrap.
                Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) musicCursor.getLong(idColumn));
                Cursor genresCursor = mActivity.getContentResolver().query(uri, genresProjection, null, null, null);
                if(null != genresCursor) {
                    int genres_name = genresCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);

                    if(genresCursor.moveToFirst()) {
                        do {
                            String name = genresCursor.getString(genres_name);

                            // This is called once per genre row, so a song with several genres
                            // keeps only the last one.
                            song.setGenre(name);
                        } while(genresCursor.moveToNext());
                    }
                    genresCursor.close();
                }

                Log.d("SongsListManager", "~~~~~~~ song name : " + song.getTitle());
                songList.add(song);

                // The toast appears at most once per scan, and only when at least one new song was
                // found.
                if (!bNewMusic) {
                    bNewMusic = true;
                    mRealActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.loading_music_files), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } while (musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
        Log.i("TIME_COUNTER", "getSongFromDevice: 1 " + (System.currentTimeMillis() - time));
        // Called even when no new song was found, in which case the list is empty.
        GarroNoApp.mDataBase.addSongs(songList);
        Log.i("TIME_COUNTER", "getSongFromDevice: 2 " + (System.currentTimeMillis() - time));
        Log.d("log_for_debugging", "Loading Time: " + (System.currentTimeMillis() - time));
        // 여기서 초기값을 디비로 입력한다.
        GarroNoApp.mDataBase.initDefaultValues();

        return songList;
    }


    /**
     * Use this class to perform threading between UI interactions
     * (displaying listview, for ex.) and a long running process
     * (song files retrieval).
     */
    private static class SongsListTask extends AsyncTask<Void, Void, List<Song>> {

        /**
         * Reference to the real deal.
         */
        private WeakReference<SongsListManager> mWeakRef;
        /**
         * Both the manager and the listener are held weakly, so the task keeps neither of them
         * alive.
         */
        private WeakReference<OnLoadListener> mListenerLink;

        /**
         * Constructor.
         *
         * @param manager the {@link SongsListManager} we want to make accessible here.
         */
        private SongsListTask(SongsListManager manager) {
            mWeakRef = new WeakReference<>(manager);
            mListenerLink = new WeakReference<>(manager.mListener);
        }


        /**
         * Retrieve the files within another thread.
         *
         * @param args optional args pass through the AsyncTask, that we don’t need here.
         * @return the list with the new song files.
         */
        @Override
        protected List<Song> doInBackground(Void... args) {
            SongsListManager manager = mWeakRef.get();
            // If the manager is gone, nothing is scanned or written and null is returned.
            return (manager != null) ? manager.getSongFromDevice() : null;
        }

        /**
         * Tell to the calling fragment that all is done.
         *
         * @param songs songs returned by SongsListManager.
         */
        @Override
        protected void onPostExecute(List<Song> songs) {
            // The song list is ignored, so the listener must read the new songs from the database.
            // If the listener was collected, completion is not reported.
            OnLoadListener listener = mListenerLink.get();
            if (listener != null) {
                listener.onLoadComplete();
            }
        }


    }

    /**
     * Interface used to warn the calling fragment that the threaded file search is done
     * then, the list can be displayed.
     */
    public interface OnLoadListener {
        void onLoadComplete();
    }

}
