/*
 * Lets the user build a tape's song set by picking songs directly, by artist or by tags, and then
 * saves it. The tape arrives in the "Tape" extra, and its current songs seed mSelectedSongs, which
 * is keyed by song id so that a song reached by several routes is held once. Each header's add
 * icon opens TapeListSelectByActivity with a request code chosen from the icon's view tag.
 * onActivityResult merges the returned picks into the map, and prepareSongList then rebuilds the
 * tape's song list from it. The confirm action runs CTRunnable, which passes the tape and the map
 * to DataBaseUtils.crossTapeSongs off the main thread and then goes back.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.SongAdapter;
import com.garrono.utils.Consts;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TapeSelectSongsActivity extends BaseActivity implements View.OnClickListener {

    private ListView mSongList;
    private TextView mSongCount;
    private ImageView mSongAdd;

    private TextView mTagCount;
    private ImageView mTagAdd;
    private ScrollView mTagScrollLayout;
    private TagContainerLayout mTagContainerLayout;

    private TextView mArtistCount;
    private ImageView mArtistAdd;
    private ScrollView mArtistScrollLayout;
    private TagContainerLayout mArtistContainerLayout;

    /**
     * Last artist list returned by the picker, sent back on every launch in onClick; null until
     * the first artist result arrives, and it can become null again if a result lacks the "artist"
     * extra.
     */
    private ArrayList<Song> mArtistList;

    private Tape mTape;
    /**
     * Keyed by song id, so adding the same song through the artist, tag and song routes keeps one
     * entry; entries are only ever added here, never removed, so selections accumulate while the
     * activity lives.
     */
    private HashMap<Long, Song> mSelectedSongs;

    @Override
    @SuppressLint("InflateParams")
    protected View setView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_select_song, null);
        // Must be read before updateView at the end of this method, which reads the tape's song
        // list.
        mTape = getIntent().getParcelableExtra("Tape");

        mTagScrollLayout = (ScrollView) view.findViewById(R.id.tag_scroll_layout);
        mTagContainerLayout = (TagContainerLayout) view.findViewById(R.id.tags_container);
        new UIUtils().setContentLayout(this, mTagContainerLayout);

        mArtistScrollLayout = (ScrollView) view.findViewById(R.id.artist_scroll_layout);
        mArtistContainerLayout = (TagContainerLayout) view.findViewById(R.id.artist_container);
        new UIUtils().setContentLayout(this, mArtistContainerLayout);

        mSongList = (ListView) view.findViewById(R.id.songs_list);

        mSelectedSongs = new HashMap<>();

        View headerTag = view.findViewById(R.id.tag_list_header);
        ImageView headerImgTag = (ImageView) headerTag.findViewById(R.id.header_image);
        headerImgTag.setVisibility(View.GONE);
        TextView headerTitleTag = ((TextView) headerTag.findViewById(R.id.header_text));
        headerTitleTag.setText(getString(R.string.by_tags));

        mTagAdd = headerTag.findViewById(R.id.edit_tag);
        // The view tag is the Type constant that onClick turns into a request code and forwards as
        // the "Type" extra; the artist and song icons below follow the same scheme.
        mTagAdd.setTag(TapeListSelectByActivity.Type.mModeTag);
        mTagAdd.setVisibility(View.VISIBLE);

        mTagCount = (TextView) headerTag.findViewById(R.id.tag_count);
        mTagCount.setVisibility(View.VISIBLE);

        View headerArtist = view.findViewById(R.id.artist_list_header);
        ImageView headerImgArtist = (ImageView) headerArtist.findViewById(R.id.header_image);
        headerImgArtist.setVisibility(View.GONE);
        TextView headerTitleArtist = ((TextView) headerArtist.findViewById(R.id.header_text));
        headerTitleArtist.setText(getString(R.string.by_artists));

        mArtistAdd = headerArtist.findViewById(R.id.edit_tag);
        mArtistAdd.setTag(TapeListSelectByActivity.Type.mModeArtist);
        mArtistAdd.setVisibility(View.VISIBLE);
        mArtistAdd.setImageResource(R.drawable.ic_artist_add);

        mArtistCount = (TextView) headerArtist.findViewById(R.id.tag_count);
        mArtistCount.setVisibility(View.VISIBLE);

        View headerSong = view.findViewById(R.id.song_list_header);
        ImageView headerImgSong = (ImageView) headerSong.findViewById(R.id.header_image);
        headerImgSong.setVisibility(View.GONE);
        TextView headerTitleSong = ((TextView) headerSong.findViewById(R.id.header_text));
        headerTitleSong.setText(getString(R.string.by_songs));

        mSongAdd = (ImageView) headerSong.findViewById(R.id.edit_tag);
        mSongAdd.setTag(TapeListSelectByActivity.Type.mModeSong);
        mSongAdd.setVisibility(View.VISIBLE);
        mSongAdd.setImageResource(R.drawable.ic_song_add_header);

        mSongCount = (TextView) headerSong.findViewById(R.id.tag_count);
        mSongCount.setVisibility(View.VISIBLE);

        // Runs last because it needs mSongList and mSongCount, which are found above.
        updateView();

        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tag_to_music, menu);
        MenuItem confirm = menu.findItem(R.id.action_confirm);
        confirm.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_confirm:
                // The save runs on a background task, and the activity closes itself once that
                // task finishes (see CTRunnable.onPostExecute).
                new CTRunnable(this).execute();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached here and detached in onPause, so the add icons respond only while
        // the activity is in the foreground.
        mTagAdd.setOnClickListener(this);
        mArtistAdd.setOnClickListener(this);
        mSongAdd.setOnClickListener(this);
    }

    /**
     * Seeds the selection map with the tape's existing songs, shows them with their count, and
     * then empties the tape's category list before the tape is sent to any picker.
     */
    private void updateView() {
        for (Song song : mTape.getSongList()) {
            mSelectedSongs.put(song.getId(), song);
        }
        mSongList.setAdapter(new SongAdapter(this, SongAdapter.SongType.mMusicToTag, mTape.getSongList()));
        mSongCount.setText(String.valueOf(mTape.getSongList().size()));
        mTape.setCategoriesList(new ArrayList<Category>());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTagAdd.setOnClickListener(null);
        mArtistAdd.setOnClickListener(null);
        mSongAdd.setOnClickListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result leaves the selection and the views unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // The request codes must match the mapping in onClick.
            if (requestCode == Consts.SELECTED_BY_ARTIST) {
                // The artist tags are rebuilt from scratch from the returned list, but songs added
                // for artists that are now unchecked stay in mSelectedSongs, because the map is
                // only ever added to.
                mArtistList = data.getParcelableArrayListExtra("artist");
                mArtistContainerLayout.removeAllTags();

                if (mArtistList != null) {
                    for (Song artist : mArtistList) {
                        if (artist.isChecked()) {
                            mArtistContainerLayout.addTag("#" + artist.getArtist(), true, false, false);
                            // All database songs for each checked artist name are added, and
                            // duplicates collapse by id; for example, if the artist's songs have
                            // ids 5 and 7 and song 5 is already selected, the map grows by one.
                            for (Song song : GarroNoApp.mDataBase.getSongsListByArtist(artist.getArtist())) {
                                mSelectedSongs.put(song.getId(), song);
                            }
                        }
                    }
                }

                prepareSongList();
                mSongList.setAdapter(new SongAdapter(this, SongAdapter.SongType.mMusicToTag, mTape.getSongList()));

                // The count is the number of tag views in the container, and the scroll area is
                // hidden when that number is zero.
                mArtistCount.setText(String.valueOf(mArtistContainerLayout.getChildCount()));
                mArtistScrollLayout.setVisibility(mArtistContainerLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);

            } else if (requestCode == Consts.SELECTED_BY_TAGS) {
                mTagContainerLayout.removeAllTags();

                // The categories are reloaded from the database by tape id rather than read from
                // the result intent. An enabled tag adds its label and its songs through
                // getSongsListByTags(true, id), and a sub-tag through getSongsListByTags(false,
                // id).
                mTape.setCategoriesList(GarroNoApp.mDataBase.getCategoriesListFromTapeId(String.valueOf(mTape.getId())));
                for (Category category : mTape.getCategoriesList()) {
                    for (Tag tag : category.getTagsList()) {
                        if (tag.isEnable()) {
                            mTagContainerLayout.addTag("#" + tag.getName(), true, false, false);
                            for (Song song : GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(tag.getId()))) {
                                mSelectedSongs.put(song.getId(), song);
                            }
                        }
                        // Sub-tags are added whether or not their parent tag is enabled.
                        if (!tag.getSubTagsList().isEmpty()) {
                            for (SubTag subTag : tag.getSubTagsList()) {
                                mTagContainerLayout.addTag("#" + subTag.getName(), true, false, false);
                                for (Song song : GarroNoApp.mDataBase.getSongsListByTags(false, String.valueOf(subTag.getId()))) {
                                    mSelectedSongs.put(song.getId(), song);
                                }
                            }
                        }
                    }
                }

                prepareSongList();
                mSongList.setAdapter(new SongAdapter(this, SongAdapter.SongType.mMusicToTag, mTape.getSongList()));

                mTagCount.setText(String.valueOf(mTagContainerLayout.getChildCount()));
                mTagScrollLayout.setVisibility(mTagContainerLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);

            } else { // Song
                // The song picker returns its list under the same "artist" key, and only checked
                // songs are added.
                ArrayList<Song> songList = data.getParcelableArrayListExtra("artist");

                if (songList != null) {
                    for (Song song : songList) {
                        if (song.isChecked()) {
                            mSelectedSongs.put(song.getId(), song);
                        }
                    }
                }

                prepareSongList();
                mSongList.setAdapter(new SongAdapter(this, SongAdapter.SongType.mMusicToTag, mTape.getSongList()));
            }
        }
    }

    /**
     * Replaces the contents of the tape's song list with the map's values; HashMap iteration order
     * is unspecified, so the shown order need not follow the order of selection.
     */
    private void prepareSongList() {
        mTape.getSongList().clear();
        for (Map.Entry<Long, Song> entry : mSelectedSongs.entrySet()) {
            Song song = entry.getValue();
            mTape.getSongList().add(song);
        }

        mSongCount.setText(String.valueOf(mTape.getSongList().size()));
    }

    @Override
    public void onClick(View v) {
        int code;
        // The tags are enum constants, so == compares identity. Any tag other than tag or artist
        // mode maps to SELECTED_BY_SONGS, the song branch.
        code = v.getTag() == TapeListSelectByActivity.Type.mModeTag ? Consts.SELECTED_BY_TAGS : v.getTag() == TapeListSelectByActivity.Type.mModeArtist ? Consts.SELECTED_BY_ARTIST : Consts.SELECTED_BY_SONGS;

        // The request code returns as requestCode in onActivityResult, and the icon's Type tells
        // the picker which list to show.
        startActivityForResult(new Intent(this, TapeListSelectByActivity.class)
                .putExtra("Tape", mTape)
                .putParcelableArrayListExtra("artist", mArtistList)
                .putExtra("Type", (TapeListSelectByActivity.Type) v.getTag()), code);
    }

    /**
     * Static, holding only a weak reference to the activity, so the pending task does not keep the
     * activity alive; if the activity is gone, the save and the back navigation are both skipped,
     * while the progress dialog is still shown and dismissed.
     */
    private static class CTRunnable extends AsyncTask<Void, Void, Void> {

        private WeakReference<TapeSelectSongsActivity> mWeakRef;
        private ProgressDialog mProgress;

        private CTRunnable(TapeSelectSongsActivity activity) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = new UIUtils().createProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            TapeSelectSongsActivity activity = mWeakRef.get();
            if (null != activity) {
                DataBaseUtils dbu = new DataBaseUtils();
                // Passes the full selection map, not the tape's list, and reads both fields from
                // the background thread.
                dbu.crossTapeSongs(activity.mTape, activity.mSelectedSongs);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
            TapeSelectSongsActivity activity = mWeakRef.get();
            if (null != activity) {
                // Closing here returns to TapeSongListActivity, whose onResume reloads the tape's
                // songs from the database.
                activity.onBackPressed();
            }
        }
    }
}
