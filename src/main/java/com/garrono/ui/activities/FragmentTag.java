/*
 * Lets the user pick tags for the tape being edited and lists the songs those tags bring in. The
 * selected tags and songs are built from the database only on the first run, marked by DataMan's
 * tag-tab init flag, and are read back from DataMan afterwards, so a recreated fragment keeps the
 * earlier selection. Toggling a tag in the category adapter calls pressedTag. That call adds the
 * tag's songs, or removes the ones no other selected tag still covers, and writes each change back
 * to DataMan. The tag list must be loaded before initSongContainer, which queries each selected
 * tag.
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

public class FragmentTag extends Fragment implements AdapterView.OnItemClickListener, AddMusicTagCategoriesAdapter.pressedTagListener {

    public static final String TAG_MY_NAME = "TAG_FragmentTag";
    private ListView mListView;

    private AddMusicTagCategoriesAdapter mCategoriesAdapter;
    /**
     * Every category with its tags, as shown by the category adapter; a tag shows as selected when
     * its enable flag is set.
     */
    private List<Category> mCategoriesList;
    /**
     * The currently selected tags; this is the list stored in DataMan and the one consulted before
     * a song is dropped.
     */
    private List<Tag> mTotalTagList;
    private Tape mTape;

    private LinearLayout mSubTagLayout;
    private TagContainerLayout mTagContainer;
    private TextView mTagName;

    private ListView mSongListView;
    private MusicAddTagSongAdapter mSongAdapter;
    private TagContainerLayout mSubTagContainer;
    /**
     * mSongsList backs the song adapter and mTotalSongList is the list stored in DataMan; both
     * receive the same Song objects and the add and delete paths edit them together.
     */
    private List<Song> mSongsList;
    private List<Song> mTotalSongList;
    private TextView mTxt_song_list;

    /**
     * Registered on mSubTagContainer; it reaches the fragment only through a weak reference, so it
     * does not keep the fragment alive.
     */
    private static class SubTagClickListener implements TagView.OnTagClickListener {

        private WeakReference<FragmentTag> mWeakRef;

        private SubTagClickListener(FragmentTag fragment) {
            mWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onTagClick(int position, String text, boolean hasChild, boolean isArrowClick) {

        }

        @Override
        public void onTagLongClick(int position, String text) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_tag, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("FragmentTag", "onActivityCreated call !!");

        mTape = DataMan.getInstance().getEditTape();
        LinearLayout mLayout = (LinearLayout) getView().findViewById(R.id.list_view_tag_container);
        mListView = (ListView) getView().findViewById(R.id.items_tag_list);
        // The category header row is inflated with no parent and attached to mLayout further down;
        // its sub-tag section starts hidden.
        final View v = getLayoutInflater().inflate(R.layout.item_tag_category, null);
        mSubTagLayout = (LinearLayout) v.findViewById(R.id.main_layout);
        mTagName = (TextView) v.findViewById(R.id.category_name);
        mSubTagContainer = (TagContainerLayout) v.findViewById(R.id.tags_container);
        mSubTagLayout.setVisibility(View.GONE);

        mSongListView = (ListView) getView().findViewById(R.id.items_list);
        mTxt_song_list = (TextView) getView().findViewById(R.id.txt_song_list);

        // The first run builds the selected tags from the tape's songs and caches them in DataMan;
        // later runs reuse the cached list, so earlier selections survive recreation.
        if( !DataMan.getInstance().isTagTabInit() )
        {
            Log.d("FragmentTag", "!!!!DataMan.getInstance().isTagTabInit()) !!");
            DataBaseUtils mDataUtils = new DataBaseUtils();
            mTotalTagList = mDataUtils.totalListTagsItemNonGenre(mTape.getSongList());
            DataMan.getInstance().setTagTabTagList(mTotalTagList);
        }
        else {

            Log.d("FragmentTag", "DataMan.getInstance().isTagTabInit()) !!");
            mTotalTagList = DataMan.getInstance().getTagTabTagList();
        }
        // Every tag in the list is marked enabled, since being in this list is what makes a tag
        // selected.
        for (Tag _tag : mTotalTagList) {
            _tag.setIsEnable(true);
            Log.d(TAG_MY_NAME, "initTapSearch tag name : " + _tag.getName());
        }

        DataBaseUtils mDataUtils = new DataBaseUtils();
        // The default category list is built fresh each time, so its tags are re-enabled here. A
        // category tag is enabled when its id matches any selected tag, which lets the adapter
        // show it as selected. Every selected tag is compared with every tag of every category.
        mCategoriesList = mDataUtils.prepareDefaultCategoriesList3();
        for (Tag _tag : mTotalTagList) {
            for (Category _cate : mCategoriesList) {
                for (Tag _tagCate : _cate.getTagsList()) {
                    if (_tagCate.getId() == _tag.getId()) {
                        _tagCate.setIsEnable(true);
                        Log.d(TAG_MY_NAME, "~~~~~~~~~~~ tagCate name : " + _tagCate.getName());
                    }
                }
            }
        }

        mCategoriesAdapter = new AddMusicTagCategoriesAdapter(getActivity(), mCategoriesList, C.MUSIC_EDIT_FOR_TAG);
        mCategoriesAdapter.setOnTagClickListener(this);

        mListView.setAdapter(mCategoriesAdapter);
        mLayout.addView(v);
        mSubTagContainer.setOnTagClickListener(new SubTagClickListener(this));
        initSongContainer();

        // The init flag is set only after initSongContainer, which branches on the same flag;
        // setting it earlier would make the first run read a song list that was never cached.
        if( !DataMan.getInstance().isTagTabInit() )
            DataMan.getInstance().setTagTabInit(true);

        super.onActivityCreated(savedInstanceState);
    }

    private void initSongContainer() {

        mSongsList = new ArrayList<>();

        // On the first run the list starts from the songs linked to the tape's songs, all marked
        // checked. It then takes in each song of every selected tag whose id is not yet listed,
        // marked unchecked. For example, with ids 1 and 2 listed and a tag yielding 2 and 5, only
        // song 5 is appended, unchecked.
        if( !DataMan.getInstance().isTagTabInit() ) {
            DataBaseUtils mDataUtils = new DataBaseUtils();
            mTotalSongList = mDataUtils.totalListSongsFromTagsNonGenre(mTape.getSongList());
            for (Song _song : mTotalSongList) {
                _song.setIsChecked(true);
                Log.d(TAG_MY_NAME, "initSongContainer !!!!! song :" + _song.getTitle()
                        + " / song id : " + _song.getId()
                        + " / song check : " + _song.isChecked());
            }

            for(int i = 0 ; i < mTotalTagList.size(); i++ )
            {
                Tag _cur_tag = mTotalTagList.get(i);

                Log.d(TAG_MY_NAME, "~~~~~~~~~~~~~ mTotalTagList  _cur_tag :" + _cur_tag.getName());
                List<Song> _nextSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(_cur_tag.getId()));
                for (Song _songs : _nextSongList) {
                    Log.d(TAG_MY_NAME, "~~~~~~~~~~~~~ getSongsListByTags  song :" + _songs.getTitle()
                            + " / song id : " + _songs.getId()
                            + " / song check : " + _songs.isChecked());
                    boolean bAddSong = true;
                    for (int j = 0; j < mTotalSongList.size(); j++) {
                        Song _cur_song = mTotalSongList.get(j);
                        if (_songs.getId() == _cur_song.getId()) {
                            bAddSong = false;
                            break;
                        }
                    }

                    if (bAddSong) {
                        Log.d(TAG_MY_NAME, "~~~~~~~~~~~~~ getSongsListByTags  add song :" + _songs.getTitle()
                                + " / song id : " + _songs.getId()
                                + " / song check : " + _songs.isChecked());

                        _songs.setIsChecked(false);
                        mTotalSongList.add(_songs);
                    }
                }
            }

            DataMan.getInstance().setTagTabSongList(mTotalSongList);
            Log.d(TAG_MY_NAME, "initSongContainer !!!!!DataMan.getInstance().isTagTabInit() !!");
        }
        else{
            mTotalSongList = DataMan.getInstance().getTagTabSongList();
            Log.d(TAG_MY_NAME, "initSongContainer DataMan.getInstance().isTagTabInit() !!");
        }

        // The adapter gets its own list holding the same Song objects, so later adds and removals
        // must update both lists.
        for (Song song : mTotalSongList) {
            mSongsList.add(song);
        }

        mSongAdapter = new MusicAddTagSongAdapter(getActivity(), mSongsList);
        mSongListView.setAdapter(mSongAdapter);

        // An empty song list hides the list view and shows the txt_song_list text instead; the add
        // and delete paths repeat this check after each change.
        if( mTotalSongList.size() > 0){ mSongListView.setVisibility(View.VISIBLE); mTxt_song_list.setVisibility(View.GONE); }
        else{ mSongListView.setVisibility(View.GONE); mTxt_song_list.setVisibility(View.VISIBLE); }
    }

    /**
     * Writes the current selection back to DataMan, as the add and delete paths also do after each
     * change.
     */
    public void saveTagAndSongList()
    {
        DataMan.getInstance().setTagTabTagList(mTotalTagList);
        DataMan.getInstance().setTagTabSongList(mTotalSongList);
    }

    /**
     * Passes every song shown in the adapter to the edit tape through DataMan, whatever its
     * checked flag holds.
     */
    public void saveTapeMusic()
    {
        for (Song song : mSongsList) {
            DataMan.getInstance().addEditTapeMusic(song);
        }
    }

    /**
     * Queries the songs carrying this tag and appends the ones whose id is not already in
     * mSongsList to both lists, then refreshes the adapter. The tag itself is appended to
     * mTotalTagList without a presence check, and both lists are stored in DataMan.
     */
    private void addSelTagSongList(Tag _tag)
    {
        List<Song> _nextSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(_tag.getId()));
        for (Song _song : _nextSongList) {

            boolean bAdd = true;
            for (int j = 0; j < mSongsList.size(); j++) {
                Song cur_song = mSongsList.get(j);
                if (cur_song.getId() == _song.getId()) {
                    bAdd = false;
                    break;
                }
            }

            if( bAdd ){
                mSongsList.add(_song);
                mTotalSongList.add(_song);
            }
        }

        mSongAdapter.notifyDataSetChanged();
        mTotalTagList.add(_tag);

        DataMan.getInstance().setTagTabTagList(mTotalTagList);
        DataMan.getInstance().setTagTabSongList(mTotalSongList);

        if( mTotalSongList.size() > 0){ mSongListView.setVisibility(View.VISIBLE); mTxt_song_list.setVisibility(View.GONE); }
        else{ mSongListView.setVisibility(View.GONE); mTxt_song_list.setVisibility(View.VISIBLE); }
    }

    /**
     * Each song of the dropped tag leaves both lists unless another selected tag still returns it
     * from the database. For example, with tag A covering songs 1 and 2 and tag B covering song 2,
     * dropping A removes song 1 and keeps song 2. The tag is then taken out of mTotalTagList by
     * id.
     */
    private void deleteSelTagSongList(Tag _tag)
    {
        Log.d(TAG_MY_NAME, "deleteSelTagSongList _tag : " + _tag.getName() );

        List<Song> _del_nextSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(_tag.getId()));
        for (Iterator<Song> it = _del_nextSongList.iterator(); it.hasNext();) {
            Song _del_song = it.next();
            for (Iterator<Song> it2 = mSongsList.iterator(); it2.hasNext();) {
                Song cur_song = it2.next();
                if (_del_song.getId() == cur_song.getId()) {

                    // keep the song if another selected tag still refers to it
                    boolean bRemove = true;
                    // Each other selected tag costs one database query per matching song, and the
                    // scan stops at the first tag that still covers the song.
                    for(int i = 0 ; i < mTotalTagList.size(); i++ )
                    {
                        Tag cur_tag = mTotalTagList.get(i);
                        if(_tag.getId() != cur_tag.getId())
                        {
                            List<Song> _nextSongList = GarroNoApp.mDataBase.getSongsListByTags(true, String.valueOf(cur_tag.getId()));
                            for (int j = 0; j < _nextSongList.size(); j++) {
                                Song tag_cur_song = _nextSongList.get(j);
                                if( _del_song.getId() == tag_cur_song.getId() )
                                {
                                    bRemove = false;
                                    break;
                                }
                            }
                        }

                        if(!bRemove)
                            break;
                    }

                    if(bRemove)
                    {
                        long nRemoveId =_del_song.getId();
                        // The iterator's own remove keeps the walk over mSongsList valid. In
                        // mTotalSongList the first entry with the same id is removed, and the loop
                        // breaks at once because a for-each would fail on its next step after a
                        // removal.
                        it2.remove();
                        for (Song _del_song2 : mTotalSongList) {
                            if( _del_song2.getId() == nRemoveId )
                            {
                                mTotalSongList.remove(_del_song2);
                                break;
                            }
                        }

                        DataMan.getInstance().setTagTabSongList(mTotalSongList);
                    }
                }
            }
        }

        mSongAdapter.notifyDataSetChanged();

        // Only the first tag with the matching id is removed, and the break ends the for-each
        // right after that removal.
        for (Tag _tag2 : mTotalTagList) {
            if( _tag2.getId() == _tag.getId() )
            {
                mTotalTagList.remove(_tag2);
                break;
            }
        }

        DataMan.getInstance().setTagTabTagList(mTotalTagList);

        if( mTotalSongList.size() > 0){ mSongListView.setVisibility(View.VISIBLE); mTxt_song_list.setVisibility(View.GONE); }
        else{ mSongListView.setVisibility(View.GONE); mTxt_song_list.setVisibility(View.VISIBLE); }
        for (Tag _testTag : mTotalTagList)
        {
            Log.d(TAG_MY_NAME, "mTotalTagList _testTag : " + _testTag.getName() );
        }

        if( mTotalTagList.size() == 0 )
        {
            Log.d(TAG_MY_NAME, "mTotalTagList size 0 !!!!!!!! " );
        }
    }

    /**
     * The tag's enable flag picks the action: enabled adds its songs and the tag, disabled removes
     * them.
     */
    @Override
    public void pressedTag(Tag _tag) {

        Log.d(TAG_MY_NAME, "pressedTag  tag name : " + _tag.getName() + " / is enable : " + _tag.isEnable() );

        if (_tag == null)
            return;

        if(_tag.isEnable())
        {
            addSelTagSongList( _tag );
        }
        else{
            deleteSelTagSongList( _tag );
        }
    }

    private void initTagSearch() {

        Log.d(TAG_MY_NAME, "initTapSearch begin !! mTape.getCategoriesList() : " + mTape.getCategoriesList().size());

    }

    /**
     * The item click listener is attached only between onResume and onPause and cleared again on
     * pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentTag", "onResume call !!");
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {

        super.onPause();
        Log.d("FragmentTag", "onPause call !!");
        mListView.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
