/*
 * Shows the details of one Song passed in the intent: cover art, title, artist, length and year,
 * on a BaseActivity screen whose content comes from setView. setView inflates the layout, binds
 * the views and fills them once through updateView; nothing updates them afterwards.
 */
package com.garrono.ui.activities.Player;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.lujun.androidtagview.TagContainerLayout;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.CrossItem;
import com.garrono.models.Song;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.ui.activities.BaseActivity;
import com.garrono.utils.CenturyGothicTextView;
import com.garrono.utils.DataMan;
import com.garrono.utils.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SongInfoActivity extends BaseActivity {
    private LinearLayout mLayoutTagContainer;
    private CenturyGothicTextView mSongName;
    private CenturyGothicTextView mArtist;
    private CenturyGothicTextView mLength;
    private CenturyGothicTextView mYear;
    private ImageView mSongImage;
    private TagContainerLayout mTagContainer;

    private View root_view;


    @SuppressLint("InflateParams")
    @Override
    protected View setView() {
        View root_view = getLayoutInflater().inflate(R.layout.activity_song_info, null, false);
        this.root_view = root_view;

        mSongImage = (ImageView) root_view.findViewById(R.id.song_image);
        mSongName = (CenturyGothicTextView) root_view.findViewById(R.id.song_name);
        mArtist = (CenturyGothicTextView) root_view.findViewById(R.id.song_artist);
        mLength = (CenturyGothicTextView) root_view.findViewById(R.id.song_length);
        mYear = (CenturyGothicTextView) root_view.findViewById(R.id.song_year);
        // A missing extra gives null, and updateView then leaves the layout's default contents in
        // every view.
        Song song = getIntent().getParcelableExtra("Song");

        updateView(song);

        return root_view;
    }


    /**
     * Each text view is set straight from the Song's fields; the image keeps the layout's default
     * when the song's file is missing.
     */
    private void updateView(Song song) {
        Log.d("################","begin updateView 22");
        if (song != null) {
            Log.d("################", "begin updateView 11");
            // Cover art is looked up in the media store by the song's id, as in SongInfoPopup only
            // while the song's file is there: the retriever throws for a missing one.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
            if (DataMan.getInstance().isMusicExist(uri))
                mSongImage.setImageBitmap(new UIUtils().getSongImage(this, uri));
            mSongName.setText(song.getTitle());
            mArtist.setText(song.getArtist());
            // getDuration is treated as milliseconds by formatTime.
            mLength.setText(formatTime(song.getDuration()));
            mYear.setText(song.getYear());
        }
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
     * Formats a duration in milliseconds as minutes and seconds, via a Date that far from the
     * epoch: 215000 ms gives "03:35". Only mm and ss are printed, so whole hours are dropped, e.g.
     * 3725000 ms gives "02:05".
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        DateFormat timeFormat = new SimpleDateFormat("mm:ss");
        // A length, not a time of day: the phone's time zone must not shift it.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(new Date(time));
    }


    private List<Category> getTagsOfSong(String songId){
        List<Category> curSongCategoryList;
        List<CrossItem> songTags = GarroNoApp.mDataBase.getTagToMusic(songId);
        curSongCategoryList = new DataBaseUtils().prepareDefaultCategoriesList();

        for (CrossItem item: songTags)
            for (int i = 0; i < curSongCategoryList.size(); i++) {
                Category category = curSongCategoryList.get(i);
                if (category.getId() == item.getCategoryId()){
                    for (int n = 0; n < category.getTagsList().size(); n++) {
                        Tag tag = category.getTagsList().get(n);
                        if (tag.getId() == item.getTagId()){
                            if (item.getSubTagId() == -1)
                                tag.setIsEnable(item.isEnable());
                            if(!tag.getSubTagsList().isEmpty()){
                                for (int m = 0; m < tag.getSubTagsList().size(); m++){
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
    protected boolean setBackArrow() {
        return true;
    }
}
