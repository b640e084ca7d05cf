package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.gson.Gson;
import com.garrono.R;
import com.garrono.database.DataBaseUtils;
import com.garrono.models.Category;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.ui.adapters.SongCategoriesAdapter;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Class {@link SelectTagsActivity} responsible for Activity for selecting tags that will be added for song.
 */

public class SelectTagsActivity extends BaseActivity {

    private ListView mListView;
    private TextView mTagName;
    private LinearLayout mSubTagLayout;
    private SongCategoriesAdapter mSongCategoriesAdapter;
    private TagContainerLayout mSubTagContainer;

    private List<Category> mCategoryList;

    private String mResultJson;

    public MenuItem mConfirmItem;

    /**
     * Method responsible para setup view of {@link android.app.Activity},
     * initialized views, setup listeners, if it needed -setup views styles.
     * If some data needed for this activity was send with {@link Intent} they should be got
     * here too.
     *
     * @return actual View of {@link android.app.Activity}
     */
    @SuppressLint("InflateParams")
    @Override
    protected View setView()
    {
        mResultJson = getIntent().getStringExtra("Selected_tags");
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_select_tags, null);
        ImageView headerImage = (ImageView) rootView.findViewById(R.id.header_image);
        headerImage.setImageResource(R.drawable.ic_info_list);
        TextView headerText = (TextView) rootView.findViewById(R.id.header_text);
        headerText.setText(getString(R.string.select_tags));
        mListView = (ListView) rootView.findViewById(R.id.categories_list);
        mSubTagLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        mTagName = (TextView) rootView.findViewById(R.id.category_name);
        mSubTagContainer = (TagContainerLayout) rootView.findViewById(R.id.tags_container);

        mSubTagLayout.setVisibility(View.GONE);

        // The list is rebuilt from defaults on every setView. Prior choices come only from the
        // "Selected_tags" extra.
        mCategoryList = new DataBaseUtils().prepareDefaultCategoriesList();

        // The selection is merged before the adapter is built, so the first drawn list already
        // reflects it.
        if (mResultJson != null) {
            setSelectedTags();
        }

        mSongCategoriesAdapter = new SongCategoriesAdapter(this, mCategoryList);
        mListView.setAdapter(mSongCategoriesAdapter);

