/*
 * Shows the genre tags of the tape being edited, grouped by category, along with the songs those
 * tags cover. The selection is kept in the DataMan singleton so it survives the fragment being
 * rebuilt. On the first build (genre tab not yet initialised) the tags and songs come from
 * DataBaseUtils and are stored in DataMan; later builds read them back from DataMan. When the
 * categories adapter reports a toggled tag through pressedGenre, that tag's songs are added to the
 * list, or removed if no other selected tag covers them, and both lists are written back to
 * DataMan.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.Song;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.AddMusicTagCategoriesAdapter;
import com.garrono.ui.adapters.MusicAddTagSongAdapter;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives genre toggles from the categories adapter. The same setup code is re-entered on every
 * rebuild and branches on DataMan's genre-tab init flag.
 */
public class FragmentGenre extends Fragment implements AdapterView.OnItemClickListener , AddMusicTagCategoriesAdapter.pressedGenreListener {
    public static final String TAG_MY_NAME = "TAG_FragmentGenre";

    private ListView mListView;
    private TagContainerLayout mTagContainer;

    private LinearLayout mSubTagLayout;

    private TextView mTagName;
    private TagContainerLayout mSubTagContainer;

    private ListView mSongListView;
    private MusicAddTagSongAdapter mSongAdapter;

    /**
     * Currently selected genre tags. This is the same list object stored in DataMan, and the add
     * and delete paths change it in place before storing it again.
     */
    private List<Tag> mTotalTagList;
    private Tape mTape;

    private List<Category> mCategoriesList;
    private AddMusicTagCategoriesAdapter mCategoriesAdapter;

    /**
     * Backing list of the song adapter. The add and delete paths change it together with
     * mTotalSongList, which is the list stored in DataMan.
     */
    private List<Song> mSongsList;
    private List<Song> mTotalSongList;

    private TextView mTxt_song_list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_genre,container,false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        Log.d( TAG_MY_NAME , "onActivityCreated call !!");

        mTape = DataMan.getInstance().getEditTape();
        LinearLayout parent = (LinearLayout) getView().findViewById(R.id.list_view_tag_container);
        mListView = (ListView)getView().findViewById(R.id.items_tag_list);

        // Inflated with no parent and appended to the tag container further down. It is hidden
        // here and stays hidden in this class.
        View cateLayout = getLayoutInflater().inflate(R.layout.item_tag_category, null);
        mSubTagLayout = (LinearLayout)cateLayout.findViewById(R.id.main_layout);
        mTagName = (TextView)cateLayout.findViewById(R.id.category_name);
        mSubTagContainer = (TagContainerLayout)cateLayout.findViewById(R.id.tags_container);
        mSubTagLayout.setVisibility(View.GONE);


        mSongListView = (ListView)getView().findViewById(R.id.items_list);
        mTxt_song_list = (TextView)getView().findViewById(R.id.txt_song_list);

        // First build: derive the genre tags of the tape's songs and cache them in DataMan. Any
        // later build reuses the cached list, so toggles made earlier are kept.
        if ( !DataMan.getInstance().isGenreTabInit() ) {
            Log.d("FragmentTag", "!!!!DataMan.getInstance().isTagTabInit()) !!");
            DataBaseUtils dataBaseUtils = new DataBaseUtils();
            mTotalTagList = dataBaseUtils.totalListTagsItemOnlyGenre(mTape.getSongList());
            DataMan.getInstance().setGenreTabTagList(mTotalTagList);

        } else {
            Log.d("FragmentTag", "DataMan.getInstance().isTagTabInit()) !!");
            mTotalTagList = DataMan.getInstance().getGenreTabTagList();

        }

        // Every selected tag is marked enabled, whether it came from the database or from DataMan.
        for ( Iterator<Tag> it = mTotalTagList.iterator() ; it.hasNext(); ) {
            Tag tag = it.next();
            tag.setIsEnable(true);

            Log.d( TAG_MY_NAME , "initTapSearch tag name : " + tag.getName() );
        }

        mSubTagLayout.setVisibility(View.GONE);

