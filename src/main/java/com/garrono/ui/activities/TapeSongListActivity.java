/*
 * Shows a tape's songs and their count. The tape comes in the "Tape" extra, and onResume reloads
 * its song list from the database by tape id each time the screen is shown, so songs saved by the
 * add and remove screens appear on return. The menu opens TapeSelectSongsActivity or
 * TapeRemoveSongsActivity and passes each the current tape.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.SongAdapter;

public class TapeSongListActivity extends BaseActivity {

    private ListView mListView;
    private TextView mSongCount;

    private Tape mTape;

    @Override
    @SuppressLint("InflateParams")
    protected View setView() {

        View view = LayoutInflater.from(this).inflate(R.layout.activity_tape_songs, null);

        // The extra supplies the name for the header and the id used for loading; its song list is
        // replaced in updateView.
        mTape = getIntent().getParcelableExtra("Tape");

        ImageView mImageView = (ImageView) view.findViewById(R.id.header_image);
        mImageView.setImageResource(R.drawable.ic_tape_header);

        TextView mTagTitle = (TextView) view.findViewById(R.id.header_text);
        mTagTitle.setText(mTape.getName());

        mSongCount = (TextView) view.findViewById(R.id.tag_count);
        mSongCount.setVisibility(View.VISIBLE);

        mListView = (ListView) view.findViewById(R.id.songs_list);

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in setView picks up changes saved by the add and remove
        // screens once they finish.
        updateView();
    }

    /**
     * The adapter is rebuilt on each call, using the freshly loaded list, and the count is set
     * from that same list.
     */
    private void updateView() {
        mTape.setSongList(GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(mTape.getId())));
        mListView.setAdapter(new SongAdapter(this, SongAdapter.SongType.mMusicToTag, mTape.getSongList()));
        mSongCount.setText(String.valueOf(mTape.getSongList().size()));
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tape_songs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add:
                // Sends the tape with the song list last loaded in onResume, and the select screen
                // seeds its selection from that list.
                startActivity(new Intent(this, TapeSelectSongsActivity.class).putExtra("Tape", mTape));
                break;
            case R.id.action_delete:
                startActivity(new Intent(this, TapeRemoveSongsActivity.class).putExtra("Tape", mTape));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
