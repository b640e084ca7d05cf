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
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.ui.adapters.SubTagAdapter;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;

/**
 * Class {@link SubTagsActivity} responsible for represent Sub Tags to user in edit or turn on/ off mode
 */

public class SubTagsActivity extends BaseActivity{

    private ListView mListView;
    private View mOnOffHeaderView;
    private TagContainerLayout mTagContainerLayout;

    private MenuItem mOnOffItem;
    private MenuItem mEditItem;

    private Tag mTagItem;

    private boolean isEditable;
    private boolean isOn;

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
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_tags, null);
        ImageView categoryImage = (ImageView) rootView.findViewById(R.id.header_image);
        categoryImage.setVisibility(View.GONE);
        TextView categoryText = (TextView) rootView.findViewById(R.id.header_text);
        mListView = (ListView) rootView.findViewById(R.id.items_list);
        mTagContainerLayout = (TagContainerLayout) rootView.findViewById(R.id.items_tags_container);

        isOn = false;
        isEditable = false;
        // The Tag must be passed as the "Tag" extra. It is dereferenced right away, so a missing
        // extra fails here.
        mTagItem = getIntent().getParcelableExtra("Tag");
        categoryText.setText(mTagItem.getName());
        mTagContainerLayout.setOnTagClickListener(new TagClickListener(this));
        new UIUtils().setContentLayout(this, mTagContainerLayout);

        mOnOffHeaderView = LayoutInflater.from(this).inflate(R.layout.item_categories_header, null);
        ImageView headerImage = (ImageView) mOnOffHeaderView.findViewById(R.id.header_image);
        TextView headerText = (TextView) mOnOffHeaderView.findViewById(R.id.header_text);
        headerImage.setImageResource(R.drawable.ic_info_list);
        headerText.setText(getString(R.string.turn_on_off_sub_tags));

        return rootView;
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
        getMenuInflater().inflate(R.menu.menu_tags, menu);
        mOnOffItem = menu.findItem(R.id.action_on_off);
        mEditItem = menu.findItem(R.id.action_edit);
        return true;
    }

    /**
     * @param show shows the menu items and the tag cloud if {@code true}, the on/off list if {@code false}
     */
    private void showMenuItems(boolean show) {
        // The field is stored inverted from the argument. showMenuItems(false) shows the on/off
        // list and sets isOn to true, and onBackPressed then calls showMenuItems(true) to go back
        // to the tag cloud.
        isOn = !show;
        mOnOffItem.setVisible(show);
        mEditItem.setVisible(show);
        // The adapter is detached before the header is added or removed. On older Android
        // versions, addHeaderView throws if an adapter is already set.
        mListView.setAdapter(null);
        mTagContainerLayout.removeAllTags();
        if (show) {
            mListView.removeHeaderView(mOnOffHeaderView);
            for (SubTag subTag : mTagItem.getSubTagsList()) {
                mTagContainerLayout.addTag(subTag.getName(), subTag.isEnable(), false, false);
            }
        } else {
            // Passing false for isSelectable keeps the informational header from being clicked
            // like a sub tag row.
            mListView.addHeaderView(mOnOffHeaderView, null, false);
            mListView.setAdapter(new SubTagAdapter(this, mTagItem.getSubTagsList()));
        }
        mListView.setVisibility((show) ? View.GONE : View.VISIBLE);
        mTagContainerLayout.setVisibility((show) ? View.VISIBLE : View.GONE);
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
            case R.id.action_edit:
                // In edit mode the edit item shows the add icon, so pressing it opens the editor
                // with no SubTag extra. Outside edit mode it only switches edit mode on.
                if (isEditable) {
                    startActivity(new Intent(this, CategoryEditActivity.class).putExtra("Tag", mTagItem).
                            putExtra("Type", CategoryEditActivity.Type.TypeSubTag));
                } else {
                    toggleEditableMode();
                }
                break;
            case R.id.action_on_off:
                showMenuItems(false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * {@inheritDoc}.
     * If back button was clicked method back to the previous Layout (from SubTags to Tags) or end activity
     * at all
     */
    @Override
    public void onBackPressed() {
        // Back first leaves the on/off list, then leaves edit mode, and only then closes the
        // activity.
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
        // The Tag is reloaded from the database on every start so that edits saved in
        // CategoryEditActivity show up on return. The Intent copy is only used for its id and
        // name.
        mTagItem = GarroNoApp.mDataBase.getTag(String.valueOf(mTagItem.getId()));
        if (isOn) {
            mListView.setAdapter(new SubTagAdapter(this, mTagItem.getSubTagsList()));
        } else {
            for (SubTag subTag : mTagItem.getSubTagsList()) {
                mTagContainerLayout.addTag(subTag.getName(), subTag.isEnable(), false, false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both views are emptied on stop because onStart adds tags again. Without this, tags would
        // be duplicated after each return to this screen.
        mListView.setAdapter(null);
        mTagContainerLayout.removeAllTags();
    }

    /**
     * This holds a weak reference so the tag container's listener does not keep a destroyed
     * activity alive.
     */
    private static class TagClickListener implements TagView.OnTagClickListener {
        private WeakReference<SubTagsActivity> mWeakRef;

        private TagClickListener(SubTagsActivity mActivity) {
            mWeakRef = new WeakReference<>(mActivity);
        }

        @Override
        public void onTagClick(final int position, String text, boolean mIsSelectable, boolean isTouch) {
            SubTagsActivity activity = mWeakRef.get();
            if (activity != null && activity.isEditable) {
                // Clicks open the editor only in edit mode. The position indexes getSubTagsList()
                // because tags are added in list order.
                activity.startActivity(new Intent(activity, CategoryEditActivity.class).
                        putExtra("Tag", activity.mTagItem).putExtra("SubTag", activity.mTagItem.getSubTagsList().get(position)).putExtra("Type", CategoryEditActivity.Type.TypeSubTag));
            }
        }

        @Override
        public void onTagLongClick(final int position, String text) {
        }
    }

    /**
     * Method for turn off/ on edit mode in the sub tags list, also switching icons in actionBar
     */
    private void toggleEditableMode() {
        // The on/off item is hidden while editing so the two modes cannot be active at once.
        this.isEditable = !this.isEditable;
        mOnOffItem.setVisible(!isEditable);
        mEditItem.setIcon(isEditable ? android.R.drawable.ic_menu_add : R.drawable.ic_tag_edit);
    }
}
