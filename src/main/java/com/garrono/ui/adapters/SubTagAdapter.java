/*
 * Lists SubTag items, each with a name and an enable CheckBox, on alternating background colours.
 * Each click on a CheckBox reads the new checked state on the UI thread. It then queues a runnable
 * on AsyncTask's serial executor, which copies that state into the SubTag and saves it through
 * GarroNoApp.mDataBase. The listener and the runnable hold the adapter only weakly and do nothing
 * once it has been collected. Text colour is set from isEnable only at bind, so it reflects a
 * click once the list is bound again.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.SubTag;

import java.lang.ref.WeakReference;
import java.util.List;

public class SubTagAdapter extends ArrayAdapter<SubTag> {
    // view lookup cache
    private static class ViewHolder {
        private TextView mName;
        private CheckBox mEnable;
        private RelativeLayout mLayout;
    }


    public SubTagAdapter(Context context, List<SubTag> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final SubTag subTag = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);
            viewHolder.mName        = (TextView) convertView.findViewById(R.id.category_name);
            viewHolder.mLayout      = (RelativeLayout) convertView.findViewById(R.id.layout_background);
            viewHolder.mEnable      = (CheckBox) convertView.findViewById(R.id.selector);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // Enabled sub tags use the darker grey, disabled ones the lighter grey.
        viewHolder.mName.setTextColor(getContext().getResources().getColor(subTag.isEnable() ? R.color.colorDarkGrey : R.color.colorGrey));
        viewHolder.mEnable.setChecked(subTag.isEnable());
        // A new listener is attached on every bind, so a recycled row's checkbox writes to the sub
        // tag it now shows.
        viewHolder.mEnable.setOnClickListener(new CheckboxListener(this, subTag));
        viewHolder.mName.setText(subTag.getName());
        // Odd positions get colorAccent and even ones colorLightGrey, e.g. position 3 is accent
        // and position 4 light grey.
        viewHolder.mLayout.setBackgroundColor(getContext().getResources().getColor(position % 2 == 1 ? R.color.colorAccent : R.color.colorLightGrey));
        return convertView;
    }

    /**
     * Static with a weak reference, so a listener left on a view does not keep the adapter alive.
     */
    private static class CheckboxListener implements View.OnClickListener {
        private WeakReference<SubTagAdapter> mWeakRef;
        private SubTag mSubTag;

        private CheckboxListener(SubTagAdapter adapter, SubTag subTag) {
            mWeakRef = new WeakReference<>(adapter);
            mSubTag = subTag;
        }

        @Override
        public void onClick(View v) {
            // Null once the adapter has been garbage collected; the click is then dropped.
            SubTagAdapter adapter = mWeakRef.get();
            // The database writes run off the UI thread one after another, in the order of the clicks.
            if(adapter != null) {
                AsyncTask.SERIAL_EXECUTOR.execute(new CTRunnable(adapter, mSubTag, (CheckBox) v));
            }
        }
    }

    /**
     * Carries one click's sub tag and captured state to the executor's background thread.
     */
    private static class CTRunnable implements Runnable {
        private WeakReference<SubTagAdapter> mWeakRef;
        private SubTag mSubTag;
        private boolean mChecked;

        private CTRunnable(SubTagAdapter adapter, SubTag subTag, CheckBox checkBox) {
            mWeakRef = new WeakReference<>(adapter);
            mSubTag = subTag;
            // Read here, on the UI thread at the click, before the row can be rebound.
            mChecked = checkBox.isChecked();
        }

        @Override
        public void run() {
            SubTagAdapter adapter = mWeakRef.get();
            // Checked again here because the adapter can be collected between the click and this
            // run.
            if(adapter != null) {
                // A CheckBox toggles before its click listener runs, so this is the new state.
                mSubTag.setIsEnable(mChecked);
                // Called after the flag is set, so the saved object carries the new state.
                GarroNoApp.mDataBase.insertReplaceSubTag(mSubTag);
            }
        }
    }
}
