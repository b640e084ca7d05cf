/*
 * Creates, renames or deletes one category, tag or sub-tag, chosen by the Type extra. setView
 * reads the Category, Tag and SubTag extras. It either fills the name field from an existing item
 * or builds a new enabled item with id -1 linked to its parent, and it sets isNewMode, which
 * decides whether delete is offered. Done saves the trimmed name on a background task and then
 * goes back. Delete asks for confirmation when a category still has tags or a tag still has
 * sub-tags, and otherwise removes the item at once.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;

public class CategoryEditActivity extends BaseActivity {

    public enum Type {TypeCategory, TypeTag, TypeSubTag}

    private EditText mFieldName;
    private Category mCategoryItem;
    private Tag mTag;
    private SubTag mSubTag;
    private Type mType;

    /**
     * True when the item shown does not exist yet; read in onCreateOptionsMenu to hide the delete
     * action.
     */
    private boolean isNewMode;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {

        LayoutInflater inflater = LayoutInflater.from(CategoryEditActivity.this);
        View view = inflater.inflate(R.layout.activity_add_edit_category, null);

        mFieldName = (EditText) view.findViewById(R.id.category);

        mType = (Type) getIntent().getSerializableExtra("Type");
        mCategoryItem = getIntent().getParcelableExtra("Category");
        mTag = getIntent().getParcelableExtra("Tag");
        mSubTag = getIntent().getParcelableExtra("SubTag");

        // Starts from whether a Category was passed; the Tag and SubTag branches below adjust it
        // for their own item.
        isNewMode = mCategoryItem == null;

        if (mType == Type.TypeCategory) {
            mFieldName.setHint(getString(R.string.enter_category));

            if (mCategoryItem != null) {
                mFieldName.setText(mCategoryItem.getName());
            } else {
                mCategoryItem = new Category();
                mCategoryItem.setIsEnable(true);
                mCategoryItem.setId(-1);
            }

        } else if (mType == Type.TypeTag) {
            mFieldName.setHint(getString(R.string.enter_tag));
            if (mTag != null) {
                mFieldName.setText(mTag.getName());
            } else {
                // A new tag needs the Category extra, because it takes that category's id as its
                // parent. For example, a category with id 4 gives a new tag with category id 4 and
                // id -1.
                isNewMode = true;

                mTag = new Tag();
                mTag.setIsEnable(true);
                mTag.setCategoryId(mCategoryItem.getId());
                mTag.setId(-1);
            }

        } else if (mType == Type.TypeSubTag) {
            mFieldName.setHint(getString(R.string.enter_sub_tag));
            // An existing sub-tag is never new. For a new sub-tag, isNewMode keeps the value from
            // the Category check above.
            if (mSubTag != null) {
                isNewMode = false;
                mFieldName.setText(mSubTag.getName());
            } else {
                // A new sub-tag needs the Tag extra and copies both the tag's id and its category
                // id.
                mSubTag = new SubTag();
                mSubTag.setIsEnable(true);
                mSubTag.setTagId(mTag.getId());
                mSubTag.setCategoryId(mTag.getCategoryId());
                mSubTag.setId(-1);
            }
        }

        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_edit_category, menu);

        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        // Delete is offered only for items that already exist.
        deleteItem.setVisible(!isNewMode);

        return true;
    }

    @Override
    protected boolean setNativeAd() {
        return true;
    }

    @Override
    protected boolean setBannerAd() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSolved = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_done:
                // The name is trimmed first, so a name made only of spaces counts as empty and
                // leaves the screen without saving.
                String name = mFieldName.getText().toString().trim();
                if (!name.isEmpty()) {
                    new CTRunnable(CategoryEditActivity.this, name).execute();
                } else {
                    onBackPressed();
                }
                break;

            case R.id.action_delete:
                // A category with tags, or a tag with sub-tags, is deleted only after the
                // confirmation dialog. Anything else, including every sub-tag, is removed at once.
                if (Type.TypeCategory.equals(mType) && !mCategoryItem.getTagsList().isEmpty()) {
                    new UIUtils().showDialog(CategoryEditActivity.this, getString(R.string.category_delete),
                            true, new DeleteItemListener(CategoryEditActivity.this));
                } else if (Type.TypeTag.equals(mType) && !mTag.getSubTagsList().isEmpty()) {
                    new UIUtils().showDialog(CategoryEditActivity.this, getString(R.string.tag_delete),
                            true, new DeleteItemListener(CategoryEditActivity.this));
                } else {
                    removeItemAndBack();
                }
                break;

            default:
                isSolved = super.onOptionsItemSelected(item);
                break;
        }

        return isSolved;
    }

    /**
     * Picks the id of the item matching mType and passes it as a string together with the type, so
     * the database call knows which kind to remove, then leaves the screen. For example, a tag
     * with id 7 is removed as "7" with TypeTag.
     */
    private void removeItemAndBack() {
        GarroNoApp.mDataBase.removeCategoryTagsSubTag(String
                .valueOf(Type.TypeCategory.equals(mType) ? mCategoryItem.getId()
                        : Type.TypeTag.equals(mType) ? mTag.getId() : mSubTag.getId()), mType);
        onBackPressed();
    }

    @Override
    protected boolean setBackArrow() {
        return true;
    }

    /**
     * Saves the edited item off the main thread while a progress dialog is shown, then returns to
     * the previous screen.
     */
    private static class CTRunnable extends AsyncTask<Void, Void, Void> {

        /**
         * The weak reference does not keep the activity alive while the task runs. If the activity
         * is gone, both the save and the return are skipped.
         */
        private WeakReference<CategoryEditActivity> mWeakRef;
        private ProgressDialog mProgress;
        private String mName;

        private CTRunnable(CategoryEditActivity activity, String name) {
            mWeakRef = new WeakReference<>(activity);
            mProgress = new UIUtils().createProgressDialog(activity);
            mName = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            CategoryEditActivity activity = mWeakRef.get();

            if (activity != null) {
                // Only the name is written into the item that setView built or received, so a new
                // item's id -1 and its parent ids reach the insertReplace call as they were set.
                if (activity.mType == Type.TypeCategory) {

                    activity.mCategoryItem.setName(mName);
                    GarroNoApp.mDataBase.insertReplaceCategory(activity.mCategoryItem);

                } else if (activity.mType == Type.TypeTag) {

                    activity.mTag.setName(mName);
                    GarroNoApp.mDataBase.insertReplaceTag(activity.mTag);

                } else if (activity.mType == Type.TypeSubTag) {

                    activity.mSubTag.setName(mName);
                    GarroNoApp.mDataBase.insertReplaceSubTag(activity.mSubTag);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed only if it is still showing; back is pressed only if the
            // activity still exists.
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }

            CategoryEditActivity activity = mWeakRef.get();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Removes the item and leaves when the confirmation dialog reports a click, reaching the
     * activity through a weak reference like the save task does.
     */
    private static class DeleteItemListener implements DialogInterface.OnClickListener {

        private WeakReference<CategoryEditActivity> mWeakRef;

        private DeleteItemListener(CategoryEditActivity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CategoryEditActivity activity = mWeakRef.get();

            if (activity != null) {
                activity.removeItemAndBack();
            }
        }

    }

}
