/*
 * Shows the user's tapes in a swipeable pager above a list of the selected tape's songs, with
 * actions to rename, delete, re-skin, edit songs, create, export and import albums. mTapeList and
 * mCurTapeIdx are the shared state: the pager adapter, the song list and every edit action index
 * into them. Selecting a page calls setCurTapeSongList, which reloads that tape's songs from the
 * database and refills the list adapter. Edit actions start other activities with request codes
 * 1000, 2000, 3000, 5000 and 9999, and onActivityResult applies each result and rebuilds the
 * pager. Export writes the current tape as JSON to a .talb file on a background task. Import
 * searches external storage for .talb files on a background task, adds tapes whose id is not
 * already stored, then reloads the pager on the UI thread.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Song;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.SongPlayerAdapter2;
import com.garrono.utils.BitmapUtils;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;
import com.garrono.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PageItemClickListener;
import me.crosswall.lib.coverflow.core.PagerContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one switch in onClick handles every edit-panel button and the
 * export button registered in setView.
 */
public class AlbumListActivity extends BaseActivity
        implements View.OnClickListener {
    public static final String TAG_MY_NAME = "TAG_AlbumListActivity";

    private PageIndicatorView pageIndicatorView;

    private ViewPager tape_pager;
    private PagerAdapter tape_adapter;
    /**
     * Tapes shown by the pager. MyPagerAdapter.getCount reads this field directly, so reassigning
     * it changes the page count even for an adapter that already exists.
     */
    private List<Tape> mTapeList;
    private ListView mListView;
    private ViewGroup             mListViewClipContainer;
    private SongPlayerAdapter2 mSongAdapter;
    /**
     * Kept equal to mTapeList.get(mCurTapeIdx) by setCurTapeSongList and updateTapeList.
     * deleteTape takes the id to remove from it, and the skin and song editors receive it as the
     * "Tape" extra.
     */
    private Tape mCurrentTape;
    /**
     * Position in mTapeList of the selected tape. Title edit, save, export and delete all read it,
     * so it must be a valid index whenever the list is non-empty.
     */
    private int mCurTapeIdx = 0;

    private Button mBtnEdit;
    private LinearLayout mLayoutEdit;

    /**
     * Last state requested from showEditView, so repeated calls with the same value do nothing.
     */
    private boolean bEditBtnShow = false;

    /**
     * Filled by searchAlbum on the import task's background thread and cleared by
     * importAlbumFileTape before each new search.
     */
    ArrayList<File> list_import_album = null;

    @Override
    @SuppressLint("InflateParams")
    protected View setView() {

        setCustomMenuIcon(R.drawable.btn_back_new);
        // Title is the tape count followed by the localized label. For example, 3 tapes and a
        // label "albums" give "3 albums".
        String strTitle = GarroNoApp.mDataBase.getTapesList().size() + " " +getResources().getString(R.string.album_list_title);
        setToolbarTitle(strTitle);
        setToolbarBackgroundColor(getResources().getColor(R.color.colorAppWhite));
        setToolbarBottomBackgroundColor(getResources().getColor(R.color.colorAppBarSubBottomLine));

        View view = LayoutInflater.from(this).inflate(R.layout.activity_album_list, null);

        UIUtils.setStatusBarColored(this, getResources().getColor(R.color.colorAppWhite));

        mLayoutEdit = view.findViewById(R.id.layout_edit);
        mBtnEdit = view.findViewById(R.id.btn_edit);
        mBtnEdit.setOnClickListener(this);
        Button btnEditTitle = view.findViewById(R.id.btn_edit_title);
        btnEditTitle.setOnClickListener(this);
        Button btn_edit_delete = view.findViewById(R.id.btn_edit_delete);
        btn_edit_delete.setOnClickListener(this);
        Button btn_edit_tape_skin = view.findViewById(R.id.btn_edit_tape_skin);
        btn_edit_tape_skin.setOnClickListener(this);
        Button btn_edit_song = view.findViewById(R.id.btn_edit_song);
        btn_edit_song.setOnClickListener(this);

        Button btn_album_export = view.findViewById(R.id.btn_album_export);
        btn_album_export.setOnClickListener(this);

        // The pager must be set up first. initAlbumMusicList calls setCurTapeSongList, which reads
        // mTapeList, and only initAlbumPager loads that list.
        initAlbumPager(view);
        initAlbumMusicList(view);

        // Created here so that importAlbumFileTape and searchAlbum always have a list to clear and
        // fill.
        list_import_album = new ArrayList<>();

        return view;
    }

    /**
     * Creates the song adapter with an empty list and fills it for the current tape before
     * attaching it to the ListView. Single choice mode lets only one row be checked at a time.
     */
    private void initAlbumMusicList(View view) {
        mSongAdapter = new SongPlayerAdapter2(this, new ArrayList<>());
        mSongAdapter.setShowInfoBtn(false);

        mListView = view.findViewById(R.id.items_list);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListViewClipContainer = view.findViewById(R.id.list_view_clip_container);

        // mSongAdapter must already exist, because setCurTapeSongList clears and refills it.
        setCurTapeSongList(mCurTapeIdx);

        mListView.setAdapter(mSongAdapter);
        mListView.setDividerHeight(1);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs after a skin change, a song change or a deletion. It refreshes the selected tape,
     * rebuilds the pager adapter, restores the selected page and indicator dot, and reloads the
     * song list for that tape.
     */
    private void updateTapeList() {
        Log.d(TAG_MY_NAME, "updateTapeList call !!" );
        // Only the current entry is replaced from the database. This relies on getTapesList2
        // returning tapes in the same order as mTapeList, so that equal indexes refer to the same
        // tape. Once the last tape is deleted there is none to replace.
        if (!mTapeList.isEmpty()) mTapeList.set(mCurTapeIdx, GarroNoApp.mDataBase.getTapesList2().get(mCurTapeIdx));

        for (Tape _tape: mTapeList) {
            Log.d(TAG_MY_NAME, "tape list title : " + _tape.getName() + " / date : " + _tape.getAddtime());
        }

        mCurrentTape = null;
        if (!mTapeList.isEmpty()) mCurrentTape = mTapeList.get(mCurTapeIdx);

        tape_adapter = null;
        // A new adapter over the same list. With getItemPosition returning POSITION_NONE, every
        // page is inflated again from current tape data.
        tape_adapter = new MyPagerAdapter(getLayoutInflater(), mTapeList, this);
        tape_pager.setAdapter(tape_adapter);

        // Detaching the adapter and attaching it again makes the ViewPager remove all existing
        // page views and repopulate from the adapter.
        tape_pager.setAdapter(null);
        tape_pager.setAdapter(tape_adapter);

        // Restores the selection, because swapping the adapter puts the pager back on its first
        // page.
        tape_pager.setCurrentItem(mCurTapeIdx);

        tape_adapter.notifyDataSetChanged();

        // Rebinds the indicator so that its dot count follows the new adapter, then marks the
        // selected tape's dot.
        pageIndicatorView.setViewPager(tape_pager);
        pageIndicatorView.setSelected(mCurTapeIdx);
        pageIndicatorView.setUnselectedColor(getResources().getColor(R.color.colorAlbumListDotDefault));
        pageIndicatorView.setSelectedColor(getResources().getColor(R.color.colorAlbumListDotSelector));
        pageIndicatorView.invalidate();

        setCurTapeSongList(mCurTapeIdx);
    }

    /**
     * Called on the UI thread when an import finishes. If bImport is false, only the "nothing
     * imported" popup is shown. If it is true, all tapes are reloaded from the database, the first
     * tape is selected, the pager, indicator, song list and title are rebuilt, and the success
     * popup is shown.
     */
    private void importAddTapeList(boolean bImport) {
        Log.d(TAG_MY_NAME, "importAddTapeList call !! bImport : " + bImport);

        if(!bImport) {
            showImportConfirmPopup(bImport);
        }
        else {

            // Replaces the whole list, because import can add several tapes at positions this
            // screen has not seen.
            mTapeList = GarroNoApp.mDataBase.getTapesList2();
            for (Tape _tape: mTapeList) {
                Log.d(TAG_MY_NAME, "tape list title : " + _tape.getName() + " / date : " + _tape.getAddtime() + " / song size : " + _tape.getSongList().size());
            }

            mCurTapeIdx = 0;
            tape_adapter = null;
            tape_adapter = new MyPagerAdapter(getLayoutInflater(), mTapeList, this);
            tape_pager.setAdapter(tape_adapter);

            mCurrentTape = null;
            mCurrentTape = mTapeList.get(mCurTapeIdx);

            Log.d(TAG_MY_NAME, "************* mCurrentTape song size : " + mCurrentTape.getSongList().size());

            tape_adapter.notifyDataSetChanged();

            tape_pager.setAdapter(null);
            tape_pager.setAdapter(tape_adapter);

            tape_pager.setCurrentItem(mCurTapeIdx);

            pageIndicatorView.setViewPager(tape_pager);
            pageIndicatorView.setSelected(mCurTapeIdx);
            pageIndicatorView.invalidate();

            setCurTapeSongList(mCurTapeIdx);

            String strTitle = GarroNoApp.mDataBase.getTapesList().size() + " " +getResources().getString(R.string.album_list_title);
            setToolbarTitle(strTitle);

            showImportConfirmPopup(bImport);

            Log.d(TAG_MY_NAME, "importAddTapeList end !! GarroNoApp.mDataBase.getTapesList() size: " + GarroNoApp.mDataBase.getTapesList().size());
        }
    }

    /**
     * Runs after AlbumMakeActivity returns RESULT_OK for request 9999. It reloads every tape,
     * selects the first one and rebuilds the pager, indicator, song list and title the same way as
     * a successful import, without a popup.
     */
    private void makeAlbumToAddTapeList(){
        Log.d(TAG_MY_NAME, "makeAlbumToAddTapeList call !!" );

            mTapeList = GarroNoApp.mDataBase.getTapesList2();
            for (Tape _tape: mTapeList) {
                Log.d(TAG_MY_NAME, "tape list title : " + _tape.getName() + " / date : " + _tape.getAddtime());
            }

            mCurTapeIdx = 0;
            tape_adapter = null;
            tape_adapter = new MyPagerAdapter(getLayoutInflater(), mTapeList, this);
            tape_pager.setAdapter(tape_adapter);

            mCurrentTape = null;
            mCurrentTape = mTapeList.get(mCurTapeIdx);

            tape_adapter.notifyDataSetChanged();

            tape_pager.setAdapter(null);
            tape_pager.setAdapter(tape_adapter);

            tape_pager.setCurrentItem(mCurTapeIdx);

            pageIndicatorView.setViewPager(tape_pager);
            pageIndicatorView.setSelected(mCurTapeIdx);
            pageIndicatorView.invalidate();

            setCurTapeSongList(mCurTapeIdx);

            String strTitle = GarroNoApp.mDataBase.getTapesList().size() + " " +getResources().getString(R.string.album_list_title);
            setToolbarTitle(strTitle);

        Log.d(TAG_MY_NAME, "makeAlbumToAddTapeList end !! GarroNoApp.mDataBase.getTapesList() size: " + GarroNoApp.mDataBase.getTapesList().size());
    }

    /**
     * Makes nTapePos the selected tape, reloads that tape's songs from the database and replaces
     * the list adapter's contents with them. For example, with position 2 the songs stored for
     * mTapeList.get(2)'s id are loaded.
     */
    private void setCurTapeSongList(int nTapePos) {

        // Stored before the empty check, so the index follows the pager even when there are no
        // tapes.
        mCurTapeIdx = nTapePos;

        // With no tape (the last one deleted) the list stays empty and the screen open for a new one.
        if (mTapeList.isEmpty()) { mSongAdapter.clear(); return; }
        mCurrentTape = mTapeList.get(nTapePos);
        // Songs are read from the database again on every selection, so changes saved by the skin
        // or song editors appear here.
        loadSongsToTape(mCurrentTape);

        Log.d(TAG_MY_NAME, "mTapeList count : " + mTapeList.size());
        Log.d(TAG_MY_NAME, "cur tape name : " + mCurrentTape.getName());
        Log.d(TAG_MY_NAME, "cur tape song count : " + mCurrentTape.getSongList().size());

        mSongAdapter.clear();
        mSongAdapter.addAll(mCurrentTape.getSongList());
        mSongAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the tape's song list with the database rows for its id, passed as a string. Returns
     * true when the tape has no songs.
     */
    private static boolean loadSongsToTape(final Tape tape) {

        tape.setSongList(GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tape.getId())));
        return tape.getSongList().isEmpty();
    }

    /**
     * Loads all tapes, attaches a MyPagerAdapter to the ViewPager held by the PagerContainer, and
     * links the page indicator. It also registers the page-change listener that drives the song
     * list and optionally applies the cover-flow transform.
     */
    private void initAlbumPager(View view){

        mTapeList = GarroNoApp.mDataBase.getTapesList2();
        for (Tape _tape: mTapeList) {
            Log.d(TAG_MY_NAME, "tape list title : " + _tape.getName() + " / date : " + _tape.getAddtime());
        }

        PagerContainer mContainer = view.findViewById(R.id.pager_container);
        tape_pager = mContainer.getViewPager();

        tape_adapter = new MyPagerAdapter(getLayoutInflater(), mTapeList, this);
        tape_pager.setAdapter(tape_adapter);
        // Keeps as many pages on each side as there are tapes at creation, so every page stays
        // instantiated. For example, 5 tapes give a limit of 5. The value is set only here.
        tape_pager.setOffscreenPageLimit(tape_adapter.getCount());
        // Lets neighbouring pages draw outside the pager's bounds, so they can show beside the
        // centred page.
        tape_pager.setClipChildren(false);

        pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setUnselectedColor(getResources().getColor(R.color.colorAlbumListDotDefault));
        pageIndicatorView.setSelectedColor(getResources().getColor(R.color.colorAlbumListDotSelector));
        pageIndicatorView.setViewPager(tape_pager);
        com.rd.animation.type.AnimationType animationType = com.rd.animation.type.AnimationType.THIN_WORM;
        pageIndicatorView.setAnimationType(animationType);
        pageIndicatorView.setInteractiveAnimation(true);

        mContainer.setPageItemClickListener(new PageItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        tape_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                Log.d("addOnPageChangeListener", "onPageSelected positon : " + position);

                // Switches the song list to the newly selected tape. The edit panel is then
                // closed, since its actions act on mCurTapeIdx, which has just changed.
                setCurTapeSongList(position);

                if(mLayoutEdit.isShown()){
                    showEditView(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The caller can pass "showRotate" = false for a flat pager. If the extra is missing, the
        // cover-flow effect is used.
        boolean showRotate = getIntent().getBooleanExtra("showRotate", true);

        if(showRotate) {
            // Side pages are scaled by 0.3 and rotated 20 degrees about the Y axis, with no margin
            // or spacing between pages.
            new CoverFlow.Builder()
                    .with(tape_pager)
                    .scale(0.3f)
                    .pagerMargin(0f)
                    .spaceSize(0f)
                    .rotationY(20f)
                    .build();
        }
    }


    /**
     * Slides the edit panel up into view or down out of view over 500 ms, and keeps the edit
     * button's selected state in step. Nothing happens when bShow equals the state already
     * recorded.
     */
    private void showEditView(boolean bShow) {
        if(bEditBtnShow != bShow) {

            if(bShow) mBtnEdit.setSelected(true);
            else mBtnEdit.setSelected(false);

            bEditBtnShow = bShow;
            Log.d(TAG_MY_NAME, "showEditView bShow : " + bShow);
            TranslateAnimation animate;

            if (bShow) {
                mLayoutEdit.setVisibility(View.VISIBLE);
                // Starts one panel height below its resting place and moves to 0. fillAfter keeps
                // the final position after the animation ends.
                animate = new TranslateAnimation(0, 0, mLayoutEdit.getHeight(), 0);
                animate.setDuration(500);
                animate.setFillAfter(true);

            } else {
                // Moves down by the panel's own height. Visibility becomes GONE only in
                // onAnimationEnd, so the panel stays visible while it slides.
                animate = new TranslateAnimation(0, 0, 0, mLayoutEdit.getHeight());
                animate.setDuration(500);
            }

            if(!bShow) {
                animate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLayoutEdit.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            mLayoutEdit.startAnimation(animate);
        }
    }

    /**
     * Opens AlbumTitleEditPopup in title mode with the current name, as request 1000. The edit
     * panel is made transparent while the popup is open.
     */
    private void showTitleEditPopup() {
        Tape t1 = mTapeList.get(mCurTapeIdx);
        Intent i = new Intent(this, AlbumTitleEditPopup.class);

        i.putExtra("TITLE_EDIT", true);
        i.putExtra("ALBUM_TITLE", t1.getName());

        startActivityForResult(i, 1000);
        overridePendingTransition(R.anim.view_slide_up, 0);
        // onActivityResult restores the alpha for request 1000 whatever the result code, so
        // cancelling also brings the panel back.
        mLayoutEdit.setAlpha(0);
    }

    /**
     * Opens the same popup with TITLE_EDIT false, used as the delete confirmation for request
     * 2000.
     */
    private void showAlbumDeletePopup() {
        Intent i = new Intent(this, AlbumTitleEditPopup.class);

        i.putExtra("TITLE_EDIT", false);

        startActivityForResult(i, 2000);
        overridePendingTransition(R.anim.view_slide_up, 0);
    }

    /**
     * Renames the selected tape in memory only. saveTape persists the change afterwards. The
     * adapter is detached and reattached so the page label is redrawn, and the selected page is
     * then restored.
     */
    private void edit_curTapeTitle(String strTitle) {
        Tape t1 = mTapeList.get(mCurTapeIdx);
        t1.setName(strTitle);
        mTapeList.set(mCurTapeIdx, t1);
        tape_adapter.notifyDataSetChanged();
        Log.d(TAG_MY_NAME, "edit_curTapeTitle t1 getName() : " + t1.getName());

        tape_pager.setAdapter(null);
        tape_pager.setAdapter(tape_adapter);
        tape_pager.setCurrentItem(mCurTapeIdx);
    }

    /**
     * Saves the selected tape on a background task. The Tape object is fixed when the task is
     * created, so a later page change does not alter which tape is written.
     */
    private void saveTape() {
        new SaveTapeRunnable(this, mTapeList.get(mCurTapeIdx)).execute();
    }

    /**
     * Writes one tape with insertReplaceTape off the UI thread. The progress dialog is created in
     * the constructor on the UI thread, shown in onPreExecute and dismissed in onPostExecute. A
     * WeakReference is used so the task does not keep the activity alive.
     */
    private static class SaveTapeRunnable extends AsyncTask<Void, Void, Void> {
        private WeakReference<AlbumListActivity> mWeakRef;
        private ProgressDialog mProgress;
        private Tape currentTape;

        private SaveTapeRunnable(AlbumListActivity activity, Tape _tape) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = new UIUtils().createProgressDialog(activity);
            currentTape = _tape;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            AlbumListActivity activity = mWeakRef.get();
            // The database write is skipped if the activity has already been garbage-collected.
            if ((activity != null) && (currentTape != null)) {
                GarroNoApp.mDataBase.insertReplaceTape(currentTape);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mProgress.isShowing()) mProgress.dismiss();
        }
    }

    /**
     * Removes the selected tape from mTapeList and from the database, then moves the selection
     * back by one unless it is already 0, and rebuilds the screen. For example, with 3 tapes,
     * deleting index 2 selects index 1, and deleting index 0 keeps index 0, which now holds the
     * former second tape. Deleting the only tape leaves an empty list with index 0, which
     * updateTapeList and setCurTapeSongList handle.
     */
    private void deleteTape() {

        int nTapeCnt = mTapeList.size();
        // The id comes from mCurrentTape before removal. This relies on mCurrentTape being the
        // tape at mCurTapeIdx, as setCurTapeSongList keeps it.
        long nDeleteTapeId = mCurrentTape.getId();

        int nLoopCnt = 0;
        // Walks the iterator up to mCurTapeIdx and removes that single element.
        Iterator it = mTapeList.iterator();
        while (it.hasNext()) {
            Tape tape = (Tape) it.next();
            if (nLoopCnt == mCurTapeIdx) {
                it.remove();
                break;
            }
            nLoopCnt++;
        }

        GarroNoApp.mDataBase.removeTape(String.valueOf(nDeleteTapeId));

        if(mCurTapeIdx == 0 && nTapeCnt == 1) {
            mCurTapeIdx = 0;
        }else if (mCurTapeIdx == 0) {
            mCurTapeIdx = 0;
        }
        else{
            mCurTapeIdx--;
        }

        updateTapeList();

        String strTitle = GarroNoApp.mDataBase.getTapesList().size()  + " " +getResources().getString(R.string.album_list_title);
        setToolbarTitle(strTitle);

    }

    /**
     * Dispatches results by request code: 1000 for a title edit, 2000 for delete confirmation,
     * 3000 for a skin change, 5000 for a song change and 9999 for a newly made album. Extras are
     * read only when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("album_title");
                edit_curTapeTitle(result);
                // The new name is applied on screen first, then written to the database in the
                // background.
                saveTape();
            }
            mLayoutEdit.setAlpha(1);
        }
        else if(requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                // Deletes only when the popup returns album_delete as true, so closing it another
                // way keeps the tape.
                boolean bDelete = data.getExtras().getBoolean("album_delete");
                if(bDelete) deleteTape();

                Log.d(TAG_MY_NAME, "onActivityResult album delete : "+ bDelete);
            }
        }
        else if (requestCode == 3000) {
            if (resultCode == Activity.RESULT_OK) {
                boolean bChange = data.getExtras().getBoolean("change_skin");
                if(bChange) updateTapeList();
            }
        }
        else if (requestCode == 5000) {
            if (resultCode == Activity.RESULT_OK) {
                boolean bChange = data.getExtras().getBoolean("change_song");
                if(bChange) updateTapeList();
            }
        }
        else if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) makeAlbumToAddTapeList();
        }
    }

    /**
     * Routes every button registered in setView. The edit button toggles the panel based on
     * whether it is currently shown.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                if (mLayoutEdit.isShown()) showEditView(false);
                else showEditView(true);
                break;
            case R.id.btn_edit_title:
                showTitleEditPopup();
                break;
            case R.id.btn_edit_delete:
                showAlbumDeletePopup();
                break;
            case R.id.btn_edit_tape_skin:
                // The skin editor gets the selected tape. A RESULT_OK with change_skin true makes
                // onActivityResult call updateTapeList.
                startActivityForResult(new Intent(AlbumListActivity.this, AlbumSkinActivity.class).putExtra("Tape", mCurrentTape), 3000);
                break;
            case R.id.btn_edit_song:
                startActivityForResult(new Intent(AlbumListActivity.this, MusicAddActivity.class).putExtra("Tape", mCurrentTape), 5000);
                break;
            case R.id.btn_album_export:
                exportAlbumFileTape();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {super.onStop();}

    /**
     * Inflates the import and add actions and sets their icons.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grouping, menu);

        menu.findItem(R.id.action_import).setIcon(R.drawable.btn_music_import);
        menu.findItem(R.id.action_add).setIcon(R.drawable.btn_make_album);

        return true;
    }

    private void showTapeLimitedConfirmPopup() {
        Intent i = new Intent(this, TextPopup.class);
        i.putExtra("txt_title", getResources().getString(R.string.lite_limit));
        startActivity(i);
        overridePendingTransition(R.anim.view_slide_up, 0);
    }

    /**
     * Home goes back, add opens the album maker unless the tape limit applies, and import starts
     * the storage search. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_add:
                Log.d(TAG_MY_NAME, "make album GarroNoApp.TapeLimitNumber : " + GarroNoApp.TapeLimitNumber);
                // The limit applies only to builds whose package name ends in "lite" and only when
                // the tape count has reached GarroNoApp.TapeLimitNumber.
                if(mTapeList.size() >= GarroNoApp.TapeLimitNumber && getPackageName().endsWith("lite")) {
                    showTapeLimitedConfirmPopup();
                }
                else {
                    // Request 9999. onActivityResult reloads the tapes with makeAlbumToAddTapeList
                    // on RESULT_OK.
                    startActivityForResult(new Intent(AlbumListActivity.this, AlbumMakeActivity.class), 9999);
                }
                break;

            case R.id.action_import:
                importAlbumFileTape();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows the export success text, or the failure text when bExport is false.
     */
    private void showExportConfirmPopup(boolean bExport){
        Intent i = new Intent(this, TextPopup.class);
        String strTitle = getResources().getString(R.string.popup_export_confirm);
        if(!bExport) strTitle = getResources().getString(R.string.popup_export_fail);
        i.putExtra("txt_title", strTitle);
        startActivity(i);
        overridePendingTransition(R.anim.view_slide_up, 0);
    }

    /**
     * Exports the selected tape. The Tape is captured when the task is created.
     */
    private void exportAlbumFileTape() {
        new SaveAlbumFileRunnable(this, mTapeList.get(mCurTapeIdx)).execute();
    }

    /**
     * Builds the album JSON and writes it to a file off the UI thread. bExport carries the result
     * from doInBackground to onPostExecute, which shows the result popup only if the activity
     * still exists.
     */
    private static class SaveAlbumFileRunnable extends AsyncTask<Void, Void, Void> {
        private WeakReference<AlbumListActivity> mWeakRef;
        private ProgressDialog mProgress;
        private Tape exportTape;
        private boolean bExport = false;

        private SaveAlbumFileRunnable(AlbumListActivity activity, Tape _curTape) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = new UIUtils().createProgressDialog(activity);
            exportTape = _curTape;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG_SaveAlbumFileRunnable", "onPreExecute !!");
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Log.d("TAG_SaveAlbumFileRunnable", "doInBackground begin !!");

            AlbumListActivity activity = mWeakRef.get();

            bExport = exportAlbum(getAlbumJsonObj(exportTape, activity), exportTape.getName());

            Log.d("TAG_SaveAlbumFileRunnable", "doInBackground end !!");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("TAG_SaveAlbumFileRunnable", "onPostExecute !!");

            if (mProgress.isShowing()) mProgress.dismiss();

            AlbumListActivity activity = mWeakRef.get();
            if (activity != null) activity.showExportConfirmPopup(bExport);
        }
    }

    /**
     * Serialises a tape as {"id", "album_info", "song_info": {"song": [...]}}, which addTape reads
     * back. The top-level id is "<user UUID>_<tape id>". For example, tape 42 gives "<uuid>_42",
     * and the importer splits on "_" and compares part 1, 42, with local tape ids.
     */
    private static JSONObject getAlbumJsonObj(Tape _exportTape, Context _context) {

        String[] track_name = { "Problem (feat. Iggy Azalea)", "Popular Song (feat. Ariana Grande)", "People Help The People (Cherry Ghost cover)", "제주도의 푸른 밤", "밤편지",
                "그때 헤어지면되", "비가 온다", "Roller Coaster", "Handclap", "instagram",
                "너 없는 시간들", "Havana (feat. Young Thug)", "Heart Shaker", "Shape Of You" };
        String[] artist_name = { "Ariana Grande", "MIKA Grande", "Birdy", "태연", "아이유",
                "로이킴", "정승환", "청하", "Fitz & The Tantrums", "DEAN(딘)",
                "다비치", "Camila Cabello(카밀라 카베요)", "TWICE (트와이스)", "Ed Sheeran(에드 시런)" };
        String[] colorArray = {"10,12,29,27,33","10,12,29,27","10,12,29,2,10","10,12,29,27,33","10,12,29,27,33,21,15",
                "10,12,29,3,9,18,31","10,12,29","10,12,29,11,22","10,12,29,27,24,25,15","10,12,29",
                "10,12,29","10,12,29","10,12,29,27,33","10,12,29,13,15"};

        String tapeSkinId = _exportTape.getBigImageId();
        // The skin is either the name of a drawable resource or a file on external storage. Only
        // the file case is embedded in the JSON.
        boolean bTapeSkinDrawable = BitmapUtils.isResource(_context, tapeSkinId);

        JSONObject obj_album = new JSONObject();
        JSONObject obj_album_info = new JSONObject();
        JSONObject obj_song_info = new JSONObject();

        try {
            String strAlbumId = String.format("%s_%d", GarroNoApp.sPref.getUserUUID(), _exportTape.getId());

            obj_album.put("id", strAlbumId);

            obj_album_info.put("id", _exportTape.getId());
            obj_album_info.put("name", _exportTape.getName());
            obj_album_info.put("small_image_id", tapeSkinId);
            obj_album_info.put("big_image_id", tapeSkinId);
            if(bTapeSkinDrawable) {
                // "none" is 4 characters, so addTape's length > 10 test writes no skin file for
                // resource-based skins.
                obj_album_info.put("tape_skin_data", "none");
            }
            else {
                String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(tapeSkinId);
                Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
                // The decoded skin bitmap is turned into a string with BitmapUtils and stored, so
                // the importer can rebuild the file.
                String strTapeSkin = BitmapUtils.getStringFromBitmap(myBitmap);
                obj_album_info.put("tape_skin_data", strTapeSkin);
            }
            obj_album_info.put("isChecked", _exportTape.isChecked());
            // The importer reads album_song_cnt only for logging. It builds the tape from the
            // "song" array.
            obj_album_info.put("album_song_cnt", _exportTape.getSongList().size());

            obj_album.put("album_info", obj_album_info);

            JSONArray arrSong = new JSONArray();
            for (Song song : _exportTape.getSongList()) {
                JSONObject sObject = new JSONObject();
                sObject.put("id", song.getId());
                sObject.put("title", song.getTitle());
                sObject.put("artist", song.getArtist());
                sObject.put("year", song.getYear());
                sObject.put("data", song.getData());
                sObject.put("album", song.getAlbum());
                sObject.put("genre", song.getGenre());
                sObject.put("duration", song.getDuration());
                sObject.put("track", song.getTrack());
                sObject.put("isChecked", song.isChecked());

                arrSong.put(sObject);
            }
            obj_song_info.put("song", arrSong);
            obj_album.put("song_info", obj_song_info);

        }
        catch (JSONException e) { e.printStackTrace(); }

        Log.d("TAG_getAlbumJsonObj", obj_album.toString());

        return obj_album;
    }

    /**
     * Returns true only when the whole file was written.
     */
    private static boolean exportAlbum(JSONObject objAlbum, String strAlbumTitle){

        Log.d("TAG_exportAlbum", "begin !!");
        final long now = System.currentTimeMillis();

        // For example, a title "Road" gives "Road_tnr_album.talb". The .talb suffix is what
        // isAlbum matches during import. Exporting another tape with the same title writes to the
        // same file, because FileWriter replaces existing content.
        String albumFileName = String.format("%s_tnr_album%s", strAlbumTitle, ".talb");

        String baseDir = BitmapUtils.getAlbumCacheDir();
        // No album folder (storage not mounted, or the folder cannot be made): nothing is written.
        if (baseDir == null) return false;
        File file = new File(baseDir, albumFileName);

        // try-with-resources closes the writer on both paths. Any IOException while opening or
        // writing returns false.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(objAlbum.toString());
            System.out.println("Successfully Copied JSON Object to File...");
            System.out.println("\nJSON Object: " + objAlbum);

            writer.flush();
            Log.d("TAG_exportAlbum", "success");
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.d("TAG_exportAlbum", "fail");
            return false;
        }

        Log.d("TAG_exportAlbum", "end !!");
        return true;
    }

    /**
     * Shows the import success text, or the "nothing imported" text when bImport is false.
     */
    private void showImportConfirmPopup(boolean bImport){
        Intent i = new Intent(this, TextPopup.class);
        String strTitle = getResources().getString(R.string.popup_import_confirm);
        if(!bImport) strTitle = getResources().getString(R.string.popup_import_none_confirm);
        i.putExtra("txt_title", strTitle);
        startActivity(i);
        overridePendingTransition(R.anim.view_slide_up, 0);
    }

    /**
     * Clears results from an earlier search so the same files are not processed twice, then starts
     * the background import.
     */
    private void importAlbumFileTape() {
        if(list_import_album != null) list_import_album.clear();
        new ImportAlbumFileRunnable(this).execute();
    }

    /**
     * Runs the storage search and imports each found file off the UI thread. bImport ends true if
     * at least one file was imported, and onPostExecute hands it to importAddTapeList.
     */
    private static class ImportAlbumFileRunnable extends AsyncTask<Void, Void, Void> {
        private WeakReference<AlbumListActivity> mWeakRef;
        private ProgressDialog mProgress;
        private boolean  bImport = false;

        private ImportAlbumFileRunnable(AlbumListActivity activity) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = new UIUtils().createProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG_ImportAlbumFileRunnable", "onPreExecute !!");
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Log.d("TAG_ImportAlbumFileRunnable", "doInBackground begin !!");

            AlbumListActivity activity = mWeakRef.get();

            // Recursively scans the whole external storage root, which can take a while. This is
            // why it runs behind the progress dialog.
            activity.searchAlbum(new File(Environment.getExternalStorageDirectory().getPath()));

            for (File _album_file : activity.list_import_album) {
                boolean bTempImport = addTape(_album_file);
                // Once any file has imported, the flag stays true, so the result means "at least
                // one".
                if(!bImport && bTempImport) bImport = true;
            }

            Log.d("TAG_ImportAlbumFileRunnable", "doInBackground end !!");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("TAG_ImportAlbumFileRunnable", "onPostExecute !!");

            if (mProgress.isShowing()) mProgress.dismiss();

            AlbumListActivity activity = mWeakRef.get();
            if (activity != null) activity.importAddTapeList(bImport);
        }
    }

    private static String[] getSdcardTapeList() {

        String[] files;
        try {
            FilenameFilter fileFilter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.endsWith("talb");
                }
            };
            File file = new File("/sdcard");
            File[] list = file.listFiles(fileFilter);
            files = new String[list.length];
            for(int i = 0; i < list.length; i++)
            {
                files[i] = list[i].getName();
                Log.d(TAG_MY_NAME, "~~~~~~~~ getSdcardTapeList " + i + " : " + files[i] + " ~~~~~~~~~~~");
            }
        } catch (Exception e) { files = null; }
        return files;
    }

    // Recursively collects album files (.talb) below the given directory.
    private void searchAlbum(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for unreadable directories and non-directories, which ends that
        // branch of the search.
        if (files == null) return;

        for (File file : files) {
            if(file.isFile() && isAlbum(file)) {
                list_import_album.add(file);
                Log.i(TAG_MY_NAME, "!!!!!!!!!!!!!!!!!! " + file.getName() + " / file path : " + file.getPath());
            }
            else if(file.isDirectory()) {
                // Each subdirectory is searched depth-first, and matching files are appended in
                // the order they are found.
                searchAlbum(file.getAbsoluteFile());
            }
        }
    }

    /**
     * Case-sensitive suffix test, so "x.talb" matches and "x.TALB" does not.
     */
    private boolean isAlbum(File file) {
        boolean is = false;
        if(file.getName().endsWith(".talb")){
            is = true;
        }
        return is;
    }

    // Imports an exported album file; tapes whose exported id already exists locally are skipped.
    private static boolean addTape(File file_album) {
        try {
            Log.d(TAG_MY_NAME, "addTape 1111");
            FileInputStream stream = new FileInputStream(file_album);
            String jsonStr = null;
            try{
                FileChannel fc = stream.getChannel();
                // Maps the entire file read-only and decodes it with the platform default charset.
                // The stream is closed in finally after decoding.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();

                Log.d("TAG_ReadJsonFile", jsonStr);
            }
            catch(Exception e) {
                e.printStackTrace();
                Log.d("TAG_ReadJsonFile", "ReadJson Exception !!");
                return false;
            }
            finally {
                stream.close();
            }

            JSONObject jsonObj = new JSONObject(jsonStr);

            Log.d(TAG_MY_NAME, "addTape 2222");

            Log.d(TAG_MY_NAME, "addTape jsonStr : " + jsonStr);

            try {
                List<Tape> myTapeList = GarroNoApp.mDataBase.getTapesList2();

                String export_id = jsonObj.get("id").toString();
                // For example, "abc_42" splits into ["abc", "42"]. An id with no "_" gives one
                // part and is rejected on the next line.
                String[] album_ids = export_id.split("_");

                if(album_ids.length < 2) return false;

                Log.d(TAG_MY_NAME, "addTape 3333");

                boolean bImport = true;
                for (Tape tape: myTapeList) {
                    long myTapeID = tape.getId();
                    // A non-numeric second part throws NumberFormatException, which the outer
                    // catch turns into false. It is parsed only when at least one local tape
                    // exists.
                    long importTapeID = Long.parseLong(album_ids[1]);
                    if(myTapeID == importTapeID) {
                        bImport = false;
                        Log.d(TAG_MY_NAME, "addTape same tape break !!!");
                        break;
                    }
                }

                if(bImport) {

                        Tape new_tape = new Tape();
                        List<Song> list_songs = new ArrayList<>();

                        try {
                            Log.d(TAG_MY_NAME, "addTape 4444");
                            JSONObject obj_album_info = (JSONObject)jsonObj.get("album_info");

                            long album_id = obj_album_info.getLong("id");
                            String album_name = obj_album_info.getString("name");
                            String album_small_img_id = obj_album_info.getString("small_image_id");
                            String album_big_img_id = obj_album_info.getString("big_image_id");
                            String album_skin_data = obj_album_info.getString("tape_skin_data");
                            boolean album_isChecked = obj_album_info.getBoolean("isChecked");
                            int album_songs_count = obj_album_info.getInt("album_song_cnt");

                            // Separates an embedded image string from the "none" placeholder,
                            // which is 4 characters long.
                            if(album_skin_data.length() > 10) {
                                // The skin is saved as "<big_image_id>.tpng" in the cache folder,
                                // so the tape's big image id refers to that file.
                                String strFileFullName = String.format("%s%s", album_big_img_id, ".tpng");
                                File cacheDir = BitmapUtils.getCacheDir();
                                File mFileTemp = new File(cacheDir, strFileFullName);
                                // The name comes from the file, so the resolved path is checked.
                                // For example, an id of "../x" resolves outside the cache folder
                                // and ends the import with false.
                                if(!isInsideDir(cacheDir, mFileTemp)) {
                                    Log.d(TAG_MY_NAME, "addTape invalid skin file name : " + album_big_img_id);
                                    return false;
                                }
                                Bitmap croppedImage = BitmapUtils.getBitmapFromString(album_skin_data);
                                try (FileOutputStream out = new FileOutputStream(mFileTemp.getPath())) {
                                    Log.d(TAG_MY_NAME, "import album skin_file save : " + mFileTemp.getPath());
                                    // PNG is lossless, so the quality value 90 is ignored by
                                    // Bitmap.compress.
                                    croppedImage.compress(Bitmap.CompressFormat.PNG, 90, out);
                                }
                                catch (FileNotFoundException e) { Log.e("FileNotFoundException", e.getMessage()); }
                                catch (IOException e) { Log.e("IOException", e.getMessage()); }

                                croppedImage.recycle();
                            }

                            new_tape.setId(album_id);
                            new_tape.setName(album_name);
                            // Only the big image id identifies the imported skin. The small image
                            // id is set to -1.
                            new_tape.setSmallImageId(-1);
                            new_tape.setBigImageId(album_big_img_id);
                            new_tape.setIsChecked(album_isChecked);

                            Log.d(TAG_MY_NAME, "export album id : " + jsonObj.get("id").toString() + "\n" +
                                                    "album id : " +album_id + "\n" +
                                                    "album_name : " + album_name + "\n" +
                                                    "album_small_img_id : " + album_small_img_id + "\n" +
                                                    "album_big_img_id : " + album_big_img_id + "\n" +
                                                    "album_isChecked : " + album_isChecked + "\n" +
                                                    "album_songs_cnt : " + album_songs_count);

                            JSONObject obj_songs_info = (JSONObject)jsonObj.get("song_info");

                            JSONArray list_songs_json = obj_songs_info.getJSONArray("song");

                            for (int i = 0; i < list_songs_json.length(); i++) {
                                JSONObject obj_song = list_songs_json.getJSONObject(i);
                                Log.d(TAG_MY_NAME, "song title : " + obj_song.getString("title") + "\n");

                                Song _song = new Song();

                                _song.setTitle(obj_song.getString("title"));

                                // Matches by title through DataMan. When a local song matches, all
                                // its fields are copied and it is marked as present.
                                Song _local_song = DataMan.getInstance().getCompareLocalSong(_song);

                                if(_local_song != null) {
                                    Log.d(TAG_MY_NAME, "addTape 4444 local song exist !!");

                                    _song.setId(_local_song.getId());
                                    _song.setTitle(_local_song.getTitle());
                                    _song.setArtist(_local_song.getArtist());
                                    _song.setYear(_local_song.getYear());
                                    _song.setData(_local_song.getData());
                                    _song.setAlbum(_local_song.getAlbum());
                                    _song.setGenre(_local_song.getGenre());
                                    _song.setDuration(_local_song.getDuration());
                                    _song.setTrack(_local_song.getTrack());
                                    _song.setIsChecked(_local_song.isChecked());
                                    _song.setExist(C.MUSIC_EXIST_TRUE);
                                    _song.setColor(_local_song.getColor());
                                }
                                else{
                                    Log.d(TAG_MY_NAME, "addTape 4444 local song not exist !!");

                                    Log.d(TAG_MY_NAME, "addTape 4444 local song not exist !! table min id  : " + GarroNoApp.mDataBase.getFirstIdFromSongTable());
                                    // Songs with no local match get an id one below the value
                                    // getFirstIdFromSongTable returns. For example, 1 gives 0 and
                                    // -3 gives -4. The song is inserted at once, so the next
                                    // unmatched song in this loop reads a new value.
                                    int nSongId = GarroNoApp.mDataBase.getFirstIdFromSongTable() - 1;
                                    Log.d(TAG_MY_NAME, "addTape 4444 local song not exist !! song id : " + nSongId);

                                    _song.setId(nSongId);
                                    _song.setTitle(obj_song.getString("title"));
                                    // Text fields missing from the file default to "". Duration,
                                    // track and isChecked are required, and their absence throws
                                    // JSONException, so the tape is not imported.
                                    _song.setArtist(obj_song.optString("artist", ""));
                                    _song.setYear(obj_song.optString("year", ""));
                                    _song.setData(obj_song.optString("data", ""));
                                    _song.setAlbum(obj_song.optString("album", ""));
                                    _song.setGenre(obj_song.optString("genre", ""));
                                    _song.setDuration(obj_song.getLong("duration"));
                                    _song.setTrack(obj_song.getInt("track"));
                                    _song.setIsChecked(obj_song.getBoolean("isChecked"));
                                    if(DataMan.getInstance().isExternalMusicExist(_song)) _song.setExist(C.MUSIC_EXIST_TRUE);
                                    else _song.setExist(C.MUSIC_EXIST_FALSE);
                                    _song.setColor(-1);

                                    GarroNoApp.mDataBase.addSongFromImportTape(_song);
                                }

                                list_songs.add(_song);
                            }

                            Log.d(TAG_MY_NAME, "addTape 55555");

                            Log.d(TAG_MY_NAME, "addTape list_songs size : " + list_songs.size());

                            // The tape row and its song list are written together before the song
                            // links are created.
                            GarroNoApp.mDataBase.insertImportTape(new_tape, list_songs);

                            Log.d(TAG_MY_NAME, "addTape 6666");

                            // Keyed by song id, so two entries that resolve to the same local song
                            // collapse into one link.
                            HashMap<Long, Song> mSelectedSongs = new HashMap<>();

                            for (Song _song: list_songs) {
                                Log.d(TAG_MY_NAME, "addTape song insert hash id : " + _song.getId());
                                mSelectedSongs.put(_song.getId(), _song);
                            }

                            Log.d(TAG_MY_NAME, "addTape mSelectedSongs size : " + mSelectedSongs.size());

                            DataBaseUtils dataBaseUtils = new DataBaseUtils();
                            // Links the new tape to each song in the map.
                            dataBaseUtils.crossTapeSongs(new_tape, mSelectedSongs);

                            Log.d(TAG_MY_NAME, "addTape 7777");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }
                        return  true;
                }
                else {
                    return  false;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.d("TAG_ReadJsonFile", "ReadJson Exception !!");
                return false;
            }

        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
     * the base so that a sibling such as "/cache2/a" does not match the base "/cache". A null dir
     * is replaced by the working directory.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String basePath = (dir != null ? dir : new File("")).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * BaseActivity hook: this screen shows no native ad.
     */
    @Override
    protected boolean setNativeAd() {
        return false;
    }

    /**
     * BaseActivity hook: this screen shows no banner ad.
     */
    @Override
    protected boolean setBannerAd() {
        return false;
    }

    /**
     * BaseActivity hook: no default back arrow. setView sets a custom back icon, and
     * onOptionsItemSelected handles home.
     */
    @Override
    protected boolean setBackArrow() {
        return false;
    }

    private enum AnimationType {
        NONE,
        COLOR,
        SCALE,
        WORM,
        SLIDE,
        FILL,
        THIN_WORM,
        DROP,
        SWAP,
        SCALE_DOWN
    }

    /**
     * Inflates one page per tape with its name in the tape font and its skin image.
     * getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every
     * page instead of reusing old ones.
     */
    private class MyPagerAdapter extends PagerAdapter {

        List<Tape> list_tape = null;
        /**
         * Page views keyed by position. instantiateItem adds entries and destroyItem removes them.
         */
        SparseArray<View> views = new SparseArray<>();
        LayoutInflater inflater;
        Context mContext;
        private final int[] galImages = new int[] {
                R.drawable.c_gray_tape,
                R.drawable.c_magneta_tape,
                R.drawable.c_pink_tape,
                R.drawable.c_red_tape,
                R.drawable.c_yellow_tape,
                R.drawable.c_red_tape,
                R.drawable.c_pink_tape,
                R.drawable.c_magneta_tape
        };

        public MyPagerAdapter(LayoutInflater inflater, List<Tape> tapeList, Context _ctx) {

            this.inflater = inflater;
            list_tape = tapeList;
            this.mContext = _ctx;
        }

        @Override
        public int getItemPosition(Object object) { return POSITION_NONE; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Tape tape = list_tape.get(position);
            View view = inflater.inflate(R.layout.viewpager_tape, null);
            ImageView img = (ImageView)view.findViewById(R.id.img_viewpager_childimage);

            TextView txt_name = (TextView)view.findViewById(R.id.tape_name);
            Typeface t = GarroNoApp.getTapeFont(getApplicationContext());
            txt_name.setTypeface(t);

            // Either a drawable resource name or the key of a skin file. BitmapUtils.isResource
            // decides which.
            String res = tape.getBigImageId();
            Log.d(TAG_MY_NAME, "!!!!!!!! res : " + res);
            txt_name.setText(tape.getName());

            boolean bExistDrawable = BitmapUtils.isResource(this.mContext, res);

            if(bExistDrawable) {
                // Resolves the resource name to an id in this app's package at runtime.
                int drawableId = getResources().getIdentifier(res, "drawable", getPackageName());
                Drawable d1 = getResources().getDrawable(drawableId);
                img.setImageDrawable(d1);
            }
            else{
                String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(res);
                Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
                // decodeFile returns null for a missing or unreadable file. In that case the image
                // view keeps what the layout gives it.
                if(myBitmap != null) {
                    img.setImageBitmap(myBitmap);
                }
            }

            container.addView(view);
            views.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            views.remove(position);
        }

        @Override
        public void notifyDataSetChanged() {

            for (int i=0; i<views.size(); i++) {
                int key = views.keyAt(i);
                View view = views.get(key);
            }

            super.notifyDataSetChanged();
        }

        /**
         * Counts the activity's mTapeList, while instantiateItem reads list_tape. Every caller
         * creates a new adapter right after reassigning mTapeList, so both refer to the same list.
         */
        @Override
        public int getCount() { return mTapeList.size(); }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
