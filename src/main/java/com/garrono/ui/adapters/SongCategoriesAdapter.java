/*
 * Shows each Category as a row with its name, a container of its tags, and a recommendation label
 * for the genre and year categories. Each getView rebuilds the tag container and attaches a
 * TagClickListener for that row's category. A tag click either opens the tag's sub-tags or flips
 * its enabled flag in the category's list and redraws. The adapter's Context type picks the host:
 * TagToMusicActivity, SelectTagsActivity or TapeListSelectByActivity. setGenre and setYear store a
 * recommended value and arm a one-time auto-enable, which the next bind of the matching category
 * uses up.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.R;
import com.garrono.models.Category;
import com.garrono.models.Tag;
import com.garrono.ui.activities.SelectTagsActivity;
import com.garrono.ui.activities.TagToMusicActivity;
import com.garrono.ui.activities.TapeListSelectByActivity;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @file SongCategoriesAdapter.java
 * @brief Adapter listing tag categories, each with its selectable tags.
 * @see SelectTagsActivity
 * @see TagToMusicActivity
 * @see TapeListSelectByActivity
 */
public class SongCategoriesAdapter extends ArrayAdapter<Category> {

    /**
     * mGenre and mYear drive the recommendation label. mGenreOneTime and mYearOneTime let a later
     * getView auto-enable the matching genre tag and year tag, once each; each setter sets its own
     * again.
     */
    private String mGenre;
    private String mYear;
    private boolean mGenreOneTime, mYearOneTime;

    /**
     * Caches the three views found at inflation and is stored as the row's tag, so recycled rows
     * skip findViewById.
     */
    static private class ViewHolder{
        private TextView mName;
        private TagContainerLayout mTagContainer;
        private TextView mRecommend;
    }

    /**
     * Handles clicks for one category's tags. It holds the adapter only weakly, so the listener
     * does not keep it reachable; once the adapter is collected, clicks do nothing.
     */
    static private class TagClickListener implements TagView.OnTagClickListener{

        private WeakReference<SongCategoriesAdapter> mWeakRef;
        private Category mCategory;

        private TagClickListener(SongCategoriesAdapter adapter, Category category){
            mWeakRef = new WeakReference<>(adapter);
            mCategory = category;
        }

