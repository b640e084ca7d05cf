/*
 * Shows categories by name with alternating row backgrounds and, in enable mode, a checkbox on
 * each row that switches the category on or off. The name color follows the category's enabled
 * flag. Checking or unchecking the box writes the new flag to the Category and saves it through
 * GarroNoApp.mDataBase.insertReplaceCategory. The list itself is not notified, so the name color
 * changes only when rows are next rendered.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Category;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoriesAdapter extends ArrayAdapter<Category> {

    /**
     * Fixed at construction. When false, checkboxes are hidden and no checkbox listener is bound.
     */
    private boolean isEnableMode;

    public CategoriesAdapter(Context context, List<Category> categories, boolean bEnableMode) {
        super(context, 0, categories);
        isEnableMode = bEnableMode;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Category category = getItem(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);
            viewHolder.mName = (TextView) view.findViewById(R.id.category_name);
            viewHolder.mLayout = (RelativeLayout) view.findViewById(R.id.layout_background);
            viewHolder.mEnable = (CheckBox) view.findViewById(R.id.selector);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.mEnable.setVisibility(isEnableMode? View.VISIBLE : View.GONE);
        // Enabled categories are drawn dark grey and disabled ones grey; set on every call because
        // rows are recycled.
        viewHolder.mName.setTextColor(getContext().getResources().getColor(category.isEnable()? R.color.colorDarkGrey : R.color.colorGrey));

        if(isEnableMode) {
            viewHolder.mEnable.setChecked(category.isEnable());
            // A new listener is bound on every render, so a recycled checkbox always reports to
            // the category it now shows.
            viewHolder.mEnable.setOnClickListener(new CategoriesAdapter.CheckboxListener(this, category));
        }

        viewHolder.mName.setText(category.getName());
        // Rows alternate by index: even positions such as 0 and 2 use light grey, odd positions
        // such as 1 and 3 use the accent color.
        viewHolder.mLayout.setBackgroundColor(getContext().getResources().getColor(position%2==1?R.color.colorAccent:R.color.colorLightGrey));

        return view;
    }

    private static class CheckboxListener implements View.OnClickListener {
        private WeakReference<CategoriesAdapter> mWeakRef;
        private Category mCategory;

        private CheckboxListener(final CategoriesAdapter adapter, final Category category) {
            mWeakRef = new WeakReference<>(adapter);
            mCategory = category;
        }

        @Override
        public void onClick(View v) {
            final CategoriesAdapter adapter = mWeakRef.get();

            if (adapter != null) {
                // Android toggles a CheckBox before calling its click listener, so isChecked
                // already holds the new state that is stored and then saved.
                mCategory.setIsEnable(((CheckBox)v).isChecked());
                GarroNoApp.mDataBase.insertReplaceCategory(mCategory);
            }
        }
    }

    private static class ViewHolder {
        private TextView mName;
        private RelativeLayout mLayout;
        private CheckBox     mEnable;

    }
}
