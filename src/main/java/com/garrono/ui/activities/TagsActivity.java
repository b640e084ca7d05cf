/*
 * Shows the tags of one category, taken from the "Category" intent extra, either as a chip
 * container or, in on/off mode, as a TagAdapter list under an explanatory header. The flags isOn
 * and isEditable hold the mode: the on/off item switches to the list, the edit item enters edit
 * mode and, pressed again, opens CategoryEditActivity, and back leaves each mode before leaving
 * the screen. Tapping a chip opens CategoryEditActivity for that tag in edit mode, or
 * SubTagsActivity otherwise. onStop empties the views and onStart reloads the category from
 * GarroNoApp.mDataBase and refills them, so changes made in those screens appear on return.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;
import com.garrono.models.Tag;
import com.garrono.ui.adapters.TagAdapter;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;

public class TagsActivity extends BaseActivity {

    private TagContainerLayout mTagContainerLayout;

    private ListView mListView;

    private Category mCategoryItem;

    /**
     * isOn is true while the on/off list is shown and isEditable is true in edit mode; setView
     * starts both as false.
     */
    private boolean isOn, isEditable;

    /**
     * Inflated once so the same header view can be added and removed as the mode changes.
     */
    private View mOnOffHeaderView;

    private MenuItem mOnOffItem;

    private MenuItem mEditItem;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        final View currentView = mInflater.inflate(R.layout.activity_tags, null);

        ImageView mHeaderImage = (ImageView) currentView.findViewById(R.id.header_image);
        mHeaderImage.setVisibility(View.GONE);

        TextView mCategoryName = (TextView) currentView.findViewById(R.id.header_text);
        mListView = (ListView) currentView.findViewById(R.id.items_list);
        mTagContainerLayout = (TagContainerLayout) currentView.findViewById(R.id.items_tags_container);

        isOn = false;
        isEditable = false;

        // The screen requires a Category extra; its id is used again in onStart to reload it.
        mCategoryItem = getIntent().getParcelableExtra("Category");
        mCategoryName.setText(mCategoryItem.getName());
        // One listener serves all chips; it reads the activity's current mCategoryItem at tap
        // time, so it still matches after onStart reloads the category.
        mTagContainerLayout.setOnTagClickListener(new TagClickListener(this));
        UIUtils mUIUtils = new UIUtils();
        mUIUtils.setContentLayout(TagsActivity.this, mTagContainerLayout);

        mOnOffHeaderView = LayoutInflater.from(this).inflate(R.layout.item_categories_header, null);
        ImageView headerImage = (ImageView) mOnOffHeaderView.findViewById(R.id.header_image);
        TextView headerText = (TextView) mOnOffHeaderView.findViewById(R.id.header_text);
        headerImage.setImageResource(R.drawable.ic_info_list);
        headerText.setText(getString(R.string.turn_on_off_tags));

        return currentView;
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tags, menu);

        mOnOffItem = menu.findItem(R.id.action_on_off);
        mEditItem = menu.findItem(R.id.action_edit);
        return true;
    }

    /**
     * Switches between chip mode (show true) and on/off list mode (show false); isOn is the
     * inverse of show, and both menu items are hidden in list mode. The adapter and chips are
     * cleared first so chips are not added twice and the header is added or removed before a new
     * adapter is set.
     */
    private void showMenuItems(boolean show) {
        isOn = !show;
        mOnOffItem.setVisible(show);
        mEditItem.setVisible(show);
        mListView.setAdapter(null);
        mTagContainerLayout.removeAllTags();

        if (show) {
            mListView.removeHeaderView(mOnOffHeaderView);
            for (Tag mTag : mCategoryItem.getTagsList()) {
                // A tag with sub-tags is added as a root chip and takes its hasChild value from
                // UIUtils.isEnableChild; a tag without sub-tags passes false for both.
                boolean mRoot = !mTag.getSubTagsList().isEmpty();
                boolean hasChild = false;
                if (mRoot) {
                    UIUtils mUIUtils = new UIUtils();
                    hasChild = mUIUtils.isEnableChild(mTag);
                }
                mTagContainerLayout.addTag(mTag.getName(), mTag.isEnable(), mRoot, hasChild);
            }
        } else {
            // The header is added as not selectable, so taps on it are ignored.
            mListView.addHeaderView(mOnOffHeaderView, null, false);
            TagAdapter mTagAdapter = new TagAdapter(TagsActivity.this, mCategoryItem.getTagsList());
            mListView.setAdapter(mTagAdapter);
        }
        mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        mTagContainerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_on_off) {
            showMenuItems(false);
        } else if (id == R.id.action_edit) {
            // The first press only enters edit mode; a press while editing opens the editor
            // without a Tag extra, unlike a chip tap, which passes one.
            if (isEditable) {
                startActivity(new Intent(TagsActivity.this, CategoryEditActivity.class)
                        .putExtra("Category", mCategoryItem)
                        .putExtra("Type", CategoryEditActivity.Type.TypeTag));
            } else {
                toggleEditableMode();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back leaves on/off mode first, then edit mode, and only then the screen.
        if (isOn) {
            showMenuItems(true);
        } else if (isEditable) {
            toggleEditableMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads by id so edits made in other screens show; the chips were removed in onStop, so
        // adding them here does not duplicate them.
        mCategoryItem = GarroNoApp.mDataBase.getCategory(String.valueOf(mCategoryItem.getId()));
        // In on/off mode the header stays attached across onStop, so only a new adapter is needed.
        if (isOn) {
            TagAdapter mTagAdapter = new TagAdapter(TagsActivity.this, mCategoryItem.getTagsList());
            mListView.setAdapter(mTagAdapter);
        } else {
            for (Tag mTag : mCategoryItem.getTagsList()) {
                boolean mRoot = !mTag.getSubTagsList().isEmpty();
                boolean hasChild = false;
                if (mRoot) {
                    UIUtils mUIUtils = new UIUtils();
                    hasChild = mUIUtils.isEnableChild(mTag);
                }
                mTagContainerLayout.addTag(mTag.getName(), mTag.isEnable(), mRoot, hasChild);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mListView.setAdapter(null);
        mTagContainerLayout.removeAllTags();
    }

    /**
     * Flips edit mode; the on/off item is hidden while editing, and the edit icon becomes an add
     * icon because the next press opens the editor.
     */
    private void toggleEditableMode() {
        isEditable = !isEditable;
        mOnOffItem.setVisible(!isEditable);
        mEditItem.setIcon(isEditable ? android.R.drawable.ic_menu_add : R.drawable.ic_tag_edit);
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
     * Opens the editor or the sub-tags screen for the tapped tag, holding the activity weakly.
     */
    private static class TagClickListener implements TagView.OnTagClickListener {

        private WeakReference<TagsActivity> mWeakRef;

        private TagClickListener(TagsActivity mActivity) {
            mWeakRef = new WeakReference<>(mActivity);
        }

        @Override
        public void onTagClick(int position, String text, boolean isRoot, boolean isAction) {
            TagsActivity mActivity = mWeakRef.get();

            if (mActivity != null) {
                if (mActivity.isEditable) {
                    // position indexes getTagsList because chips are added in that order; tapping
                    // the third chip passes the tag at index 2.
                    mActivity.startActivity(new Intent(mActivity, CategoryEditActivity.class)
                            .putExtra("Category", mActivity.mCategoryItem)
                            .putExtra("Tag", mActivity.mCategoryItem.getTagsList().get(position))
                            .putExtra("Type", CategoryEditActivity.Type.TypeTag));
                } else {
                    mActivity.startActivity(new Intent(mActivity, SubTagsActivity.class)
                            .putExtra("Tag", mActivity.mCategoryItem.getTagsList().get(position)));
                }
            }
        }

        @Override
        public void onTagLongClick(int position, String text) {

        }
    }
}
