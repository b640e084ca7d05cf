/*
 * Lets the user pick a song and choose which category tags and sub-tags apply to it, then save or
 * clear those links. Tapping a song runs CTRunnable, which checks the song, selects it through
 * mSelectedSong and copies the song's saved links from GarroNoApp.mDataBase into the enabled flags
 * of the in-memory mCategoryList. Opening a tag through openSubTag swaps the categories list for a
 * chip container of its sub-tags, where SubTagClickListener flips flags in place. The confirm item
 * writes mCategoryList back through DataBaseUtils.crossSongTags and resetScreen reloads
 * everything, while the clear item asks first and DeleteDialogListener then removes the song's
 * links. onCreateOptionsMenu must have run before openSubTag, the click handlers or CTRunnable use
 * the menu items.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.ui.adapters.SongAdapter;
import com.garrono.ui.adapters.SongCategoriesAdapter;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TagToMusicActivity extends BaseActivity implements ListView.OnItemClickListener {

    private LinearLayout mSubTagLayout;

    private ListView mCategoriesList;

    /**
     * Category tree read by the categories adapter and by crossSongTags; CTRunnable and the
     * sub-tag listener change enabled flags on its Tag and SubTag objects in place, so the adapter
     * only needs notifying afterwards.
     */
    private List<Category> mCategoryList;

    private ImageView mInfoImage;

    private TextView mArtistName;

    private ListView mSongsList;

    private SongCategoriesAdapter mSongCategoriesAdapter;

    /**
     * Songs from the database, shared with mSongAdapter; CTRunnable sets and clears the checked
     * flag on these same objects.
     */
    private List<Song> mAdapterSongsList;

    private TagContainerLayout mSubTagContainer;

    /**
     * Shown once a sub-tag is toggled and hidden again when a song is tapped or the links are
     * saved.
     */
    public MenuItem mConfirmItem;

    private MenuItem mClearItem;

    private SongAdapter mSongAdapter;

    /**
     * Song whose tags are being edited, or null when none is chosen; set by the CTRunnable
     * constructor and cleared by resetScreen.
     */
    public Song mSelectedSong;

    private TextView mTagName;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        final View currentView = mInflater.inflate(R.layout.activity_tags_to_music, null);

        mInfoImage = (ImageView) currentView.findViewById(R.id.header_image);
        mInfoImage.setImageResource(R.drawable.ic_info_list);

        mArtistName = (TextView) currentView.findViewById(R.id.header_text);
        mArtistName.setText(getString(R.string.select_tags_for_the_song));

        mSongsList = (ListView) currentView.findViewById(R.id.songs_list);
        mCategoriesList = (ListView) currentView.findViewById(R.id.categories_list);

        mSubTagLayout = (LinearLayout) currentView.findViewById(R.id.main_layout);
        mTagName = (TextView) currentView.findViewById(R.id.category_name);
        mSubTagContainer = (TagContainerLayout) currentView.findViewById(R.id.tags_container);

        // Builds both adapters now so the lists are filled on first display.
        resetScreen();

        return currentView;
    }

    /**
     * Returns the screen to its starting state with no song selected: the sub-tag panel is hidden,
     * the songs are reloaded and the category list is replaced by a fresh default list, so flags
     * changed but not confirmed are not carried over.
     */
    private void resetScreen() {
        mSelectedSong = null;
        mSubTagLayout.setVisibility(View.GONE);
        mCategoriesList.setVisibility(View.VISIBLE);
        mAdapterSongsList = GarroNoApp.mDataBase.getSongsList();
        mCategoryList = new ArrayList<>();

        //Songs adapter
        mSongAdapter = new SongAdapter(TagToMusicActivity.this, SongAdapter.SongType.mTagToMusic, mAdapterSongsList);
        mSongsList.setAdapter(mSongAdapter);

        //Categories adapter
        DataBaseUtils mDataBaseUtils = new DataBaseUtils();
        mCategoryList = mDataBaseUtils.prepareDefaultCategoriesList();
        mSongCategoriesAdapter = new SongCategoriesAdapter(TagToMusicActivity.this, mCategoryList);
        mCategoriesList.setAdapter(mSongCategoriesAdapter);
    }

    /**
     * Switches between the categories list (null) and the sub-tag panel for one tag. The home icon
     * becomes a back arrow while a tag is open, and the clear item shows only when returning to
     * the list with a song selected.
     */
    public void openSubTag(Tag mTag) {
        setCustomMenuIcon(mTag == null ? R.drawable.ic_menu : R.drawable.ic_back);
        mClearItem.setVisible(mTag == null && mSelectedSong != null);
        mCategoriesList.setVisibility(mTag != null ? View.GONE : View.VISIBLE);
        mSubTagLayout.setVisibility(mTag == null ? View.GONE : View.VISIBLE);

        if (mTag != null) {
            mTagName.setText(mTag.getName());
            updateSubTags(mTag);
        } else {
            // Emptying the container also marks that no tag is open, which onBackPressed checks.
            mSubTagContainer.removeAllTags();
        }
    }

    /**
     * Rebuilds the chips from scratch in getSubTagsList order, so a chip position can be used as a
     * list index by SubTagClickListener; for example sub-tags A (on) and B (off) give chip 0 as A
     * enabled and chip 1 as B disabled.
     */
    private void updateSubTags(Tag mTagItem) {
        mSubTagContainer.removeAllTags();
        mSubTagContainer.setOnTagClickListener(new SubTagClickListener(this, mTagItem));

        UIUtils mUIUtils = new UIUtils();
        mUIUtils.setContentLayout(TagToMusicActivity.this, mSubTagContainer);

        for (SubTag mSubTagItem : mTagItem.getSubTagsList()) {
            mSubTagContainer.addTag(mSubTagItem.getName(), mSubTagItem.isEnable(), false, false);
        }
        // Refreshes the category rows after the sub-tag flags may have changed.
        mSongCategoriesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is attached only while started and removed in onStop, so song taps are not
        // handled while the activity is stopped.
        mSongsList.setOnItemClickListener(TagToMusicActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSongsList.setOnItemClickListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag_to_music, menu);

        // Kept so the click handlers and CTRunnable can show or hide them later.
        mClearItem = menu.findItem(R.id.action_clear);
        mConfirmItem = menu.findItem(R.id.action_confirm);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An empty chip container means no tag is open, so back leaves the activity; otherwise it
        // returns to the categories list.
        if (mSubTagContainer.isEmpty()) {
            super.onBackPressed();
        } else {
            openSubTag(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_clear) {
            // The listener is given this song, so the dialog acts on the song that was selected
            // when it opened.
            if (mSelectedSong != null) {
                UIUtils mUIUtils = new UIUtils();
                mUIUtils.showDialog(TagToMusicActivity.this, getString(R.string.delete_tag_text), true, new DeleteDialogListener(this, mSelectedSong));
            }
        } else if (id == R.id.action_confirm) {
            // Saves the current flags of mCategoryList as the song's links, then resets the screen
            // so the next song starts from an unselected state.
            if (mSelectedSong != null) {
                DataBaseUtils mDataBaseUtil = new DataBaseUtils();
                mDataBaseUtil.crossSongTags(mSelectedSong, mCategoryList);
            }
            mConfirmItem.setVisible(false);
            resetScreen();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The home icon is set by openSubTag through setCustomMenuIcon instead.
     */
    @Override
    protected boolean setBackArrow() {
        return false;
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    /**
     * Passes the tapped song's genre and year to the categories adapter, hides the confirm item,
     * closes any open tag and then hands selection to CTRunnable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Song mSong = (Song) parent.getItemAtPosition(position);
        mSongCategoriesAdapter.setGenre(mSong.getGenre());
        mSongCategoriesAdapter.setYear(mSong.getYear());
        mConfirmItem.setVisible(false);

        if (!mSubTagContainer.isEmpty()) {
            openSubTag(null);
        }

        // The CTRunnable constructor clears mSelectedSong right here. Its run() therefore takes
        // the selection branch, which then runs the load branch; both run now on the UI thread,
        // so a second tap cannot change mSelectedSong between them.
        runOnUiThread(new CTRunnable(this, parent, position, null));
    }

    /**
     * Toggles one sub-tag of the open tag; the activity is held weakly, so a late callback does
     * nothing once it is gone.
     */
    private static class SubTagClickListener implements TagView.OnTagClickListener {

        private WeakReference<TagToMusicActivity> mWeakRef;

        private Tag mTag;

        private SubTagClickListener(TagToMusicActivity mActivity, Tag mTag) {
            mWeakRef = new WeakReference<>(mActivity);
            this.mTag = mTag;
        }

        @Override
        public void onTagClick(int position, String text, boolean isRoot, boolean isAction) {
            TagToMusicActivity mActivity = mWeakRef.get();

            if (mActivity != null) {
                mActivity.mConfirmItem.setVisible(true);
                // position indexes getSubTagsList because updateSubTags adds chips in that order;
                // tapping chip 1 flips sub-tag 1, e.g. from off to on.
                SubTag mSubTagItem = mTag.getSubTagsList().get(position);
                mSubTagItem.setIsEnable(!mSubTagItem.isEnable());
                // Removing and re-adding the same object at the same index keeps the list order;
                // the flag was already changed in place.
                mTag.getSubTagsList().remove(position);
                mTag.getSubTagsList().add(position, mSubTagItem);
                // Redrawing the chips shows the new state.
                mActivity.updateSubTags(mTag);
            }
        }

        @Override
        public void onTagLongClick(int position, String text) {

        }
    }

    /**
     * Confirms clearing: removes the chosen song's links through clearTagFromMusic, then reruns
     * the load branch of CTRunnable for that song so the header and lists are refreshed.
     */
    private static class DeleteDialogListener implements DialogInterface.OnClickListener {

        private WeakReference<TagToMusicActivity> mWeakRef;

        private Song mSelectedSong;

        private DeleteDialogListener(TagToMusicActivity mActivity, Song mSelectedSong) {
            mWeakRef = new WeakReference<>(mActivity);
            this.mSelectedSong = mSelectedSong;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            TagToMusicActivity targetActivity = mWeakRef.get();

            if (targetActivity != null) {
                GarroNoApp.mDataBase.clearTagFromMusic(String.valueOf(mSelectedSong.getId()));
                // Passing the song makes the constructor select it, so run() takes the load
                // branch.
                targetActivity.runOnUiThread(new CTRunnable(targetActivity, null, -1, mSelectedSong));
            }
        }
    }

    /**
     * Runs either the selection step (no song selected: check the tapped row, then select it) or
     * the load step (a song is selected). The constructor writes the given song, possibly null,
     * into the activity's mSelectedSong, and that value chooses the branch when run() starts.
     */
    private static class CTRunnable implements Runnable {

        private WeakReference<TagToMusicActivity> mWeakRef;

        private AdapterView<?> mParent;

        private int mPosition;

        private CTRunnable(TagToMusicActivity mActivity, AdapterView<?> mParent, int mPosition, Song mSelectedSong) {
            mWeakRef = new WeakReference<>(mActivity);
            this.mParent = mParent;
            this.mPosition = mPosition;
            mActivity.mSelectedSong = mSelectedSong;
        }

        @Override
        public void run() {
            Log.d("TagToMusicAcitivity", "CTRunnable run call !!");
            TagToMusicActivity mActivity = mWeakRef.get();

            if (mActivity != null) {
                if (mActivity.mSelectedSong != null) {
                    mActivity.mSongAdapter.notifyDataSetChanged();
                    // Collapsing the info image to zero size hides it while the header shows the
                    // artist.
                    mActivity.mInfoImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    mActivity.mClearItem.setVisible(true);
                    String sArtist = mActivity.getString(R.string.artist) + mActivity.mSelectedSong.getArtist();
                    mActivity.mArtistName.setText(sArtist);

                    // Each CrossItem names a category id, a tag id and a sub-tag id, plus an
                    // enabled flag.
                    List<CrossItem> mCrossItemList = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(mActivity.mSelectedSong.getId()));

                    // Each link is matched by id against the category list. A sub-tag id of -1
                    // marks a link for the tag itself, so only then is the tag's flag set;
                    // otherwise the sub-tag with that id is set. For example (category 3, tag 7,
                    // sub-tag -1, enabled) turns on tag 7 of category 3, while (3, 7, 12, enabled)
                    // turns on sub-tag 12 and leaves the tag's own flag alone. Flags with no
                    // matching link keep the value they already had.
                    for (CrossItem mCrossItem : mCrossItemList) {
                        for (int i = 0; i < mActivity.mCategoryList.size(); i++) {
                            Category mCategoryItem = mActivity.mCategoryList.get(i);

                            if (mCategoryItem.getId() == mCrossItem.getCategoryId()) {
                                for (int j = 0; j < mCategoryItem.getTagsList().size(); j++) {
                                    Tag mTagItem = mCategoryItem.getTagsList().get(j);

                                    if (mTagItem.getId() == mCrossItem.getTagId()) {
                                        if (mCrossItem.getSubTagId() == -1) {
                                            mTagItem.setIsEnable(mCrossItem.isEnable());
                                        }

                                        if (!mTagItem.getSubTagsList().isEmpty()) {
                                            for (int k = 0; k < mTagItem.getSubTagsList().size(); k++) {
                                                SubTag mSubTagItem = mTagItem.getSubTagsList().get(k);
                                                if (mSubTagItem.getId() == mCrossItem.getSubTagId()) {
                                                    mSubTagItem.setIsEnable(mCrossItem.isEnable());
                                                    mTagItem.getSubTagsList().remove(k);
                                                    mTagItem.getSubTagsList().add(k, mSubTagItem);
                                                }
                                            }
                                        }

                                        // Re-inserting the same objects at their own index keeps
                                        // the order; the flags were already changed in place.
                                        mCategoryItem.getTagsList().remove(j);
                                        mCategoryItem.getTagsList().add(j, mTagItem);
                                    }
                                }
                                mActivity.mCategoryList.remove(i);
                                mActivity.mCategoryList.add(i, mCategoryItem);
                            }
                        }
                    }
                    mActivity.mSongAdapter.notifyDataSetChanged();
                    mActivity.mSongCategoriesAdapter.notifyDataSetChanged();
                } else {
                    // Clears every check mark so only the tapped song stays checked.
                    for (Song mSong : mActivity.mAdapterSongsList) {
                        mSong.setIsChecked(false);
                    }
                    Song mSong = (Song) mParent.getItemAtPosition(mPosition);
                    mSong.setIsChecked(true);
                    // Called on the UI thread, runOnUiThread runs the load branch at once.
                    mActivity.runOnUiThread(new CTRunnable(mActivity, null, -1, mSong));
                }
            }
        }
    }
}