        @Override
        public void onTagClick(int position, String text, boolean isEnable,  boolean isRightArrow) {
            Log.d("SongCategoriesAdapter", "onTagClick text : "+ text);
            SongCategoriesAdapter adapter = mWeakRef.get();

            if(adapter == null) return ;

            // The clicked position is used as an index into the category's tags list, which
            // matches because getView adds tags in list order.
            Tag tag = mCategory.getTagsList().get(position);

            // Any context other than the three activities below makes the click do nothing beyond
            // logging.
            if(adapter.getContext() instanceof TagToMusicActivity){

                Log.d("SongCategoriesAdapter", "TagToMusicActivity !!");

                TagToMusicActivity activity = (TagToMusicActivity) adapter.getContext();
                // In this activity tags react only once a song is selected; without one, a dialog
                // with the select_song text is shown instead.
                if(activity.mSelectedSong!=null) {

                    // A click on the arrow of an enabled tag opens its sub-tags. Any other click
                    // toggles the tag, so a disabled tag clicked on its arrow becomes enabled
                    // instead of opening.
                    if(isEnable && isRightArrow) { // Intent to submenu
                        activity.openSubTag(tag);
                    }else { // SubTag enable/disable
                        // Makes the activity's confirm menu item visible once any tag has been
                        // toggled.
                        activity.mConfirmItem.setVisible(true);

                        tag.setIsEnable(!tag.isEnable());

                        // Removing and re-adding the same object at the same index leaves the
                        // list's order unchanged. The notify that follows rebinds rows, so the
                        // container is redrawn from the new enabled flag.
                        mCategory.getTagsList().remove(position);
                        mCategory.getTagsList().add(position,tag);

                        adapter.notifyDataSetChanged();
                    }
                }else{
                    new UIUtils().showDialog(adapter.getContext(), adapter.getContext().getString(R.string.select_song));
                }

            }else if(adapter.getContext() instanceof SelectTagsActivity){
                Log.d("SongCategoriesAdapter", "SelectTagsActivity !!");

                SelectTagsActivity activity = (SelectTagsActivity) adapter.getContext();

                if(isEnable && isRightArrow) { // Intent to submenu
                    activity.openSubTag(tag);
                }else { // SubTag enable/disable
                    activity.mConfirmItem.setVisible(true);

                    tag.setIsEnable(!tag.isEnable());

                    mCategory.getTagsList().remove(position);
                    mCategory.getTagsList().add(position,tag);

                    adapter.notifyDataSetChanged();
                }

            }else if(adapter.getContext() instanceof TapeListSelectByActivity) {

                // Same toggle-or-open handling as the other hosts, except that this activity's
                // confirm item is the field mConfirm.
                Log.d("SongCategoriesAdapter", "TapeListSelectByActivity !!");

                TapeListSelectByActivity activity = (TapeListSelectByActivity) adapter.getContext();

                if (isEnable && isRightArrow) { // Intent to submenu
                    activity.openSubTag(tag);
                } else { // SubTag enable/disable
                    activity.mConfirm.setVisible(true);

                    tag.setIsEnable(!tag.isEnable());

                    mCategory.getTagsList().remove(position);
                    mCategory.getTagsList().add(position, tag);

                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        public void onTagLongClick(int position, String text) {
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    public SongCategoriesAdapter(Context context, List<Category> list) {
        super(context, 0, list);
    }

    /**
     * Also re-arms the genre auto-enable, so the next bind of the genre category switches on the
     * tag named like genre, even if the user turned it off earlier.
     */
    public void setGenre(String genre){
        mGenre = genre;
        mGenreOneTime = true;
    }

    /**
     * Same as setGenre, for the year category and mYear.
     */
    public void setYear(String year){
        mYear = year;
        mYearOneTime = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category category = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_song_category,parent,false);
            viewHolder.mName = convertView.findViewById(R.id.category_name);
            viewHolder.mRecommend = convertView.findViewById(R.id.category_recommend);
            viewHolder.mTagContainer = convertView.findViewById(R.id.tags_container);
            //위의 layout id 를 참고하여, 변수를 매칭한다.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 장르, 년도 인 경우 테그에 추천을 표시하기 위해..
        boolean isCheckedGenre = category.getName().equalsIgnoreCase("\uace1\uc7a5\ub974") || category.getName().equalsIgnoreCase("Genre") ? true : false;
        // A category counts as the year category if its name, ignoring case, equals either the
        // fixed literal or "Year". The genre test on the line above works the same way.
        boolean isCheckedYear = category.getName().equalsIgnoreCase("\ubc1c\ud45c\uc2dc\uae30") || category.getName().equalsIgnoreCase("Year")? true : false;
        // Example: with mGenre "Rock", a category named "genre" gives true. With mGenre null or
        // empty, it gives false and the label is hidden.
        boolean isRecommended = (mGenre != null && !mGenre.isEmpty() && isCheckedGenre)
                || (mYear!=null && !mYear.isEmpty() && isCheckedYear);

        // INVISIBLE rather than GONE keeps the label's space, so rows keep the same layout whether
        // or not they are recommended.
        viewHolder.mRecommend.setVisibility(isRecommended ? View.VISIBLE : View.INVISIBLE);
        if(isCheckedGenre) {
            // The label reads the recommended string followed by the value. For categories that
            // are neither genre nor year the text is left as is, but the label stays invisible.
            viewHolder.mRecommend.setText(isRecommended ? getContext().getString(R.string.recommended) + mGenre : "");
        }else if(isCheckedYear){
            viewHolder.mRecommend.setText(isRecommended ? getContext().getString(R.string.recommended) + mYear : "");
        }

        viewHolder.mName.setText(category.getName());

        // A recycled container still holds the previous row's tags, so they are cleared before
        // re-adding.
        viewHolder.mTagContainer.removeAllTags();
        // A new listener on each bind ties the recycled container to the category now shown.
        viewHolder.mTagContainer.setOnTagClickListener(new TagClickListener(this, category));
        new UIUtils().setContentLayout(getContext(), viewHolder.mTagContainer);

        for (Tag tag:category.getTagsList()) {
            boolean tagEnable = tag.isEnable();

            // Enables only the first tag named like mGenre (mYear in the year category), ignoring
            // case, then clears that category's flag so later binds keep the user's choice.
            if ((isCheckedGenre ? mGenreOneTime : mYearOneTime) && isRecommended && tag.getName().equalsIgnoreCase(isCheckedGenre ? mGenre : mYear)) {
                tag.setIsEnable(true);
                tagEnable = true;
                if (isCheckedGenre) mGenreOneTime = false; else mYearOneTime = false;
            }

            // Tags with sub-tags are added with the child flag. hasChild is asked of
            // UIUtils.isEnableChild only for those tags and stays false otherwise.
            boolean isChild = !(tag.getSubTagsList().isEmpty());
            boolean hasChild = false;

            if(isChild) hasChild = new UIUtils().isEnableChild(tag);
            // tagEnable may differ from the stored flag only when the one-time recommendation
            // above has just forced it on; both are then true.
            viewHolder.mTagContainer.addTag(tag.getName(), tagEnable, isChild, hasChild);
        }
        return convertView;
    }

}
