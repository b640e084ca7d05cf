/*
 * Lets the user edit one song's tags, genres and board colour, play a preview of the song, and
 * create new tags. onCreate reads the Song from the intent, builds the five colour buttons and the
 * board of chips (the song's genre, year and artist first), then loads the tag and genre category
 * lists. Two link passes read the song's stored tag links, mark the matching tags enabled and
 * append them to the board. Adapter callbacks then add or remove board chips, and a new tag goes
 * through two popups before SaveTagRunnable writes it in the background and reloads the open tab's
 * list. The close button saves the colour and the links; the back key leaves without saving.
 */
package com.garrono.ui.activities.Player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.ui.activities.AddTagTitlePopup;
import com.garrono.ui.adapters.AddMusicTagEditAdapter;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for its own buttons and as listener for both adapters, so every user
 * action on this screen lands in this class and its shared fields.
 */
public class MusicTagEditActivity extends Activity implements View.OnClickListener, AddMusicTagEditAdapter.pressedTagListener,
        AddMusicTagEditAdapter.pressedGenreListener{

    /**
     * Log tag, also used by the static SaveTagRunnable.
     */
    public static final String TAG_MY_NAME = "TAG_" + "MusicTagEditActivity";

    /**
     * Tab indices; each AddMusicTagEditAdapter gets one to know which list it shows, and nCurTab
     * holds the open one.
     */
    public static final int IDX_TAB_TAG = 0;
    public static final int IDX_TAB_GENRE = 1;

    ImageButton mBtnColor1;
    ImageButton mBtnColor2;
    ImageButton mBtnColor3;
    ImageButton mBtnColor4;
    ImageButton mBtnColor5;
    private List<ImageButton> list_btn_color;

    Button btn_tag;

    Button btn_genre;

    private LinearLayout mLayout_tag;
    private ListView mTagListView;
    private List<Category> mTagCategoriesList;
    private AddMusicTagEditAdapter mTagCategoriesAdapter;
    private TagContainerLayout mTagContainer;

    private LinearLayout mLayout_genre;
    private ListView mGenreListView = null;
    private List<Category> mGenreCategoriesList;
    private AddMusicTagEditAdapter mGenreCategoriesAdapter;
    private TagContainerLayout mGenreContainer;

    /**
     * Starts on the tag tab; initGenreList hides the genre layout so the screen matches this
     * value.
     */
    private int nCurTab = IDX_TAB_TAG;
    /**
     * Cleared the first time the genre tab opens, so the extra genre link pass in changeTab runs
     * only once.
     */
    private boolean bFirstGenreSel = true;

    private Song mSong;
    /**
     * Same reference as mSong while the preview plays, null otherwise; playMusic compares by
     * identity to choose between starting and stopping.
     */
    private Song mInPlayState;

    /**
     * Chosen tags in board order, after the song info chips; removeBoardTag relies on entry i
     * sitting at board position mSongInfoTagCount + i.
     */
    private List<Tag> mSelectedTag;
    /**
     * Colour index 0..4, matching list_btn_color and C.TAG_COLOR_BOARD_DRAWABLE_ID; -1 means none,
     * and finishSave writes it back as is.
     */
    private int nSelTagColor = -1;
    private ImageView mTagBoardColor;
    private LinearLayout mLayoutUserTags;
    private TagContainerLayout mUserTagContainer;
    private ScrollView mUserTagScrollView;

    /**
     * First visible row of the tag list, kept current by the scroll listener and used by
     * CTRunnableForTag to scroll back.
     */
    private int mCurCatePosition = 0;
    /**
     * Tag whose add button was pressed; SaveTagRunnable passes it to insertReplaceTag2 along with
     * the new tag.
     */
    private Tag mAdd_Tag = null;
    ImageView mMusic_play;

    /**
     * Number of #genre, #year and #artist chips from initTagBoard, 0 to 3; it offsets the board
     * index of every selected tag.
     */
    private int mSongInfoTagCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music_tag_edit);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // let the window draw the status bar background in the transparent status colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent_status));
        }
        // The caller must supply a Parcelable Song under "Song"; it is used right away for the
        // title, so without it onCreate fails here.
        mSong = getIntent().getParcelableExtra("Song");

        mSelectedTag = new ArrayList<>();

        TextView song_title = (TextView)findViewById(R.id.song_name);
        song_title.setText(mSong.getTitle());

        mMusic_play = (ImageView) findViewById(R.id.music_play);
        mMusic_play.setOnClickListener(this);

        LinearLayout btn_closed = (LinearLayout)findViewById(R.id.btn_closed);
        btn_closed.setOnClickListener(this);

        btn_tag = (Button)findViewById(R.id.btn_tag);
        btn_genre = (Button)findViewById(R.id.btn_genre);

        btn_tag.setOnClickListener(this);
        btn_genre.setOnClickListener(this);

        // Must exist before initColorBtn fills it and before updateTagBoardColor walks it below.
        list_btn_color = new ArrayList<>();
        initColorBtn();
        mTagBoardColor = (ImageView)findViewById(R.id.tag_color_board);

        // A stored colour of 0 or more preselects its button and board image; otherwise
        // nSelTagColor stays -1 and no button is selected.
        if (mSong.getColor() > -1){
            nSelTagColor = mSong.getColor();
            updateTagBoardColor(mSong.getColor());
        }

        // The board is built before the lists so the info chips come first and the link passes
        // append selected tags after them.
        initTagBoard();

        // initTagList also loads mGenreCategoriesList, so it must run before initGenreList, which
        // hands that list to its adapter.
        initTagList();
        initGenreList();
    }

    /**
     * Puts one "#"-prefixed chip on the board for each of the song's genre, year and artist that
     * is present, counting them in mSongInfoTagCount. Example: genre "Jazz", empty year, artist
     * "Ann" gives two chips and a count of 2.
     */
    private void initTagBoard(){
        mUserTagScrollView = (ScrollView)findViewById(R.id.user_tags_scrollview);
        mUserTagContainer = (TagContainerLayout) findViewById(R.id.user_tags_container);
        new UIUtils().setContentLayout(this, mUserTagContainer);

        // Chip borders, chip backgrounds and the container are all transparent, so only
        // colorMenuText text shows over the board colour image.
        mUserTagContainer.setTagBorderColor2(Color.TRANSPARENT, Color.TRANSPARENT);
        mUserTagContainer.setTagBackgroundColor2(Color.TRANSPARENT, Color.TRANSPARENT);
        mUserTagContainer.setTagTextColor2( getResources().getColor(R.color.colorMenuText), getResources().getColor(R.color.colorMenuText));
        mUserTagContainer.setBorderColor(Color.TRANSPARENT);
        mUserTagContainer.setBackgroundColor(Color.TRANSPARENT);

        Log.d(TAG_MY_NAME, "initTagBoard mSong genre : " + mSong.getGenre());
        Log.d(TAG_MY_NAME, "initTagBoard mSong year : " + mSong.getYear());

        if (mSong.getGenre() != null && ! mSong.getGenre().isEmpty()){
            mUserTagContainer.addTag("#" + mSong.getGenre(), true, false, false);
            mSongInfoTagCount++;
        }

        if (mSong.getYear() != null && ! mSong.getYear().isEmpty()){
            mUserTagContainer.addTag("#" + mSong.getYear(), true, false, false);
            mSongInfoTagCount++;
        }

        // An artist of "<unknown>" is handled like an empty one and gets no chip.
        if (mSong.getArtist() != null && !mSong.getArtist().equals("<unknown>") && !mSong.getArtist().isEmpty()){
            mUserTagContainer.addTag("#" + mSong.getArtist(), true, false, false);
            mSongInfoTagCount++;
        }
    }

    /**
     * Builds a wrap-content TextView for a tag string, black text at a fixed 13sp, with left and
     * right padding from music_info_tag_padding_left_right.
     */
    private TextView getTextView(String strTag){
        float fTextSize = getResources().getDimension(R.dimen.intro_checkbox_text_size);
        int inPaddingLeftRight = (int)getResources().getDimension(R.dimen.music_info_tag_padding_left_right);

        TextView txtTag = new TextView(this);
        txtTag.setText(strTag);
        txtTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.f);
        txtTag.setTextColor(Color.BLACK);

        txtTag.setPadding(inPaddingLeftRight, 0, inPaddingLeftRight, 0);
        txtTag.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return txtTag;
    }

    /**
     * Appends to mSelectedTag and to the board together so their order stays aligned with the
     * board indices.
     */
    private void addBoardTag(Tag add_tag){
        mSelectedTag.add(add_tag);
        mUserTagContainer.addTagWithAnimation("#" + add_tag.getName(), true, false, false);

        // Posted so the scroll runs after the new chip is laid out; scrolling now would use the
        // old content height and stop short of it.
        mUserTagScrollView.post(new Runnable() {
            @Override
            public void run() {
                mUserTagScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**
     * Finds the tag by id rather than by reference, so a different Tag object with the same id
     * still removes the right chip. Example: with 2 info chips and selected [A, B, C], removing B
     * gives index 1 and board position 3.
     */
    private void removeBoardTag(Tag delete_tag){
        int nDeleteIdx = 0;
        for (int i = 0; i < mSelectedTag.size(); i++){
            Tag _tag = mSelectedTag.get(i);
            if (_tag.getId() == delete_tag.getId()){
                mSelectedTag.remove(_tag);
                nDeleteIdx = i;
                break;
            }
        }
        // song info tags (genre, year, artist) come first on the board
        mUserTagContainer.removeTag( mSongInfoTagCount + nDeleteIdx);
    }

    /**
     * Loads both category lists, binds the tag adapter, tracks scrolling and runs the two link
     * passes that mark the song's stored tags.
     */
    private void initTagList(){
        mLayout_tag = (LinearLayout)findViewById(R.id.list_view_tag_container);
        mTagListView = (ListView) findViewById(R.id.items_tag_list);

        // A category item view is inflated and appended under the list, and mTagContainer is taken
        // from it.
        View view = getLayoutInflater().inflate(R.layout.item_tag_category, null);
        mTagContainer = (TagContainerLayout) view.findViewById(R.id.tags_container);

        // Both lists load here, before either link pass, because the genre pass reads
        // mGenreCategoriesList.
        mTagCategoriesList = new DataBaseUtils().prepareDefaultCategoriesList2();
        mGenreCategoriesList = new DataBaseUtils().prepareDefaultCategoriesListGenre();

        mTagCategoriesAdapter = new AddMusicTagEditAdapter(this, mTagCategoriesList, IDX_TAB_TAG);
        mTagCategoriesAdapter.setOnTagClickListener(this);
        mTagListView.setAdapter(mTagCategoriesAdapter);
        mLayout_tag.addView(view);

        // Only onScroll does anything: it records the first visible row so the tag pass can scroll
        // back to it.
        mTagListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurCatePosition = firstVisibleItem;
            }
        });

        // Both passes read the song's stored tag links, mark the matching tags enabled and put
        // them on the board. They run one after the other on the UI thread, which owns the views.
        runOnUiThread(new CTRunnableForTag(this));
        runOnUiThread(new CTRunnableForGenre(this));
    }

    /**
     * Binds the genre adapter to the list initTagList already loaded and marked, then hides the
     * layout because the tag tab opens first.
     */
    private void initGenreList(){
        mLayout_genre = (LinearLayout)findViewById(R.id.list_view_tag_container_genre);
        mGenreListView = (ListView)findViewById(R.id.items_tag_list_genre);

        View view = getLayoutInflater().inflate(R.layout.item_tag_category, null);
        mGenreContainer = (TagContainerLayout) view.findViewById(R.id.tags_container);

        mGenreCategoriesAdapter = new AddMusicTagEditAdapter(this, mGenreCategoriesList, IDX_TAB_GENRE);
        mGenreCategoriesAdapter.setOnGenreClickListener(this);
        mGenreListView.setAdapter(mGenreCategoriesAdapter);
        mLayout_genre.addView(view);

        mLayout_genre.setVisibility(View.GONE);
    }


    /**
     * The order in which buttons are added to list_btn_color defines colour indices 0..4 for
     * updateTagBoardColor.
     */
    private void initColorBtn(){

        mBtnColor1 = (ImageButton)findViewById(R.id.btn_color_1);
        mBtnColor2 = (ImageButton)findViewById(R.id.btn_color_2);
        mBtnColor3 = (ImageButton)findViewById(R.id.btn_color_3);
        mBtnColor4 = (ImageButton)findViewById(R.id.btn_color_4);
        mBtnColor5 = (ImageButton)findViewById(R.id.btn_color_5);

        list_btn_color.add(mBtnColor1);
        list_btn_color.add(mBtnColor2);
        list_btn_color.add(mBtnColor3);
        list_btn_color.add(mBtnColor4);
        list_btn_color.add(mBtnColor5);

        mBtnColor1.setOnClickListener(this);
        mBtnColor2.setOnClickListener(this);
        mBtnColor3.setOnClickListener(this);
        mBtnColor4.setOnClickListener(this);
        mBtnColor5.setOnClickListener(this);
    }

    /**
     * Stores nIdx, selects the button at that position, deselects the rest and sets the matching
     * board drawable. Example: 2 selects the third button and C.TAG_COLOR_BOARD_DRAWABLE_ID[2]; -1
     * deselects all and leaves the board background as it was.
     */
    private void updateTagBoardColor(int nIdx){
        nSelTagColor = nIdx;
        Log.d(TAG_MY_NAME, "updateTagBoardColor nIdx : " + nIdx);

        for(int i = 0; i < list_btn_color.size(); i++) {
            ImageButton btnColor = list_btn_color.get(i);
            if (nIdx == i) {
                btnColor.setSelected(true);
                mTagBoardColor.setBackgroundResource(C.TAG_COLOR_BOARD_DRAWABLE_ID[i]);
            }else {
                btnColor.setSelected(false);
            }
        }
    }

    /**
     * A tap on the open tab does nothing; otherwise it swaps the visible layout and the two tab
     * text colours.
     */
    private void changeTab(int nIdx){
        if (nIdx != nCurTab){
            nCurTab = nIdx;
            if (nIdx == IDX_TAB_TAG){
                mLayout_tag.setVisibility(View.VISIBLE);
                mLayout_genre.setVisibility(View.GONE);
                btn_tag.setTextColor(getResources().getColor(R.color.colorMusicTagTabTextSelected));
                btn_genre.setTextColor(getResources().getColor(R.color.colorMusicTagTabTextDefault));
            }else{

                mLayout_genre.setVisibility(View.VISIBLE);
                mLayout_tag.setVisibility(View.GONE);
                btn_tag.setTextColor(getResources().getColor(R.color.colorMusicTagTabTextDefault));
                btn_genre.setTextColor(getResources().getColor(R.color.colorMusicTagTabTextSelected));

                // A Thread handed to runOnUiThread is only used as a Runnable, so the genre pass
                // runs on the UI thread; it adds no duplicate chips thanks to its contains check.
                if (bFirstGenreSel){
                    runOnUiThread(new Thread(new CTRunnableForGenre(this)));
                    bFirstGenreSel = false;
                }
            }
        }
    }

    /**
     * The enabled flag the tag carries when it arrives picks the action: enabled adds a chip,
     * disabled removes one.
     */
    private void changeTagList(Tag _tag, boolean bAdd) {

        if (bAdd){
            addBoardTag(_tag);
        }else {
            removeBoardTag(_tag);
        }
    }

    /**
     * Same routing as changeTagList; genre and tag choices share one board and one mSelectedTag.
     */
    private void changeGenreList(Tag _tag, boolean bAdd) {

        if (bAdd){
            addBoardTag(_tag);
        }else {
            removeBoardTag(_tag);
        }
    }

    /**
     * Request code 1000 opens the name-entry popup; onActivityResult forwards the entered name to
     * the confirm popup.
     */
    private void showTitleEditPopup(){
        Intent i = new Intent(this, AddTagTitlePopup.class);
        startActivityForResult(i, 1000);

        overridePendingTransition( R.anim.view_slide_up, 0 );
    }

    /**
     * Request code 2000 opens the same popup in confirm mode with the entered name; its OK result
     * saves the tag.
     */
    private void showUserTagConfirmPopup(String user_tag){
        Intent i = new Intent(this, AddTagTitlePopup.class);
        i.putExtra("confirm", true);
        i.putExtra("txt_user_tag", user_tag);
        startActivityForResult(i, 2000);

        overridePendingTransition( R.anim.view_slide_up, 0 );
    }

    /**
     * Builds an enabled tag with id -1 in the category from the latest pressedAddTag and saves it
     * off the UI thread.
     */
    private void addTagToDB(String tag_name){
        Tag tag = new Tag();
        tag.setName(tag_name);
        tag.setIsEnable(true);
        tag.setId(-1);
        tag.setCategoryId(mAddCateId);
        new SaveTagRunnable(this, tag).execute();
    }

    /**
     * Reloads the tag categories so a newly saved tag appears, carrying enabled flags over by
     * position: if category 0, tag 2 was enabled before, category 0, tag 2 of the reloaded list is
     * enabled too.
     */
    private void updateTagList(){
        // The old categories are copied out first because the old list is cleared next.
        List<Category> temp_cate = new ArrayList<>();
        for ( Category _cate : mTagCategoriesList){
            temp_cate.add(_cate);
        }

        mTagCategoriesList.clear();
        mTagCategoriesList = null;

        mTagCategoriesList = new DataBaseUtils().prepareDefaultCategoriesList2();

        // carry the enabled state over to the reloaded categories
        for (int i = 0; i < temp_cate.size(); i++){
            Category temp = temp_cate.get(i);
            for ( int j = 0; j < temp.getTagsList().size(); j++){
                Tag temp_tag = temp.getTagsList().get(j);
                if (temp_tag.isEnable()) {
                    Log.d(TAG_MY_NAME, "temp_tag isEnable true : " + temp_tag.getName());
                    mTagCategoriesList.get(i).getTagsList().get(j).setIsEnable(true);
                }
            }
        }

        // mTagCategoriesList now points at a new list, so the adapter is emptied, refilled from it
        // and redrawn. mSelectedTag still holds the old Tag objects, which removeBoardTag pairs by
        // id.
        mTagCategoriesAdapter.clear();
        mTagCategoriesAdapter.addAll(mTagCategoriesList);
        mTagCategoriesAdapter.notifyDataSetChanged();
    }

    /**
     * Same reload for the genre categories, with enabled flags carried over by category and tag
     * position.
     */
    private void updateGenreList(){
        List<Category> temp_cate = new ArrayList<>();
        for ( Category _cate : mGenreCategoriesList){
            temp_cate.add(_cate);
        }

        mGenreCategoriesList.clear();
        mGenreCategoriesList = null;

        mGenreCategoriesList = new DataBaseUtils().prepareDefaultCategoriesListGenre();
        for (int i = 0; i < temp_cate.size(); i++){
            Category temp = temp_cate.get(i);
            for (int j = 0; j < temp.getTagsList().size(); j++){
                Tag temp_tag = temp.getTagsList().get(j);
                if (temp_tag.isEnable()) {
                    Log.d(TAG_MY_NAME, "temp_tag isEnable true : " + temp_tag.getName());
                    mGenreCategoriesList.get(i).getTagsList().get(j).setIsEnable(true);
                }
            }
        }

        mGenreCategoriesAdapter.clear();
        mGenreCategoriesAdapter.addAll(mGenreCategoriesList);
        mGenreCategoriesAdapter.notifyDataSetChanged();
    }

    /**
     * Category of the latest add request; read by addTagToDB only after both popups return.
     */
    private long mAddCateId = 0;

    @Override
    public void pressedAddTag(long nCateId, Tag add_tag) {
        Log.d("AddMusicTagEditAdapter", "pressedAddTAg sel cate id : " + nCateId);
        mAddCateId = nCateId;

        mAdd_Tag = add_tag;
        showTitleEditPopup();
    }

    /**
     * finishSave writes the colour and the links only while this is true.
     */
    private boolean mUserAction = false;

    @Override
    public void pressedTag(Tag _tag) {

        mUserAction = true;
        Log.d(TAG_MY_NAME, "pressedTag  tag name : " + _tag.getName() + " / is enable : " + _tag.isEnable());
        if (_tag != null){
            if (_tag.isEnable()){
                changeTagList(_tag, true);
            }else{
                changeTagList(_tag, false);
            }
        }
    }

    @Override
    public void pressedGenre(Tag _tag) {
        mUserAction = true;
        Log.d(TAG_MY_NAME, "pressedGenre  tag name : " + _tag.getName() + " / is enable : " + _tag.isEnable());
        if (_tag != null){
            if (_tag.isEnable()){
                changeGenreList(_tag, true);
            }else{
                changeGenreList(_tag, false);
            }
        }
    }

    /**
     * Toggles a preview of the song. The content URI is the audio media URI with the song id
     * appended, e.g. id 42 gives EXTERNAL_CONTENT_URI/42. If the media-store entry is missing it
     * falls back to the external file check, and if that also fails the tap does nothing.
     */
    private void playMusic(){
        Uri trackUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mSong.getId());

        boolean bMediaExist = DataMan.getInstance().isMusicExist(trackUri);

        if ( mSong.isExist() == C.MUSIC_EXIST_TRUE && bMediaExist ) {
            // A second tap on the playing song stops it and restores the play icon.
            if ( mInPlayState == mSong) {
                mInPlayState = null;
                GarroNoApp.stopSingle();
                mMusic_play.setBackgroundResource(R.drawable.btn_play);
            } else {
                GarroNoApp.playSingleSong(mSong);
                mInPlayState = mSong;
                mMusic_play.setBackgroundResource(R.drawable.btn_play_eff);
                // The btn_play_eff background is cast to AnimationDrawable, so that resource must
                // be an animation list or the cast throws.
                AnimationDrawable gyroAnimation = (AnimationDrawable) mMusic_play.getBackground();
                gyroAnimation.start();
            }
        } else if( DataMan.getInstance().isExternalMusicExist(mSong) ) {
            if ( mInPlayState == mSong) {
                mInPlayState = null;
                GarroNoApp.stopSingle();
                mMusic_play.setBackgroundResource(R.drawable.btn_play);
            } else {
                GarroNoApp.playSingleSong(mSong);
                mInPlayState = mSong;
                mMusic_play.setBackgroundResource(R.drawable.btn_play_eff);
                AnimationDrawable gyroAnimation = (AnimationDrawable) mMusic_play.getBackground();
                gyroAnimation.start();
            }
        }
    }

    /**
     * Stops any preview and, after a user action, stores the colour and passes both full category
     * lists to crossSongTags to write the song's links, returning RESULT_OK with "change_tag".
     */
    private void finishSave(){

        if (GarroNoApp.isPlaying()){
            GarroNoApp.stopSingle();
        }

        Intent returnIntent = new Intent();
        if (mUserAction){

            mSong.setColor(nSelTagColor);
            GarroNoApp.mDataBase.updateColorToSong(mSong);

            new DataBaseUtils().crossSongTags(mSong, mTagCategoriesList);
            new DataBaseUtils().crossSongTags(mSong, mGenreCategoriesList);

            returnIntent.putExtra("change_tag", mUserAction);
            setResult(Activity.RESULT_OK,returnIntent);
        }else{
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
        // Set right after finish so the exit uses the slide-down animation.
        overridePendingTransition( 0, R.anim.view_slide_down);
    }

    /**
     * Back-key exit: stops any preview and returns RESULT_CANCELED without writing anything.
     */
    private void finishUserCancel(){

        if (GarroNoApp.isPlaying()){
            GarroNoApp.stopSingle();
        }

        Intent returnIntent = new Intent();

        setResult(Activity.RESULT_CANCELED, returnIntent);

        finish();
        overridePendingTransition( 0, R.anim.view_slide_down);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1000)
        {
            if (resultCode == RESULT_OK){
                String result = data.getStringExtra("tag_name");
                showUserTagConfirmPopup(result);
            }
        }else if(requestCode == 2000)
        {
            if (resultCode == RESULT_OK){
                String result = data.getStringExtra("tag_name");
                Log.d(TAG_MY_NAME, "input tag name : " + result);
                // An empty confirmed name is ignored and nothing is written.
                if (result.length() > 0){
                    addTagToDB(result);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Set before the switch, so every tap here, close and play included, counts as a user
        // action.
        mUserAction = true;

        switch(v.getId()){
            case R.id.btn_tag:
                changeTab(IDX_TAB_TAG);
                break;
            case R.id.btn_genre:
                changeTab(IDX_TAB_GENRE);
                break;
            case R.id.btn_color_1:
                updateTagBoardColor(C.IDX_TAG_COLOR_TAG_1);
                break;
            case R.id.btn_color_2:
                updateTagBoardColor(C.IDX_TAG_COLOR_TAG_2);
                break;
            case R.id.btn_color_3:
                updateTagBoardColor(C.IDX_TAG_COLOR_TAG_3);
                break;
            case R.id.btn_color_4:
                updateTagBoardColor(C.IDX_TAG_COLOR_TAG_4);
                break;
            case R.id.btn_color_5:
                updateTagBoardColor(C.IDX_TAG_COLOR_TAG_5);
                break;
            case R.id.btn_closed:
                finishSave();
                break;
            case R.id.music_play:
                playMusic();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bKeyDone = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // Returning true keeps the default back handling from running after
                // finishUserCancel.
                finishUserCancel();
                bKeyDone = true;
                break;
            }
        }
        return (bKeyDone) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Holds the activity weakly and does nothing once it is gone. For each stored link of the song
     * it finds the genre category and tag by id: a link with sub tag id -1 sets the tag's enabled
     * flag, other links set the flag of the sub tag with that id. Example: category 3, tag 10, sub
     * tag -1, enabled marks tag 10 and puts its chip on the board.
     */
    private static class CTRunnableForGenre implements Runnable {

        private WeakReference<MusicTagEditActivity> mWeakRef;
        private CTRunnableForGenre(MusicTagEditActivity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Log.d("MusicTagEditActivity", "CTRunnableForGenre run call !!");
            MusicTagEditActivity activity = mWeakRef.get();
            if (activity != null){
                if (activity.mSong != null) {
                    // The song id is passed as a string.
                    List<CrossItem> crossItemList = GarroNoApp.mDataBase.getTagToMusic( String.valueOf(activity.mSong.getId()));
                    for (CrossItem crossItem : crossItemList){
                        for (int i = 0; i < activity.mGenreCategoriesList.size(); i++){
                            Category category = activity.mGenreCategoriesList.get(i);
                            if (category.getId() == crossItem.getCategoryId()){
                                for (int tagIndex = 0; tagIndex < category.getTagsList().size(); tagIndex++){
                                    Tag tag = category.getTagsList().get(tagIndex);
                                    if (tag.getId() == crossItem.getTagId()){
                                        if (crossItem.getSubTagId() == -1){
                                            tag.setIsEnable(crossItem.isEnable());
                                        }

                                        if (!tag.getSubTagsList().isEmpty()){
                                            for (int subTagIndex = 0; subTagIndex < tag.getSubTagsList().size(); subTagIndex++){
                                                SubTag subTag = tag.getSubTagsList().get(subTagIndex);
                                                if (subTag.getId() == crossItem.getSubTagId()){
                                                    subTag.setIsEnable(crossItem.isEnable());

                                                    tag.getSubTagsList().remove(subTagIndex);
                                                    tag.getSubTagsList().add(subTagIndex, subTag);
                                                }
                                            }
                                        }
                                        category.getTagsList().remove(tagIndex);
                                        category.getTagsList().add(tagIndex, tag);

                                        if (tag.isEnable()){
                                            // Keeps a tag from going on the board twice, e.g. when
                                            // the pass runs again from changeTab or meets the same
                                            // tag through another link.
                                            if (!activity.mSelectedTag.contains(tag)){
                                                Log.d("TAG_MusicTagEditActivity", "~~~~~~ CTRunnableForGenre enable tag : " + tag.getName());
                                                activity.mSelectedTag.add(tag);
                                                activity.mUserTagContainer.addTag("#" + tag.getName(), true, false, false);
                                            }
                                        }
                                    }
                                }
                                activity.mGenreCategoriesList.remove(i);
                                activity.mGenreCategoriesList.add(i, category);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The same pass for the tag categories. Afterwards the list is refreshed and scrolled back to
     * mCurCatePosition.
     */
    private static class CTRunnableForTag implements Runnable {

        private WeakReference<MusicTagEditActivity> mWeakRef;
        private CTRunnableForTag(MusicTagEditActivity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Log.d("MusicTagEditActivity", "CTRunnableForTag run call !!");
            MusicTagEditActivity activity = mWeakRef.get();
            if (activity != null){
                if (activity.mSong != null) {
                    List<CrossItem> crossItemList = GarroNoApp.mDataBase.getTagToMusic(String.valueOf(activity.mSong.getId()));
                    for (CrossItem crossItem : crossItemList){
                        for (int i = 0; i < activity.mTagCategoriesList.size(); i++){
                            Category category = activity.mTagCategoriesList.get(i);
                            if (category.getId() == crossItem.getCategoryId()){
                                for (int tagIndex = 0; tagIndex < category.getTagsList().size(); tagIndex++){
                                    Tag tag = category.getTagsList().get(tagIndex);
                                    if (tag.getId() == crossItem.getTagId()){
                                        if (crossItem.getSubTagId() == -1){
                                            tag.setIsEnable(crossItem.isEnable());
                                        }

                                        if (!tag.getSubTagsList().isEmpty()){
                                            for (int subTagIndex = 0; subTagIndex < tag.getSubTagsList().size(); subTagIndex++){
                                                SubTag subTag = tag.getSubTagsList().get(subTagIndex);
                                                if (subTag.getId() == crossItem.getSubTagId()){
                                                    subTag.setIsEnable(crossItem.isEnable());

                                                    tag.getSubTagsList().remove(subTagIndex);
                                                    tag.getSubTagsList().add(subTagIndex, subTag);
                                                }
                                            }
                                        }
                                        category.getTagsList().remove(tagIndex);
                                        category.getTagsList().add(tagIndex, tag);

                                        // A tag with sub tag links is met once per link.
                                        if (tag.isEnable() && !activity.mSelectedTag.contains(tag)){
                                            Log.d("TAG_MusicTagEditActivity", "~~~~~~ CTRunnableForTag enable tag : " + tag.getName());
                                            activity.mSelectedTag.add(tag);
                                            activity.mUserTagContainer.addTag("#" + tag.getName(), true, false, false);
                                        }
                                    }
                                }
                                activity.mTagCategoriesList.remove(i);
                                activity.mTagCategoriesList.add(i, category);
                            }
                        }
                    }
                    activity.mTagCategoriesAdapter.notifyDataSetChanged();
                    activity.mTagListView.smoothScrollToPosition(activity.mCurCatePosition);
                }
            }
        }
    }

    /**
     * Shows a progress dialog, inserts the tag in the background with insertReplaceTag2, then
     * dismisses the dialog and reloads the list of the open tab. The dialog is built in the
     * constructor because it needs the activity as its context.
     */
    private static class SaveTagRunnable extends AsyncTask<Void, Void, Void> {
        private WeakReference<MusicTagEditActivity> mWeakRef;
        private ProgressDialog mProgress;
        private Tag add_tag;

        private SaveTagRunnable(MusicTagEditActivity activity, Tag new_tag) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = new UIUtils().createProgressDialog(activity);
            add_tag = new_tag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG_MY_NAME, "SaveTagRunnable onPreExecute !!");
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG_MY_NAME, "SaveTagRunnable doInBackground begin !!");
            MusicTagEditActivity activity = mWeakRef.get();
            GarroNoApp.mDataBase.insertReplaceTag2(add_tag, activity.mAdd_Tag);
            Log.d(TAG_MY_NAME, "SaveTagRunnable doInBackground end !!");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG_MY_NAME, "SaveTagRunnable onPostExecute !!");
            if (mProgress.isShowing()){
                mProgress.dismiss();
            }

            MusicTagEditActivity activity = mWeakRef.get();
            // The tab open when the save finishes decides which list is reloaded.
            if (activity.nCurTab == IDX_TAB_TAG){
                activity.updateTagList();
            }else{
                activity.updateGenreList();
            }

        }
    }
}
