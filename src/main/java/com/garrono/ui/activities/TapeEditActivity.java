/*
 * Lets the user name a tape, pick one of five colours, see the tags of its songs, and save or
 * delete it. setView inflates the layout and takes the Tape from the intent extra "Tape". onResume
 * attaches the colour listeners and then calls updateView, which reloads songs and categories from
 * the database and clicks the button that matches the stored small image, so onClick sets the
 * image fields and redraws the check marks. Saving runs SaveTapeRunnable off the UI thread, and
 * the database's returned tape replaces mTape. Static helpers build a JSON album, write it to a
 * file at the root of external storage, and read it back, only logging what they find.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Tape;
import com.garrono.utils.DataMan;
import com.garrono.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit screen for one Tape; it also handles clicks on the five colour buttons.
 */
public class TapeEditActivity extends BaseActivity implements View.OnClickListener {

    private TagContainerLayout mTagContainer;
    private EditText mTapeName;
    private TextView mSongCount;

    /**
     * The tape being edited. onResume sets it to a new Tape when it is null, the delete dialog
     * sets it to null, and after a save it holds the object returned by the database.
     */
    private Tape mTape;

    private ImageView mBigTape;

    /**
     * Five colour buttons, each paired with a check-mark image below; updateRadioBtns keeps
     * exactly one button checked and one mark drawn.
     */
    private RadioButton mBtnBlue;

    private RadioButton mBtnPink;
    private RadioButton mBtnRed;
    private RadioButton mBtnGrey;
    private RadioButton mBtnYellow;

    private ImageView mCheckBlue;
    private ImageView mCheckPink;
    private ImageView mCheckRed;
    private ImageView mCheckGrey;
    private ImageView mCheckYellow;

    /**
     * Delete and edit stay hidden while the tape id is -1, and are shown as soon as save is
     * chosen.
     */
    private MenuItem mDeleteItem;
    private MenuItem mEditItem;
    private MenuItem mConfirmItem;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {
        // Inflated with a null parent, which the SuppressLint above allows; the returned view is
        // handed to the base class.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_tape_edit, null);

        // Null when the intent has no "Tape" extra; onResume replaces null with a new Tape before
        // any use there.
        mTape = getIntent().getParcelableExtra("Tape");

        ImageView image = (ImageView) view.findViewById(R.id.header_image);
        image.setImageResource(R.drawable.ic_song_header);

        TextView text = (TextView) view.findViewById(R.id.header_text);
        text.setText(getString(R.string.songs_in_this_tape));

        mSongCount = (TextView) view.findViewById(R.id.tag_count);
        // The count view is shown here and filled in updateView with the number of songs loaded
        // from the database.
        mSongCount.setVisibility(View.VISIBLE);

        mBtnBlue = (RadioButton) view.findViewById(R.id.blue_tape);
        mBtnPink = (RadioButton) view.findViewById(R.id.pink_tape);
        mBtnRed = (RadioButton) view.findViewById(R.id.red_tape);
        mBtnGrey = (RadioButton) view.findViewById(R.id.grey_tape);
        mBtnYellow = (RadioButton) view.findViewById(R.id.yellow_tape);

        mTagContainer = (TagContainerLayout) view.findViewById(R.id.tags_container);
        (new UIUtils()).setContentLayout(this, mTagContainer);

        mBigTape = (ImageView) view.findViewById(R.id.big_tape_image);

        mCheckBlue = (ImageView) view.findViewById(R.id.blue_tape_check);
        mCheckPink = (ImageView) view.findViewById(R.id.pink_tape_check);
        mCheckRed = (ImageView) view.findViewById(R.id.red_tape_check);
        mCheckGrey = (ImageView) view.findViewById(R.id.grey_tape_check);
        mCheckYellow = (ImageView) view.findViewById(R.id.yellow_tape_check);

        mTapeName = (EditText) view.findViewById(R.id.tape_name);
        mTapeName.setTypeface(GarroNoApp.getTapeFont(this));

        return view;
    }