        DataBaseUtils dataBaseUtils = new DataBaseUtils();
        // The category lists are built again on each build. The loop below switches on every
        // category tag whose id equals a selected tag's id. Matching is by id, so a category tag
        // is lit even when it is a different Tag object.
        mCategoriesList = dataBaseUtils.prepareDefaultCategoriesListGenre2() ;

        for ( Iterator<Tag> it = mTotalTagList.iterator() ; it.hasNext(); ) {
            Tag tag = it.next();
            for ( Iterator<Category> it2 = mCategoriesList.iterator() ; it2.hasNext(); ) {
                Category cate = it2.next();

                List<Tag> cateTags = cate.getTagsList();
                for ( Iterator<Tag> it3 = cateTags.iterator() ; it3.hasNext(); ) {
                    Tag tagCate = it3.next();

                    if ( tagCate.getId() == tag.getId() ) {
                        tagCate.setIsEnable(true);
                        Log.d( TAG_MY_NAME , "~~~~~~~~~~~ tagCate name : " + tagCate.getName() );
                    }
                }
            }
        }

        mCategoriesAdapter = new AddMusicTagCategoriesAdapter(getActivity(), mCategoriesList, C.MUSIC_EDIT_FOR_GENRE );
        // Tag toggles in the category rows arrive in pressedGenre below.
        mCategoriesAdapter.setOnGenreClickListener(this);
        mListView.setAdapter(mCategoriesAdapter);

        parent.addView(cateLayout);
        mSubTagContainer.setOnTagClickListener(new SubTagClickListener(this));

        // Must run after mTotalTagList is filled and before the init flag is set, because it reads
        // both.
        initSongContainer();

        // The flag is raised only after initSongContainer, which uses it to choose between
        // querying the database and reusing DataMan's list.
        if ( !DataMan.getInstance().isGenreTabInit() ) {

            DataMan.getInstance().setGenreTabInit(true);
        }


