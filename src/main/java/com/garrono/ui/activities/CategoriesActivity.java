/*
 * Shows the category list from the app database and switches it between three modes held in isOn
 * and isEditable. In normal browsing, a tap opens the category's tags. In edit mode, a tap opens
 * the category editor and the edit action adds a new category. In on/off mode, an explanatory
 * header is shown and the adapter is built with its mode flag set. Back leaves on/off mode first,
 * then edit mode, and only then closes the screen.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;
import com.garrono.ui.adapters.CategoriesAdapter;

public class CategoriesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private boolean isEditable;
    private boolean isOn;

    private ListView mListView;
    private MenuItem mOnOffItem;
    private MenuItem mEditItem;
    private View mOnOffHeaderView;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {
        // Each new view starts in normal browsing; onStart builds the first adapter from isOn, so
        // these must be set before it runs.
        isOn = false;
        isEditable = false;

        mListView = new ListView(this);
        mListView.setItemsCanFocus(true);

        // Both headers come from the same layout. The first is added at once with the layout's own
        // content and is not selectable. The second gets the on/off icon and text and is added
        // only while on/off mode is active.
        View headerView = LayoutInflater.from(CategoriesActivity.this).inflate(R.layout.item_categories_header, null);
        mOnOffHeaderView = LayoutInflater.from(CategoriesActivity.this).inflate(R.layout.item_categories_header, null);

        ImageView headerImage = (ImageView) mOnOffHeaderView.findViewById(R.id.header_image);
        TextView headerText = (TextView) mOnOffHeaderView.findViewById(R.id.header_text);

        headerImage.setImageResource(R.drawable.ic_info_list);
        headerText.setText(getString(R.string.turn_on_off));

        mListView.addHeaderView(headerView, null, false);

        return mListView;
    }

    @Override
    protected boolean setBackArrow() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_categories, menu);
        mOnOffItem = menu.findItem(R.id.action_on_off);
        mEditItem = menu.findItem(R.id.action_edit);

        return true;
    }

    /**
     * Enters on/off mode when show is false and leaves it when show is true, since isOn is always
     * the opposite of show. For example, showMenuItems(false) gives isOn true, hides both actions,
     * sets the back icon, adds the extra header and builds the adapter with true.
     */
    private void showMenuItems(boolean show) {
        isOn = !show;
        mOnOffItem.setVisible(show);
        mEditItem.setVisible(show);

        setCustomMenuIcon(show ? R.drawable.ic_menu : R.drawable.ic_back);

        if (show) {
            mListView.removeHeaderView(mOnOffHeaderView);
        } else {
            mListView.addHeaderView(mOnOffHeaderView, null, false);
        }

        // The adapter is cleared and replaced with one made from a fresh database list, so the
        // list picks up both the header change and the new mode flag.
        mListView.setAdapter(null);
        mListView.setAdapter(new CategoriesAdapter(CategoriesActivity.this, GarroNoApp.mDataBase
                .getCategoriesList(), !show));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSolved = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_on_off:
                showMenuItems(false);
                break;

            case R.id.action_edit:
                // In edit mode the action shows an add icon and opens the editor with no Category
                // extra, which the editor treats as a new category. Outside edit mode it turns
                // edit mode on.
                if (isEditable) {
                    startActivity(new Intent(CategoriesActivity.this, CategoryEditActivity.class)
                            .putExtra("Type", CategoryEditActivity.Type.TypeCategory));
                } else {
                    toggleEditableMode();
                }
                break;

            default:
                isSolved = super.onOptionsItemSelected(item);
                break;
        }

        return isSolved;
    }

    @Override
    protected boolean setNativeAd() {
        return true;
    }

    @Override
    protected boolean setBannerAd() {
        return true;
    }

    //Back pressing handling
    @Override
    public void onBackPressed() {
        // Order matters: on/off mode is left before edit mode, and the screen closes only when
        // neither mode is active.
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

        // The listener and adapter are attached on start and dropped on stop, so each return to
        // this screen reloads the categories, including changes made in the editor.
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(new CategoriesAdapter(CategoriesActivity.this, GarroNoApp.mDataBase
                .getCategoriesList(), isOn));
    }

    @Override
    protected void onStop() {
        super.onStop();

        mListView.setOnItemClickListener(null);
        mListView.setAdapter(null);
    }

    private void toggleEditableMode() {
        isEditable = !isEditable;

        // Edit and on/off modes are not offered together: entering edit mode hides the on/off
        // action, and leaving edit mode shows it again.
        mOnOffItem.setVisible(!isEditable);
        mEditItem.setIcon(isEditable ? android.R.drawable.ic_menu_add : R.drawable.ic_edit_a_bar);

        setCustomMenuIcon(isEditable ? R.drawable.ic_back : R.drawable.ic_menu);
    }

    //OnItemClick
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in on/off mode. The item is read through the parent so that the header
        // rows counted in position are allowed for.
        if (!isOn) {
            Category category = (Category) parent.getItemAtPosition(position);
            startActivity(new Intent(CategoriesActivity.this, isEditable
                    ? CategoryEditActivity.class : TagsActivity.class)
                    .putExtra("Category", category)
                    .putExtra("Type", CategoryEditActivity.Type.TypeCategory));
        }
    }

}