    /**
     * Copies the name into the field, then clicks the button for the stored small image id.
     * Because onResume attaches the listeners before calling this, the click runs onClick, which
     * writes both image ids back onto mTape and updates the big image. Songs and categories are
     * then reloaded by tape id, so changes made on other screens show up on resume.
     */
    private void updateView(Tape tape) {
        mTapeName.setText(tape.getName());
        // Drops focus from the name field after its text is replaced.
        mTapeName.clearFocus();
        switch (tape.getSmallImageId()) {
            case R.drawable.ic_tape_grey_small:
                mBtnGrey.performClick();
                break;
            case R.drawable.ic_tape_pink_small:
                mBtnPink.performClick();
                break;
            case R.drawable.ic_tape_red_small:
                mBtnRed.performClick();
                break;
            case R.drawable.ic_tape_yellow_small:
                mBtnYellow.performClick();
                break;
            case R.drawable.ic_tape_blue_small:
            // Any id other than the four listed, blue's included, falls back to blue. For example,
            // an id of 0 selects blue and rewrites the small image id to blue.
            default:
                mBtnBlue.performClick();
                break;
        }

        // Songs come from the database by the id as a string, not from the parcelled tape; the
        // count shown below is their size.
        mTape.setSongList(GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(mTape.getId())));
        mSongCount.setText(String.valueOf(mTape.getSongList().size()));

        // Clears the old tags first, so repeated resumes do not add them twice.
        mTagContainer.removeAllTags();

        mTape.setCategoriesList(GarroNoApp.mDataBase.getCategoriesListFromTapeId(String.valueOf(mTape.getId())));
        // The categories are stored on mTape; here only their count is logged.
        Log.d("11111111", "mTape cate size : " + mTape.getCategoriesList().size());

