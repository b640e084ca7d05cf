package com.garrono.ui.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.Player.MusicTagEditActivity;
import com.garrono.ui.adapters.MusicListSongTagAdapter;

/**
 * Lists every song with its tag colour, info and play buttons. A row opens the song's tag editor,
 * and the list is reloaded when the editor reports "change_tag".
 */
public class MusicTagListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;

    @Override
    protected View setView() {
        mListView = new ListView(this);
        mListView.setOnItemClickListener(this);
        loadSongs();
        return mListView;
    }

    private void loadSongs() {
        mListView.setAdapter(new MusicListSongTagAdapter(this, GarroNoApp.mDataBase.getSongsList()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Song song = (Song) parent.getItemAtPosition(position);
        startActivityForResult(new Intent(this, MusicTagEditActivity.class).putExtra("Song", song), 1000);
        overridePendingTransition(R.anim.view_slide_up, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK && data.getBooleanExtra("change_tag", false)) {
            loadSongs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
