/*
 * Lets the user pick artists to build a song selection. The upper list shows each artist once,
 * taken from all songs in the database. Checking an artist appends all of its songs to mSongsList,
 * and unchecking removes every song by that artist. After each change the selection is stored in
 * the DataMan singleton, and when the fragment is created again with the artist tab already marked
 * as initialised, the stored songs are restored and their artists checked. The song list is shown
 * only when it has entries; otherwise a text view takes its place.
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
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.AddMusicArtistAdapter;
import com.garrono.ui.adapters.MusicAddTagSongAdapter;
import com.garrono.utils.DataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentArtist extends Fragment implements AdapterView.OnItemClickListener {

	public static final String TAG_MY_NAME = "TAG_FragmentArtist";

	private ListView mListView;
	private ListView mSongListView;
	private AddMusicArtistAdapter mArtistAdapter;
	private MusicAddTagSongAdapter mSongAdapter = null;
	private List<Song> mArtistList;
	private List<Song> mSongsList = null;
	private Tape mTape;
	private TextView mTxt_song_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_fragment_artist, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		Log.d("FragmentArtist", "onActivityCreated call !!");
		mTape = DataMan.getInstance().getEditTape();
		mSongListView = (ListView) getView().findViewById(R.id.items_list);
		mTxt_song_list = (TextView) getView().findViewById(R.id.txt_song_list);

		// init Song list
		mSongsList = new ArrayList<Song>();
		// The song adapter wraps mSongsList itself, so later additions and removals appear after
		// notifyDataSetChanged.
		mSongAdapter = new MusicAddTagSongAdapter(getActivity(), mSongsList);
		mSongListView.setAdapter(mSongAdapter);

		// The artist list must be built before initSongList, which checks the rows in mArtistList
		// against the stored songs.
		initArtistList();
		initSongList();

		// set visibility for Song list
		if (mSongsList.size() > 0) {
			mSongListView.setVisibility(View.VISIBLE);
			mTxt_song_list.setVisibility(View.GONE);
		} else {
			mSongListView.setVisibility(View.GONE);
			mTxt_song_list.setVisibility(View.VISIBLE);
		}

		// The flag is set only after initSongList has run, so the first creation starts with no
		// stored selection and later creations restore it.
		if (!DataMan.getInstance().isArtistTabInit())
			DataMan.getInstance().setArtistTabInit(true);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * init Artist List
	 */
	private void initArtistList() {
		mListView = (ListView) getView().findViewById(R.id.items_artist_list);
		// Multiple choice lets several artists be checked at the same time.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.d("TAG_FragmentArtist",
						"mListView onItemClick position : " + position + " / artitst name : " + mArtistAdapter.getItem(position).getArtist());

				// select add & removed Song list
				mArtistAdapter.setPressedItem(position);
				Song selArtist = mArtistAdapter.getItem(position);
				if (selArtist.isChecked())
					addSongList(selArtist);
				else
					deleteSongList(selArtist);
			}
		});

		// init Artist List
		List<Song> list = GarroNoApp.mDataBase.getSongsList();
		mArtistList = new ArrayList<Song>();

		// Keeps only the first song found for each artist and drops songs whose artist is
		// "<unknown>". The order of mArtistList then follows the HashMap's iteration, not the
		// database order.
		Map<String, Song> map = new HashMap<String, Song>();
		for (Song s : list) {
			if (!map.containsKey(s.getArtist()) && !(s.getArtist().equals("<unknown>"))) {
				map.put(s.getArtist(), s);
			}
		}

		for (String key : map.keySet()) {
			mArtistList.add(map.get(key));
		}

		mArtistAdapter = new AddMusicArtistAdapter(getActivity(), mArtistList);
		mListView.setAdapter(mArtistAdapter);
	}

	/**
	 * init Song List
	 */
	private void initSongList() {

		// init Song List (if ArtistTabInit true)
		if (DataMan.getInstance().isArtistTabInit()) {

			// select song list in Artist tab
			List<Song> list = DataMan.getInstance().getArtistTabSongList();
			// Collects the distinct artists of the stored songs and checks every artist row with a
			// matching name. For example, stored songs by A, A and B check rows A and B.
			Map<String, Song> map = new HashMap<String, Song>();
			for (Song s : list) {
				if (!map.containsKey(s.getArtist())) {
					map.put(s.getArtist(), s);
				}
			}

			for (Song key : mArtistList) {
				for (String songKey : map.keySet()) {
					if (songKey.equals(key.getArtist()))
						key.setIsChecked(true);
				}
			}

			// The stored songs are then copied into mSongsList, which is written back to DataMan
			// below.
			for (Song songs : DataMan.getInstance().getArtistTabSongList()) {
				mSongsList.add(songs);
			}

		}

		// set visibility for Song list
		if (mSongsList.size() > 0) {
			mSongListView.setVisibility(View.VISIBLE);
			mTxt_song_list.setVisibility(View.GONE);
		} else {
			mSongListView.setVisibility(View.GONE);
			mTxt_song_list.setVisibility(View.VISIBLE);
		}

		mSongAdapter.notifyDataSetChanged();

		// save songList at DataMan
		DataMan.getInstance().setArtistTabSongList(mSongsList);

	}

	private void addSongList(Song _selArtist) {

		for (Song songs : mSongsList) {
			Log.d("TAG_FragmentArtist", "addSongList before !! mSongsList name :" + songs.getTitle() + " / isChecked : " + songs.isChecked());
		}

		// Get song list for Selected Artist
		List<Song> list = GarroNoApp.mDataBase.getSongsListByArtist(_selArtist.getArtist());
		// Every song the database returns for the artist is appended; nothing here removes songs
		// already in the list.
		for (Song selSongs : list) {
			mSongsList.add(selSongs);
		}
		mSongAdapter.notifyDataSetChanged();

		for (Song songs : mSongsList) {
			Log.d("TAG_FragmentArtist", "addSongList after !! mSongsList name :" + songs.getTitle() + " / isChecked : " + songs.isChecked());
		}

		// set visibility for Song list
		if (mSongsList.size() > 0) {
			mSongListView.setVisibility(View.VISIBLE);
			mTxt_song_list.setVisibility(View.GONE);
		} else {
			mSongListView.setVisibility(View.GONE);
			mTxt_song_list.setVisibility(View.VISIBLE);
		}

		// save songList at DataMan
		DataMan.getInstance().setArtistTabSongList(mSongsList);

	}

	private void deleteSongList(Song _selArtist) {

		// Removal goes through the iterator so the list can shrink while it is being walked. Every
		// song whose artist equals the unchecked artist is dropped.
		Iterator<Song> it = mSongsList.iterator();
		while (it.hasNext()) {
			Song currentSong = it.next();
			if (currentSong.getArtist().equals(_selArtist.getArtist())) {
				it.remove();
			}
		}
		mSongAdapter.notifyDataSetChanged();

		// set visibility for Song list
		if (mSongsList.size() > 0) {
			mSongListView.setVisibility(View.VISIBLE);
			mTxt_song_list.setVisibility(View.GONE);
		} else {
			mSongListView.setVisibility(View.GONE);
			mTxt_song_list.setVisibility(View.VISIBLE);
		}

		// save songList at DataMan
		DataMan.getInstance().setArtistTabSongList(mSongsList);
	}

	/**
	 * Artist rows are handled by the listener set in initArtistList; this method does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("FragmentArtist", "onResume call !!");

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("FragmentArtist", "onPause call !!");

	}

}