        // One tag view per string returned by totalListTags for the song list, each shown with a
        // leading "#".
        for (String tag : new DataBaseUtils().totalListTags(mTape.getSongList())) {
            mTagContainer.addTag("#" + tag, true, false, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners must be attached before updateView, or its performClick would not reach
        // onClick and the image ids would not be set.
        mBtnBlue.setOnClickListener(this);
        mBtnPink.setOnClickListener(this);
        mBtnRed.setOnClickListener(this);
        mBtnGrey.setOnClickListener(this);
        mBtnYellow.setOnClickListener(this);
        // Covers both a missing intent extra and a return after delete, which left mTape null.
        mTape = mTape != null ? mTape : new Tape();
        updateView(mTape);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while paused, so colour clicks do nothing until onResume attaches them again.
        mBtnBlue.setOnClickListener(null);
        mBtnPink.setOnClickListener(null);
        mBtnRed.setOnClickListener(null);
        mBtnGrey.setOnClickListener(null);
        mBtnYellow.setOnClickListener(null);
    }

    private void saveTape() {
        // Runs in the background; the caller goes on at once and does not wait for the database
        // write.
        new SaveTapeRunnable(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tape_edit, menu);
        mDeleteItem = menu.findItem(R.id.action_delete);
        mConfirmItem = menu.findItem(R.id.action_save);
        mEditItem = menu.findItem(R.id.action_edit);
        // An id of -1 is treated as a tape not yet stored, so delete and edit are hidden.
        mDeleteItem.setVisible(mTape.getId() != -1);
        mEditItem.setVisible(mTape.getId() != -1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                // Asks for confirmation; DeleteTapeListener removes the tape when the dialog calls
                // it.
                new UIUtils().showDialog(this, getString(R.string.tape_delete), true, new DeleteTapeListener(this));
                break;
            case R.id.action_edit:
                // Passes the current tape to the song list screen; on return, onResume reloads
                // songs and tags from the database.
                startActivity(new Intent(this, TapeSongListActivity.class).putExtra("Tape", mTape));
                break;
            case R.id.action_save:

                saveTape();

                // Shown right away, before SaveTapeRunnable has finished storing the tape.
                mDeleteItem.setVisible(true);
                mEditItem.setVisible(true);

                break;
            default:
                // Items not handled here go to the base class, and its answer is returned.
                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;
    }

    /**
     * Takes the entry name of the given resource id and looks up a drawable with that name in this
     * package. For a drawable id this returns the same id; for another resource type it gives the
     * drawable of the same name, or 0 if none exists.
     */
    private int getResourceId(int nResId) {
        Resources res = getResources(); // resource handle
        String strResName = res.getResourceEntryName(nResId);
        String packName = getPackageName();

        int resId = res.getIdentifier(strResName, "drawable", packName);

        return resId;
    }

    /**
     * Holds the activity weakly, so an open dialog does not keep a finished activity alive; if the
     * activity is gone, a click does nothing.
     */
    private static class DeleteTapeListener implements DialogInterface.OnClickListener {

        private WeakReference<TapeEditActivity> mWeakRef;

        private DeleteTapeListener(TapeEditActivity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            TapeEditActivity activity = mWeakRef.get();
            if (activity != null) {
                // Removes the tape by its id as a string, then sets mTape to null so a later
                // resume starts from a new Tape, and leaves the screen.
                GarroNoApp.mDataBase.removeTape(String.valueOf(activity.mTape.getId()));
                activity.mTape = null;
                activity.onBackPressed();
            }
        }
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    /**
     * Each colour stores the small image as a drawable id and the big image as a name string, then
     * updates the check marks and the large preview. A view id that is not one of the five buttons
     * changes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blue_tape:
                mTape.setSmallImageId(R.drawable.ic_tape_blue_small);
                mTape.setBigImageId("tape_blue");
                updateRadioBtns(mBtnBlue, mCheckBlue);
                mBigTape.setImageResource(R.drawable.tape_blue);
                break;
            case R.id.grey_tape:
                mTape.setSmallImageId(R.drawable.ic_tape_grey_small);
                mTape.setBigImageId("tape_grey");
                updateRadioBtns(mBtnGrey, mCheckGrey);
                mBigTape.setImageResource(R.drawable.tape_grey);
                break;
            case R.id.pink_tape:
                mTape.setSmallImageId(R.drawable.ic_tape_pink_small);
                mTape.setBigImageId("tape_pink");
                updateRadioBtns(mBtnPink, mCheckPink);
                mBigTape.setImageResource(R.drawable.tape_pink);
                break;
            case R.id.red_tape:
                mTape.setSmallImageId(R.drawable.ic_tape_red_small);
                mTape.setBigImageId("tape_red");
                updateRadioBtns(mBtnRed, mCheckRed);
                mBigTape.setImageResource(R.drawable.tape_red);
                break;
            case R.id.yellow_tape:
                mTape.setSmallImageId(R.drawable.ic_tape_yellow_small);
                mTape.setBigImageId("tape_yellow");
                updateRadioBtns(mBtnYellow, mCheckYellow);
                mBigTape.setImageResource(R.drawable.tape_yellow);
                break;
        }
    }

    /**
     * Unchecks all five buttons and clears all five marks before setting the chosen pair. The
     * result is the same whatever was selected before, including when several were checked.
     */
    private void updateRadioBtns(RadioButton radioButton, ImageView checkImage) {
        mBtnBlue.setChecked(false);
        mBtnPink.setChecked(false);
        mBtnRed.setChecked(false);
        mBtnGrey.setChecked(false);
        mBtnYellow.setChecked(false);

        radioButton.setChecked(true);

        mCheckBlue.setImageBitmap(null);
        mCheckPink.setImageBitmap(null);
        mCheckRed.setImageBitmap(null);
        mCheckGrey.setImageBitmap(null);
        mCheckYellow.setImageBitmap(null);

        checkImage.setImageResource(R.drawable.ic_check);
    }

    @Override
    protected boolean setNativeAd() {
        return true;
    }

    @Override
    protected boolean setBannerAd() {
        return true;
    }

    /**
     * The export task gets mTape as it is when called.
     */
    private void saveAlbumFileTape() {
        new SaveAlbumFileRunnable(this, mTape).execute();
    }

    private void importAlbumFileTape() {
        new ImportAlbumFileRunnable(this).execute();
    }


    /**
     * Builds an album object with "id", "album_info" (id, name, both image ids, a fixed
     * "isChecked" string and a song count) and "song_info" holding a "song" array. The songs come
     * from the three fixed arrays below, not from the tape's own song list.
     */
    private static JSONObject getAlbumJsonObj(Tape _exportTape) {
        String[] arr_str_title = {
                "Problem (feat. Iggy Azalea)",
                "Popular Song (feat. Ariana Grande)",
                "People Help The People (Cherry Ghost cover)",
                "제주도의 푸른 밤",
                "밤편지",
                "그때 헤어지면되",
                "비가 온다",
                "Roller Coaster",
                "Handclap",
                "instagram",
                "너 없는 시간들",
                "Havana (feat. Young Thug)",
                "Heart Shaker",
                "Shape Of You"
        };

        String[] arr_str_artist = {
                "Ariana Grande",
                "MIKA Grande",
                "Birdy",
                "태연",
                "아이유",
                "로이킴",
                "정승환",
                "청하",
                "Fitz & The Tantrums",
                "DEAN(딘)",
                "다비치",
                "Camila Cabello(카밀라 카베요)",
                "TWICE (트와이스)",
                "Ed Sheeran(에드 시런)"
        };

        // Parallel to the title and artist arrays by index: entry i of each array describes the
        // same song.
        String[] arr_str_tag = {
                "10,12,29,27,33",
                "10,12,29,27",
                "10,12,29,2,10",
                "10,12,29,27,33",
                "10,12,29,27,33,21,15",
                "10,12,29,3,9,18,31",
                "10,12,29",
                "10,12,29,11,22",
                "10,12,29,27,24,25,15",
                "10,12,29",
                "10,12,29",
                "10,12,29",
                "10,12,29,27,33",
                "10,12,29,13,15"
        };

        JSONObject obj_album = new JSONObject();
        JSONObject obj_album_info = new JSONObject();
        JSONObject obj_song_info = new JSONObject();

        try {

            obj_album.put("id", _exportTape.getId());
            obj_album_info.put("id", _exportTape.getId());
            obj_album_info.put("name", _exportTape.getName());
            obj_album_info.put("small_image_id", _exportTape.getSmallImageId());
            obj_album_info.put("big_image_id", _exportTape.getBigImageId());
            obj_album_info.put("isChecked", "10,12,29");
            // Fixed at 14, the length of each song array.
            obj_album_info.put("album_song_cnt", 14);

            JSONArray song = new JSONArray();

            JSONObject sObject;
            // Loops over the title array's length, so the artist and tag arrays must be at least
            // as long; all three hold 14 entries.
            for(int i = 0; i < arr_str_title.length; i++) {
                sObject = new JSONObject();
                sObject.put("title", arr_str_title[i]);
                sObject.put("artist", arr_str_artist[i]);
                sObject.put("tag", arr_str_tag[i]);

                song.put(sObject);
            }

            obj_song_info.put("song", song);
            obj_album.put("album_info", obj_album_info);
            obj_album.put("song_info", obj_song_info);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("TAG_getAlbumJsonObj", obj_album.toString());
        // Writes the file here as well, so a caller that also passes the result to exportAlbum
        // writes the same file a second time.
        exportAlbum(obj_album);
        return obj_album;
    }

    /**
     * Writes to "sample_tape1.talb" at the root of external storage, replacing any earlier file.
     * ImportAlbumFileRunnable reads this same name back. An IOException is logged and not
     * rethrown, so callers cannot tell whether the write succeeded.
     */
    private static void exportAlbum(JSONObject objAlbum) {
        Log.d("TAG_exportAlbum", "begin !!");

        String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(baseDir, "sample_tape1.talb");
        // try-with-resources closes the writer when the block ends, whether the write succeeds or
        // fails.
        try (FileWriter writer = new FileWriter(file)) {
            // Writes the content to the file
            writer.write(objAlbum.toString());
            System.out.println("Successfully Copied JSON Object to File...");
            System.out.println("\nJSON Object: " + objAlbum);

            writer.flush();

            Log.d("TAG_exportAlbum", "success");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("TAG_exportAlbum", "fail");
        }

        Log.d("TAG_exportAlbum", "end !!");
    }


    /**
     * Maps the whole file read-only and decodes it with the platform default charset, the same
     * charset FileWriter uses in exportAlbum. The top-level keys "id", "album_info" and "song_info"
     * are required: a missing key throws JSONException, which is only logged. "user_info", which
     * exportAlbum does not write, is read when present.
     * If reading fails, jsonStr stays null, the JSONObject constructor throws, and the outer catch
     * swallows it. The result is only logged and never returned.
     */
    private static void ReadJsonFile(String strFileName) {
        try {
            String t1;
            String t2;
            String t3;
            String t4;

            File yourFile = new File(Environment.getExternalStorageDirectory(), strFileName);

            FileInputStream stream = null;
            stream = new FileInputStream(yourFile);
            String jsonStr = null;
            try {
                FileChannel fc = stream.getChannel();
                // Maps the whole file, from 0 to its current size, in one read-only buffer.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
                Log.d("TAG_ReadJsonFile", jsonStr);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TAG_ReadJsonFile", "ReadJson Exception !!");
            } finally {
                // The stream is closed in finally even when mapping or decoding throws.
                stream.close();
            }

            JSONObject jsonObj = new JSONObject(jsonStr);

            try {
                t1 = jsonObj.get("id").toString();
                t2 = jsonObj.get("album_info").toString();
                t3 = jsonObj.get("song_info").toString();
                // opt returns null for a missing key, and String.valueOf turns that into the text
                // "null". So t4 is "null" for files written by exportAlbum, and no exception is
                // thrown.
                t4 = String.valueOf(jsonObj.opt("user_info"));

                Log.d("TAG_ReadJsonFile", "t1 : " + t1);
                Log.d("TAG_ReadJsonFile", "t2 : " + t2);
                Log.d("TAG_ReadJsonFile", "t3 : " + t3);
                Log.d("TAG_ReadJsonFile", "t4 : " + t4);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("TAG_ReadJsonFile", "ReadJson Exception !!");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, reads the fixed album file on a worker thread, and dismisses the
     * dialog when done. The dialog is created in the constructor, so the task must be built on the
     * UI thread with a live activity.
     */
    private static class ImportAlbumFileRunnable extends AsyncTask<Void, Void, Void> {
        private WeakReference<TapeEditActivity> mWeakRef;
        private ProgressDialog mProgress;

        private ImportAlbumFileRunnable(TapeEditActivity activity) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = (new UIUtils()).createProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG_ImportAlbumFileRunnable", "onPreExecute !!");
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TAG_ImportAlbumFileRunnable", "doInBackground begin !!");

            // The same file name that exportAlbum writes.
            ReadJsonFile("sample_tape1.talb");

            Log.d("TAG_ImportAlbumFileRunnable", "doInBackground end !!");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("TAG_ImportAlbumFileRunnable", "onPostExecute !!");

            // Dismisses only when the dialog is still showing.
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }


    /**
     * Exports the given tape as a JSON album file off the UI thread, with a progress dialog shown
     * around the work.
     */
    private static class SaveAlbumFileRunnable extends AsyncTask<Void, Void, Void> {
        private WeakReference<TapeEditActivity> mWeakRef;
        private ProgressDialog mProgress;

        private Tape exportTape;

        private SaveAlbumFileRunnable(TapeEditActivity activity, Tape _curTape) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = (new UIUtils()).createProgressDialog(activity);
            exportTape = _curTape;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG_SaveAlbumFileRunnable", "onPreExecute !!");
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TAG_SaveAlbumFileRunnable", "doInBackground begin !!");
            // getAlbumJsonObj already writes the file, so this call writes the same content over
            // it again.
            exportAlbum(getAlbumJsonObj(exportTape));
            Log.d("TAG_SaveAlbumFileRunnable", "doInBackground end !!");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("TAG_SaveAlbumFileRunnable", "onPostExecute !!");

            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }

    /**
     * Stores the edited tape off the UI thread. The name is taken from the field, an empty name
     * gets a default title, the current time is stamped, and mTape is swapped for the stored
     * result.
     */
    private static class SaveTapeRunnable extends AsyncTask<Void, Void, Void> {

        private WeakReference<TapeEditActivity> mWeakRef;
        private ProgressDialog mProgress;

        private SaveTapeRunnable(TapeEditActivity activity) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = (new UIUtils()).createProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            TapeEditActivity activity = mWeakRef.get();
            // Does nothing if the activity is gone or the tape was deleted, which set mTape to
            // null.
            if (activity != null && activity.mTape != null) {
                String name = activity.mTapeName.getText().toString().trim();
                // The name is trimmed first, so an all-space entry such as "   " becomes empty and
                // is saved as the no_title string.
                activity.mTape.setName(name.length() == 0 ? activity.getString(R.string.no_title) : name);

                //add current date, time
                String strCurTime  = DataMan.getInstance().getDateTime();
                // The time string comes from DataMan in whatever format its getDateTime produces.
                activity.mTape.setAddTime(strCurTime);

                // The returned tape replaces the edited one, so later saves, edits and deletes use
                // what the database gave back, including its id.
                activity.mTape = GarroNoApp.mDataBase.insertReplaceTape(activity.mTape);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Same guard as the other tasks: the dialog is dismissed only if it is still showing.
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }
}
