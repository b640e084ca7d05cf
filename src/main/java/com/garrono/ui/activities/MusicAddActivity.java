package com.garrono.ui.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Song;
import com.garrono.models.Tape;
import com.garrono.utils.DataMan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses the songs of the tape in "Tape" over four tabs: Tag, Genre, Artist and Music. Each tab
 * keeps its songs in DataMan. Confirm makes the checked songs the tape's songs and returns
 * RESULT_OK with "change_song"; Back leaves the tape as it was.
 */
public class MusicAddActivity extends BaseActivity {

    private Tape mTape;

    @Override
    protected View setView() {
        setCustomMenuIcon(R.drawable.btn_back_new);
        setToolbarTitle(getString(R.string.add_music_title));
        setToolbarBackgroundColor(getResources().getColor(R.color.colorAppWhite));
        setToolbarBottomBackgroundColor(getResources().getColor(R.color.colorAppBarSubBottomLine));

        // The tabs read the tape from DataMan when they open, so it is set before the pager.
        mTape = getIntent().getParcelableExtra("Tape");
        DataMan.getInstance().setTapeMusicEdit(true, mTape);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_music_add, null);
        final Fragment[] tabs = {new FragmentTag(), new FragmentGenre(), new FragmentArtist(), new FragmentMusic()};
        final int[] titles = {R.string.by_tags, R.string.by_genres, R.string.by_artists, R.string.by_songs};
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) view.findViewById(R.id.tabLayout)).setupWithViewPager(pager);
        return view;
    }

    /**
     * A song checked in any tab joins the tape. A song of the tape left unchecked in any tab leaves
     * it. Songs of the tape that no tab lists stay.
     */
    private void saveTapeSongs() {
        DataMan dm = DataMan.getInstance();
        List<Long> onTape = new ArrayList<>();
        for (Song song : mTape.getSongList()) {
            onTape.add(song.getId());
        }

        HashMap<Long, Song> checked = new HashMap<>();
        List<Long> unchecked = new ArrayList<>();
        for (List<Song> list : Arrays.asList(dm.getTagTabSongList(), dm.getGenreTabSongList(),
                dm.getArtistTabSongList(), dm.getMusicTabSongList())) {
            if (list == null)
                continue;
            for (Song song : list) {
                if (song.isChecked())
                    checked.put(song.getId(), song);
                else if (onTape.contains(song.getId()))
                    unchecked.add(song.getId());
            }
        }

        for (Long id : unchecked) {
            checked.remove(id);
            GarroNoApp.mDataBase.removeSongFromTape(String.valueOf(mTape.getId()), String.valueOf(id));
        }
        GarroNoApp.mDataBase.insertReplaceTape(mTape); // links the songs the tape has no row for
        new DataBaseUtils().crossTapeSongs(mTape, checked);

        setResult(RESULT_OK, new Intent().putExtra("change_song", true));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag_to_music, menu);
        menu.findItem(R.id.action_confirm).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm:
                saveTapeSongs();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataMan.getInstance().setTapeMusicEdit(false, null);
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
    protected boolean setBackArrow() {
        return true;
    }
}
