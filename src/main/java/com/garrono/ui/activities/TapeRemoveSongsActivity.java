/*
 * Shows the songs on the tape passed in the "Tape" extra and removes the checked ones when the
 * user confirms. setView reloads the tape's songs from the database by tape id and gives that list
 * to SongDeleteAdapter together with the id. On confirm, CTRunnable reads each song's checked
 * flag, removes the checked songs from the tape in the background, then goes back.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.SongDeleteAdapter;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TapeRemoveSongsActivity extends BaseActivity {

    private Tape            mTape;

    private ListView        mListView;
    private SongDeleteAdapter mSongAdapter;

    private List<Song>      mSongsList;

    @Override
    @SuppressLint("InflateParams")
    protected View setView() {
        mTape = getIntent().getParcelableExtra("Tape");
        View rootView = getLayoutInflater().inflate(R.layout.activity_remove_songs, null);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        // The song list that came with the parcel is replaced by a fresh one from the database,
        // and mSongsList is that same list object.
        mTape.setSongList(GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(mTape.getId())));

        mSongsList = mTape.getSongList();

        // The adapter also gets the tape id as a string, the form the database calls take here.
        mSongAdapter = new SongDeleteAdapter(this, mSongsList, String.valueOf(mTape.getId()));
        mListView.setAdapter(mSongAdapter);

        return rootView;
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tag_to_music, menu);
        MenuItem confirm = menu.findItem(R.id.action_confirm);
        // Confirm is always shown, so it can be pressed with nothing checked; then nothing is
        // removed and the screen just closes.
        confirm.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_confirm:
                new CTRunnable(this).execute();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Static task holding the activity weakly; if the activity is gone when it runs, nothing is
     * removed and it does not navigate.
     */
    private static class CTRunnable extends AsyncTask<Void, Void, Void> {

        private WeakReference<TapeRemoveSongsActivity>   mWeakRef;
        private ProgressDialog              mProgress;

        private CTRunnable(TapeRemoveSongsActivity context) {
            mWeakRef = new WeakReference<>(context);
            mProgress = new UIUtils().createProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TapeRemoveSongsActivity context = mWeakRef.get();
            if (context == null) {
                return null;
            }

            // Each checked song costs one database call, keyed by tape id and song id; unchecked
            // songs stay on the tape.
            for (Song song : context.mSongsList) {
                if (song.isChecked()) {
                    GarroNoApp.mDataBase.removeSongFromTape(String.valueOf(context.mTape.getId()), String.valueOf(song.getId()));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }

            TapeRemoveSongsActivity activity = mWeakRef.get();
            if (activity == null) {
                return;
            }

            // Leaves through onBackPressed rather than finish, with no result set.
            activity.onBackPressed();
        }
    }
}