        return rootView;
    }

    /**
     * Method for setup Tags that were selected previously and passed in the {@link Intent}.
     * We add them to {@link #mCategoryList}
     */
    private void setSelectedTags() {
        // Only categories, tags and sub tags whose ids appear in both lists are updated. Entries
        // that exist only in the JSON are dropped. Defaults missing from the JSON keep their
        // default enabled state.
        Category[] selectedCategories = new Gson().fromJson(mResultJson, Category[].class);
        for (Category category:mCategoryList) {
            for (Category selectedCategory:selectedCategories) {
                if (category.getId() == selectedCategory.getId()) {
                    for (Tag tag:category.getTagsList()) {
                        for (Tag selectedTag:selectedCategory.getTagsList()) {
                            if (tag.getId() == selectedTag.getId()) {
                                tag.setIsEnable(selectedTag.isEnable());
                                if (!tag.getSubTagsList().isEmpty()) {
                                    for (SubTag subTag:tag.getSubTagsList()) {
                                        for(SubTag selectedSubTag:selectedTag.getSubTagsList()) {
                                            if(subTag.getId() == selectedSubTag.getId()) {
                                                subTag.setIsEnable(selectedSubTag.isEnable());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Method responsible for open SubTag Layout with SubTags of category selected in {@link #mListView} items.
     * If selected {@param category} is {@code null} Layout will be collapsed
     *
     * @param category selected category object with available sub tags. Can be {@code null} if categories Layout
     *                 Layout need to be opened.
     */
    public void openSubTag(Tag category) {
        mListView.setVisibility((category == null) ? View.VISIBLE : View.GONE);
        mSubTagLayout.setVisibility((category == null) ? View.GONE : View.VISIBLE);
        if (category != null) {
            mTagName.setText(category.getName());
            updateSubTags(category);
        } else {
            // Clearing the container is what lets the next back press close the activity.
            mSubTagContainer.removeAllTags();
        }
    }

    /**
     *
     * @param category category selected in {@link #mListView} or from {@link #mSubTagContainer} in previous
     *                 selection. Used when subTags was set enable or disable
     */
    private void updateSubTags(Tag category) {
        mSubTagContainer.removeAllTags();
        // The listener is replaced on every refresh so that click positions index into the sub tag
        // list of the tag currently shown.
        mSubTagContainer.setOnTagClickListener(new SubTagClickListener(this, category));
        new UIUtils().setContentLayout(this, mSubTagContainer);

        for (SubTag subTag : category.getSubTagsList()) {
            // Tags are added in list order, so a clicked position equals the index in
            // getSubTagsList().
            mSubTagContainer.addTag(subTag.getName(), subTag.isEnable(), false, false);
        }
        // The category list is refreshed so it reflects the changed sub tag states when shown
        // again.
        mSongCategoriesAdapter.notifyDataSetChanged();
    }

    /**
     * Custom {@link TagView.OnTagClickListener}. Used when need to change state of sub tag in {@link Category}
     */
    private static class SubTagClickListener implements TagView.OnTagClickListener {
        /**
         * This holds a weak reference so the listener kept by the view does not keep the activity
         * alive.
         */
        private WeakReference<SelectTagsActivity> mWeakRef;
        private Tag mTag;

        private SubTagClickListener(SelectTagsActivity mActivity, Tag tag) {
            mWeakRef = new WeakReference<>(mActivity);
            mTag = tag;
        }

        @Override
        public void onTagClick(final int position, String text, boolean mIsSelectable, boolean isTouch) {
            SelectTagsActivity activity = mWeakRef.get();
            if (activity != null) {
                // The confirm item is set in onCreateOptionsMenu. It appears once any sub tag is
                // toggled.
                activity.mConfirmItem.setVisible(true);
                SubTag clickedTag = mTag.getSubTagsList().get(position);
                clickedTag.setIsEnable(!clickedTag.isEnable());
                // The same object is removed and reinserted at its own index, so the list order is
                // unchanged.
                mTag.getSubTagsList().remove(position);
                mTag.getSubTagsList().add(position, clickedTag);
                activity.updateSubTags(mTag);
            }
        }

        @Override
        public void onTagLongClick(final int position, String text) {
        }
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    /**
     * {@inheritDoc}.
     * If need more or different menu options for ActionBar related to this Activity it need to be setup here
     *
     * @param menu The options menu in which you place your items
     * @return return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tag_to_music, menu);
        mConfirmItem = menu.findItem(R.id.action_confirm);

        return true;
    }

    /**
     * {@inheritDoc}.
     * Method provide actions for ActionBar buttons created in {@link #onCreateOptionsMenu(Menu)} for this Activity.
     * Each item have unique id. If need to place action on button click this id should be get and only after
     * action can be placed here
     *
     * @param item The menu item that was selected.
     * @return Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_confirm:
                // The whole category list is serialized, disabled entries included, in the same
                // shape that setSelectedTags reads.
                mResultJson = new Gson().toJson(mCategoryList);
                returnResult(true);
                mConfirmItem.setVisible(false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Method for send results of tags selection to the calling activity.
     *
     * @param isOk if need to return string JSON from all {@link #mCategoryList}.
     */
    private void returnResult(boolean isOk) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Selected_tags", mResultJson);
        setResult(isOk ? RESULT_OK : RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * {@inheritDoc}.
     * If back button was clicked method back to the previous Layout (from SubTags to Tags) or end activity
     * at all with return results back.
     */
    @Override
    public void onBackPressed() {
        // An empty container means the category list is showing. If the opened tag has no sub
        // tags, the container is also empty, so back closes the activity directly.
        if (mSubTagContainer.isEmpty()) {
            // On cancel, the JSON that was originally received is sent back unchanged with
            // RESULT_CANCELED.
            returnResult(false);
        } else {
            openSubTag(null);
        }
    }
}
