/*
 * Lets the user choose, for the tape passed in the "Tape" extra, one of three things: tag and
 * sub-tag states, artists, or songs, depending on the "Type" extra. setView builds a list from the
 * database and marks what the tape already holds; in tag mode it also builds a hidden sub-tag
 * panel. Row and chip clicks toggle the model objects in place and show the confirm menu item.
 * Confirming runs CTRunnable, which in tag mode saves the category list off the UI thread, then
 * finishes with RESULT_OK. The click handlers use mConfirm, which is set only in
 * onCreateOptionsMenu.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.SongAdapter;
import com.garrono.ui.adapters.SongCategoriesAdapter;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TapeListSelectByActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Selection mode read from the "Type" intent extra; it decides which list setView builds,
     * which clicks react and what result is returned.
     */
    public enum Type {mModeTag, mModeArtist, mModeSong}

    private Type mCurrentType;

    private Tape                    mTape;
    /**
     * Default categories carrying the tape's enabled flags; used only in tag mode, edited in place
     * by sub-tag clicks and handed to the database on confirm.
     */
    private List<Category>          mCategoriesList;
    private TextView                mTagName;
    private TagContainerLayout      mSubTagContainer;
    private SongCategoriesAdapter   mSongCategoriesAdapter;

    /**
     * Songs shown in artist and song modes; clicks toggle their checked flags and the whole list
     * is returned under the "artist" extra.
     */
    private List<Song>          mSongsList;
    private SongAdapter         mSongAdapter;

    private ListView        mListView;
    private LinearLayout    mSubTagLayout;

    /**
     * Confirm action, made visible by the click handlers once there is a change to confirm.
     */
    public MenuItem mConfirm;

    @Override
    @SuppressLint("InflateParams")
    protected View setView() {
        mTape = getIntent().getParcelableExtra("Tape");

        LinearLayout rootView = new LinearLayout(this);
        mListView = new ListView(this);
        rootView.addView(mListView);

        mCurrentType = (Type) getIntent().getSerializableExtra("Type");

        // Tag mode stacks the category list and the sub-tag panel in one LinearLayout, and
        // openSubTag keeps exactly one of them visible.
        if (mCurrentType == Type.mModeTag) {
            View container = getLayoutInflater().inflate(R.layout.item_song_category, null);

            mSubTagLayout = (LinearLayout) container.findViewById(R.id.main_layout);
            mTagName =  (TextView)  container.findViewById(R.id.category_name);
            mSubTagContainer = (TagContainerLayout) container.findViewById(R.id.tags_container);
            // Hidden at first so the category list shows.
            mSubTagLayout.setVisibility(View.GONE);

            // Copy the tape's enabled state onto the default tags and sub-tags
            mCategoriesList = new DataBaseUtils().prepareDefaultCategoriesList();
            // Tags are matched by id across every tape category, so a default tag takes the flag
            // of any tape tag with the same id, and tags absent from the tape keep their default
            // flag. Sub-tags are compared for every tag pair whose two sub-tag lists are both
            // non-empty, again by id.
            for (Category category : mCategoriesList) {
                for (Category tapeCategory : mTape.getCategoriesList()) {
                    for (Tag tag : category.getTagsList()) {
                        for (Tag tapeTag : tapeCategory.getTagsList()) {
                            if (tag.getId() == tapeTag.getId()) {
                                tag.setIsEnable(tapeTag.isEnable());
                            }
                            if (!tapeTag.getSubTagsList().isEmpty() && !tag.getSubTagsList().isEmpty()) {
                                for (SubTag subTag : tag.getSubTagsList()) {
                                    for (SubTag tapeSubTag : tapeTag.getSubTagsList()) {
                                        if (subTag.getId() == tapeSubTag.getId()) {
                                            subTag.setIsEnable(tapeSubTag.isEnable());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            mSongCategoriesAdapter = new SongCategoriesAdapter(TapeListSelectByActivity.this, mCategoriesList);
            mListView.setAdapter(mSongCategoriesAdapter);

            rootView.addView(container);
        }
        else if (mCurrentType == Type.mModeArtist) {
            // A list already passed in under "artist", the key this activity returns, is reused so
            // its checked flags carry over; otherwise one is built from the whole song table.
            mSongsList = getIntent().getParcelableArrayListExtra("artist");

            if (mSongsList == null) {
                List<Song> songsList = GarroNoApp.mDataBase.getSongsList();
                mSongsList = new ArrayList<>();

                // One song per artist
                Map<String, Song> map = new HashMap<>();

                // The first song met for each artist name is kept, e.g. songs by A, B, A give two
                // entries, the first A song and the B song; HashMap iteration then gives them in
                // no set order.
                for(Song song : songsList){
                    if(!map.containsKey(song.getArtist())){
                        map.put(song.getArtist(), song);
                    }
                }

                for(String key : map.keySet()) {
                    mSongsList.add(map.get(key));
                }
            }
        }
        else {
            // Every song is listed, and those whose id is on the tape start checked.
            mSongsList = GarroNoApp.mDataBase.getSongsList();
            for (Song tapeSong : mTape.getSongList()) {
                for (Song appSong : mSongsList) {
                    if (tapeSong.getId() == appSong.getId()) {
                        appSong.setIsChecked(true);
                    }
                }
            }
        }

        // Artist and song modes share SongAdapter and differ only in the row type passed to it.
        if (mCurrentType != Type.mModeTag) {
            mSongAdapter = new SongAdapter(this,
                    mCurrentType == Type.mModeArtist ? SongAdapter.SongType.mArtist : SongAdapter.SongType.mMusicToTag,
                    mSongsList);

            mListView.setAdapter(mSongAdapter);
        }

        return rootView;
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    @Override
    protected boolean setBannerAd() {
        return true;
    }

    @Override
    protected boolean setNativeAd() {
        return true;
    }

    /**
     * A tag swaps the list for that tag's sub-tag panel; null swaps back and clears the chips.
     * Works only in tag mode, the only mode that creates the panel views.
     */
    public void openSubTag(Tag tag) {
        mListView.setVisibility(tag != null ? View.GONE : View.VISIBLE);
        mSubTagLayout.setVisibility(tag != null ? View.VISIBLE : View.GONE);

        if (tag != null) {
            mTagName.setText(tag.getName());
            updateSubTags(tag);
        }
        else {
            mSubTagContainer.removeAllTags();
        }
    }

    /**
     * Rebuilds every chip from the tag's sub-tags, in list order and with each one's isEnable
     * value, and attaches a fresh listener bound to this tag so chip positions index its list. It
     * then refreshes the category adapter so its rows show the new flags.
     */
    private void updateSubTags(Tag tag) {
        mSubTagContainer.removeAllTags();

        mSubTagContainer.setOnTagClickListener(new SubTagClickListener(this, tag));
        new UIUtils().setContentLayout(this, mSubTagContainer);

        for (SubTag subTag : tag.getSubTagsList()) {
            mSubTagContainer.addTag(subTag.getName(), subTag.isEnable(), false, false);
        }
        mSongCategoriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // mSubTagContainer exists only in tag mode; while it holds chips the sub-tag panel is
        // open, so back closes the panel instead of leaving the screen.
        if (mSubTagContainer != null && (mSubTagContainer == null || !mSubTagContainer.isEmpty())) {
            openSubTag(null);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while resumed and removed in onPause, so no row clicks are
        // handled while paused.
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mListView.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only song and artist rows react; in tag mode this method does nothing.
        if (mCurrentType == Type.mModeSong || mCurrentType == Type.mModeArtist) {
            Song song = (Song) parent.getItemAtPosition(position);
            song.setIsChecked(!song.isChecked());
            mSongAdapter.notifyDataSetChanged();

            // In song mode confirm stays visible only while some song is checked: the scan hides
            // it for each unchecked song and returns at the first checked one, so with none
            // checked it ends hidden. Artist mode shows it after any toggle.
            if (mCurrentType == Type.mModeSong) {
                for (Song curSong : mSongsList) {
                    if (curSong.isChecked()) {
                        mConfirm.setVisible(true);
                        return;
                    }
                    else {
                        mConfirm.setVisible(false);
                    }
                }
            }
            else {
                mConfirm.setVisible(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tag_to_music, menu);
        mConfirm = menu.findItem(R.id.action_confirm);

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
                // Saving and finishing run in a task behind a progress dialog.
                new CTRunnable(this).execute();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Static and holding the activity weakly, so the listener keeps no strong reference to it;
     * mTag is the tag whose sub-tags are on screen.
     */
    private static class SubTagClickListener implements TagView.OnTagClickListener {

        private Tag mTag;
        private WeakReference<TapeListSelectByActivity>   mWeakRef;

        private SubTagClickListener(TapeListSelectByActivity context, Tag tag) {
            mWeakRef = new WeakReference<>(context);
            mTag = tag;
        }

        @Override
        public void onTagClick(int position, String text, boolean hasChild, boolean isArrowClick) {
            Log.d("TapeListSelectByActivity", "onTagClick text : " + text);

            TapeListSelectByActivity context = mWeakRef.get();
            if (context == null) {
                return;
            }

            context.mConfirm.setVisible(true);

            // The chip position indexes the sub-tag list directly because updateSubTags adds chips
            // in list order.
            SubTag subTag = mTag.getSubTagsList().get(position);
            subTag.setIsEnable(!subTag.isEnable());

            // Removing and re-adding at the same index leaves the order unchanged before the chips
            // are redrawn.
            mTag.getSubTagsList().remove(position);
            mTag.getSubTagsList().add(position, subTag);

            context.updateSubTags(mTag);
        }

        @Override
        public void onTagLongClick(int position, String text) {

        }
    }
    /**
     * Static task holding the activity weakly; if the activity is gone, the work and the result
     * are both skipped.
     */
    private static class CTRunnable extends AsyncTask<Void, Void, Void> {

        private WeakReference<TapeListSelectByActivity>   mWeakRef;
        private ProgressDialog              mProgress;

        private CTRunnable(TapeListSelectByActivity context) {
            mWeakRef = new WeakReference<>(context);
            // The dialog is built here on the UI thread, as the task is created from
            // onOptionsItemSelected.
            mProgress = new UIUtils().createProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TapeListSelectByActivity context = mWeakRef.get();
            if (context == null) {
                return null;
            }

            // Only tag mode writes to the database, handing the tape and the edited category list
            // to crossTapeTags.
            if (context.mCurrentType == Type.mModeTag) {
                new DataBaseUtils().crossTapeTags(context.mTape, context.mCategoriesList);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed first, whatever has happened to the activity.
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }

            TapeListSelectByActivity activity = mWeakRef.get();
            if (activity == null) {
                return;
            }

            // Artist and song modes return the whole song list, checked flags included, under the
            // same "artist" key, while tag mode returns an empty intent since its changes were
            // saved in the background.
            if (activity.mCurrentType == Type.mModeArtist) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("artist", (ArrayList<? extends Parcelable>) activity.mSongsList);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
            else if (activity.mCurrentType == Type.mModeTag) {
                Intent intent = new Intent();
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
            else if (activity.mCurrentType == Type.mModeSong) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("artist", (ArrayList<? extends Parcelable>) activity.mSongsList);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
