/*
 * Shows the same song details as SongInfoActivity, plus genre, as a plain title-less Activity
 * built on the same layout. onCreate binds the views and fills them once from the "Song" intent
 * extra. The back key closes the popup with a slide-down exit, while onBackPressed only logs.
 */
package com.garrono.ui.activities.Player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.utils.DataMan;
import com.garrono.utils.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SongInfoPopup extends Activity {

    private TextView mSongName;
    private TextView mArtist;
    private TextView mLength;
    private TextView mYear;
    private TextView mGenre;
    private ImageView mSongImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_song_info);

        mSongImage = (ImageView) findViewById(R.id.song_image);
        mSongName = (TextView) findViewById(R.id.song_name);
        mArtist = (TextView) findViewById(R.id.song_artist);
        mLength = (TextView) findViewById(R.id.song_length);
        mYear = (TextView) findViewById(R.id.song_year);
        mGenre = (TextView) findViewById(R.id.song_genre);
        // A missing extra gives null, and updateView then leaves the layout's default contents.
        Song song = getIntent().getParcelableExtra("Song");

        updateView(song);

    }

    private void updateView(Song song) {
        if (song != null) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());

            DataMan mDataMan = DataMan.getInstance();
            // The placeholder image is used both when the file is missing from storage and when it
            // exists but getSongImage returns null, so the image view always gets a new image
            // here.
            if (mDataMan.isMusicExist(uri)) {
                Bitmap song_bitmap = new UIUtils().getSongImage(this, uri);
                if (song_bitmap == null) {
                    mSongImage.setImageResource(R.drawable.img_music_info_null);
                } else {
                    mSongImage.setImageBitmap(song_bitmap);
                }
            } else {
                mSongImage.setImageResource(R.drawable.img_music_info_null);
            }

            mSongName.setText(song.getTitle());

            mArtist.setText(song.getArtist());
            mLength.setText(formatTime(song.getDuration()));
            mYear.setText(song.getYear());
            // Genre is the one field this popup shows that SongInfoActivity does not.
            mGenre.setText(song.getGenre());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        DateFormat timeFormat = new SimpleDateFormat("mm:ss");
        // A length, not a time of day: the phone's time zone must not shift it.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(new Date(time));
    }


    private List<Category> getTagsOfSong(String songId) {
        List<Category> curSongCategoryList;
        List<CrossItem> songTags = GarroNoApp.mDataBase.getTagToMusic(songId);
        curSongCategoryList = new DataBaseUtils().prepareDefaultCategoriesList();

        for (CrossItem item : songTags)
            for (int i = 0; i < curSongCategoryList.size(); i++) {
                Category category = curSongCategoryList.get(i);
                if (category.getId() == item.getCategoryId()) {
                    for (int n = 0; n < category.getTagsList().size(); n++) {
                        Tag tag = category.getTagsList().get(n);
                        if (tag.getId() == item.getTagId()) {
                            if (item.getSubTagId() == -1)
                                tag.setIsEnable(item.isEnable());
                            if (!tag.getSubTagsList().isEmpty()) {
                                for (int m = 0; m < tag.getSubTagsList().size(); m++) {
                                    SubTag subTag = tag.getSubTagsList().get(m);
                                    if (subTag.getId() == item.getSubTagId()) {
                                        subTag.setIsEnable(item.isEnable());
                                        tag.getSubTagsList().remove(m);
                                        tag.getSubTagsList().add(m, subTag);
                                    }
                                }
                            }

                            category.getTagsList().remove(n);
                            category.getTagsList().add(n, tag);
                        }
                    }
                    curSongCategoryList.remove(i);
                    curSongCategoryList.add(i, category);
                }
            }
        return curSongCategoryList;
    }

    @Override
    public void onBackPressed() {
        Log.d("!!!!!!!!!!!!!", "onBackPressed call ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBehavior = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("!!!!!!!!!!!!!", "onKeyDown call ");
                isBehavior = true;
                // overridePendingTransition has to follow finish to apply to this close: 0 gives
                // no enter animation for the screen underneath, and view_slide_down is the popup's
                // exit.
                finish();
                overridePendingTransition(0, R.anim.view_slide_down);
                break;
        }
        // Keys other than back go to the default handling.
        return isBehavior ? isBehavior : super.onKeyDown(keyCode, event);
    }
}