        super.onActivityCreated(savedInstanceState);
    }

    /**
     * On first build, takes the tape's genre songs from DataBaseUtils and marks them checked. It
     * then adds, unchecked, each song of a selected tag whose id is not yet present. For example,
     * with tape songs {1,2} and one tag covering {2,3}, the list becomes 1 and 2 checked and 3
     * unchecked. Later builds reuse DataMan's list as it stands.
     */
    private void initSongContainer() {

        Log.d( TAG_MY_NAME , "initSongContainer call !!");

        mSongsList = new ArrayList<>();

        if ( !DataMan.getInstance().isGenreTabInit() ) {

            Log.d( TAG_MY_NAME , "initSongContainer !!!!!DataMan.getInstance().isGenreTabInit() !!");

            DataBaseUtils dataBaseUtils = new DataBaseUtils();
            mTotalSongList = dataBaseUtils.totalListSongsFromTagsOnlyGenre(mTape.getSongList());

            for ( Iterator<Song> it = mTotalSongList.iterator(); it.hasNext(); ) {
                Song song = it.next();
                song.setIsChecked(true);
            }

            for ( int ni = 0 ; ni < mTotalTagList.size() ; ni++) {
                Tag _cur_tag = mTotalTagList.get(ni);

                Log.d( TAG_MY_NAME , "~~~~~~~~~~~~~ mTotalTagList  _cur_tag :" + _cur_tag.getName());

                List<Song> tagSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(_cur_tag.getId()));

                for ( Iterator<Song> it = tagSongList.iterator() ; it.hasNext(); ) {

                    Song song = it.next();

                    Log.d( TAG_MY_NAME , "~~~~~~~~~~~~~ getSongsListByTags  song :" + song.getTitle() + " / song id : " + song.getId() + " / song check : " + song.isChecked() );

                    boolean bAddSong = true;

                    // The duplicate check runs against the list as it grows, so a song covered by
                    // two selected tags is added only once.
                    for (int nj = 0 ; nj < mTotalSongList.size() ; nj++) {
                        Song _cur_song = mTotalSongList.get(nj);
                        if ( song.getId() == _cur_song.getId() ) {
                            bAddSong = false;
                            break;
                        }
                    }

                    if ( bAddSong ) {
                        Log.d( TAG_MY_NAME , "~~~~~~~~~~~~~ getSongsListByTags  add song :" + song.getTitle() + " / song id : " + song.getId()  + " / song check : " + song.isChecked() );
                        song.setIsChecked(false);
                        mTotalSongList.add(song);
                    }
                }
            }

            DataMan.getInstance().setGenreTabSongList(mTotalSongList);
        } else {

            Log.d( TAG_MY_NAME , "initSongContainer DataMan.getInstance().isGenreTabInit() !!");

            mTotalSongList = DataMan.getInstance().getGenreTabSongList();
        }
        // The adapter gets its own list holding the same Song objects. Later edits must therefore
        // update both lists.
        for ( Iterator<Song> it = mTotalSongList.iterator(); it.hasNext(); ) {
            Song song = it.next();

            mSongsList.add(song);
        }

        mSongAdapter = new MusicAddTagSongAdapter(getActivity(), mSongsList);
        mSongListView.setAdapter(mSongAdapter);
        // Only the non-empty case is handled here. With no songs, both views keep the visibility
        // they had from the layout.
        if ( mTotalSongList.size() > 0 ) {
            mSongListView.setVisibility(View.VISIBLE);
            mTxt_song_list.setVisibility(View.GONE);
        }

    }

    /**
     * Adds the songs of a newly enabled tag to both lists, skipping ids already shown, then
     * records the tag and saves both lists to DataMan. Songs added here keep the checked state the
     * database query returns, since nothing resets it. For example, a tag covering {3,4} while
     * songs {1,3} are shown adds only song 4.
     */
    private void addSelTagSongList( Tag _tag ) {

        List<Song> curSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(_tag.getId()));
        for ( Iterator<Song> it = curSongList.iterator() ; it.hasNext();) {
            Song song = it.next();

            boolean bAdd = true;
            for( int ni = 0 ; ni < mSongsList.size() ; ni++ ) {
                Song cur_song = mSongsList.get(ni);
                if ( cur_song.getId() == song.getId() ) {
                    bAdd = false;
                    break;
                }
            }

            if ( bAdd ) {

                mSongsList.add(song);
                mTotalSongList.add(song);

            }
        }

        mSongAdapter.notifyDataSetChanged();
        mTotalTagList.add(_tag);

        DataMan.getInstance().setGenreTabTagList(mTotalTagList);
        DataMan.getInstance().setGenreTabSongList(mTotalSongList);
        // Shows the list when any song remains, and otherwise the empty-list text.
        if( mTotalSongList.size() > 0){ mSongListView.setVisibility(View.VISIBLE); mTxt_song_list.setVisibility(View.GONE); }
        else{ mSongListView.setVisibility(View.GONE); mTxt_song_list.setVisibility(View.VISIBLE); }
    }

    /**
     * Removes the songs of a disabled tag, except those another selected tag still covers. For
     * each of the tag's songs found in mSongsList, every other tag in mTotalTagList is queried.
     * For example, if the tag covers {3,4} and another selected tag covers {4}, only song 3 is
     * dropped. The tag itself is still in mTotalTagList during the check, which is why its own id
     * is skipped.
     */
    private void deleteSelTagSongList( Tag _tag ) {

        List<Song> curSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(_tag.getId()));
        for ( Iterator<Song> it = curSongList.iterator() ; it.hasNext();) {
            Song song = it.next();
            for ( Iterator<Song> it2 = mSongsList.iterator() ; it2.hasNext();) {
                Song cur_song = it2.next();
                if (cur_song.getId() == song.getId()) {

                    // A song stays listed while another selected tag still covers it
                    boolean bRemove = true;

                    // Each matching song costs one database query per other selected tag. The loop
                    // stops at the first tag that still covers the song.
                    for ( int ni = 0 ; ni < mTotalTagList.size() ; ni++) {

                        Tag cur_tag = mTotalTagList.get(ni);
                        if ( _tag.getId() !=  cur_tag.getId()) {
                            List<Song> tagSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(cur_tag.getId()));

                            for (int nj = 0; nj < tagSongList.size(); nj++) {
                                Song tagSong = tagSongList.get(nj);

                                if ( tagSong.getId() == song.getId()) {
                                    bRemove = false;
                                    break;
                                }
                            }
                        }
                        if ( bRemove == false )  {
                            break;
                        }
                    }

                    if ( bRemove) {
                        long nRemoveId = song.getId();

                        // Removing through it2 keeps the mSongsList iteration valid.
                        // mTotalSongList is a separate list, so its entry is found by id and
                        // removed directly. The break is needed because the next it3.next() after
                        // that change would throw.
                        it2.remove();

                        for (Iterator<Song> it3 = mTotalSongList.iterator(); it3.hasNext(); ) {
                            Song removeSong = it3.next();

                            if (removeSong.getId() == nRemoveId) {
                                mTotalSongList.remove(removeSong);

                                break;
                            }
                        }

                        DataMan.getInstance().setGenreTabSongList(mTotalSongList);
                    }
                }
            }
        }


        mSongAdapter.notifyDataSetChanged();

        // The tag is taken out by id, with an immediate break for the same reason as the song
        // removal above.
        for ( Iterator<Tag> it4 = mTotalTagList.iterator(); it4.hasNext(); ) {
            Tag removeTag = it4.next();
            if ( removeTag.getId() == _tag.getId() ) {
                mTotalTagList.remove(removeTag);

                break;
            }
        }

        DataMan.getInstance().setGenreTabTagList(mTotalTagList);
        if( mTotalSongList.size() > 0){ mSongListView.setVisibility(View.VISIBLE); mTxt_song_list.setVisibility(View.GONE); }
        else{ mSongListView.setVisibility(View.GONE); mTxt_song_list.setVisibility(View.VISIBLE); }
    }

    /**
     * Branches on the enabled flag of the tag as the adapter hands it over. Enabled merges the
     * tag's songs in, disabled takes them out.
     */
    @Override
    public void pressedGenre( Tag _tag ) {

        Log.d( TAG_MY_NAME , "pressedTag  tag name : " + _tag.getName() + " / is enable : " + _tag.isEnable() );

        if ( _tag != null ) {
            if ( _tag.isEnable() ) {
                addSelTagSongList(_tag);
            } else {
                deleteSelTagSongList(_tag);
            }
        }
    }


    /**
     * Builds an adapter over every song in the database and checks those whose id appears on the
     * tape.
     */
    private void initSongList() {

        mSongListView = (ListView)getView().findViewById(R.id.items_list);
        mSongsList = GarroNoApp.mDataBase.getSongsList();

        for (Iterator<Song> it = mTape.getSongList().iterator() ; it.hasNext();) {
            Song s = it.next();
            for (Iterator<Song> it2 = mSongsList.iterator() ; it2.hasNext();) {
                Song s2 = it2.next();
                if ( s.getId() ==  s2.getId() ) {
                    s2.setIsChecked(true);
                }
            }
        }

        mSongAdapter = new MusicAddTagSongAdapter(getActivity(), mSongsList);
        mSongListView.setAdapter(mSongAdapter);
    }

    /**
     * The row click listener is attached only while resumed and cleared again in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentGenre", "onResume call !!");
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentGenre", "onPause call !!");
        mListView.setOnItemClickListener(null);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }




    /**
     * Holds the fragment only through a WeakReference, so the sub-tag container's listener does
     * not by itself keep the fragment reachable.
     */
    private static class SubTagClickListener implements TagView.OnTagClickListener {
        private WeakReference<FragmentGenre> mWeakRef;

        private SubTagClickListener(FragmentGenre fragment) {
            mWeakRef = new WeakReference<FragmentGenre>(fragment);
        }

        @Override
        public void onTagClick(final int position, final String text, final boolean hasChild, boolean isArrowClick) {

        }

        @Override
        public void onTagLongClick(final int position, final String text) {

        }
    }

}
