/*
 * Lists songs for the tape being edited, with the tape's songs checked, and keeps that list in the
 * DataMan singleton. The first build loads every database song and checks those whose id is on the
 * tape. Later builds copy DataMan's stored list, so checks made earlier are kept. initSongList
 * runs before the music tab init flag is set, because it reads that flag to choose its path.
 */
package com.garrono.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.MusicAddTagSongAdapter;
import com.garrono.utils.DataMan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentMusic extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mSongListView;

    private MusicAddTagSongAdapter mSongAdapter;

    private List<Song> mSongsList;

    private Tape mTape;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_music, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("FragmentMusic", "onActivityCreated call !!");

        mTape = DataMan.getInstance().getEditTape();
        initSongList();

        if ( !DataMan.getInstance().isMusicTabInit() ) {
            DataMan.getInstance().setMusicTabInit(true);
        }

        super.onActivityCreated(savedInstanceState);
    }

    private void initSongList() {

        mSongListView = (ListView)getView().findViewById(R.id.items_list);
        mSongsList = new ArrayList<>();
        // The empty list is kept on later builds and filled from DataMan; on the first build it is
        // replaced by the database list.
        if ( !DataMan.getInstance().isMusicTabInit() ) {

            mSongsList = GarroNoApp.mDataBase.getSongsList();

            for (Iterator<Song> it = mTape.getSongList().iterator(); it.hasNext(); ) {
                Song s = it.next();
                for (Iterator<Song> it2 = mSongsList.iterator(); it2.hasNext(); ) {
                    Song s2 = it2.next();
                    // Matching by id means a tape song is checked even when the database returns a
                    // different Song object for it.
                    if (s.getId() == s2.getId()) {
                        s2.setIsChecked(true);
                    }
                }
            }
        } else {
            for ( Iterator<Song> it = DataMan.getInstance().getMusicTabSongList().iterator() ; it.hasNext();) {
                Song song = it.next() ;
                mSongsList.add(song);
            }
        }
        mSongAdapter = new MusicAddTagSongAdapter(getActivity(), mSongsList);
        mSongListView.setAdapter(mSongAdapter);

        // Stored back on every build, so DataMan always holds the exact list the adapter now
        // shows.
        DataMan.getInstance().setMusicTabSongList(mSongsList);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentGenre", "onResume call !!");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentGenre", "onPause call !!");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
