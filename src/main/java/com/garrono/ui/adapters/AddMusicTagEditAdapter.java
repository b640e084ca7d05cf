/*
 * Renders each category as a row of selectable tag chips for editing and turns chip clicks into
 * toggle or add-tag callbacks. getView clears and rebuilds the chip container from the category's
 * tag list on every call, styling default and selected colors and drawing each tag as selected
 * from its isEnable flag. setGenre or setYear arm a one-time recommendation that enables, on the
 * model, the first tag in a matching genre or year category whose name equals the value, ignoring
 * case. A chip named "  +  " requests a new tag for its category. Any other chip toggles its flag,
 * redraws the list, and goes to the tag or genre listener chosen by the constructor's edit type.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.garrono.R;
import com.garrono.models.Category;
import com.garrono.models.Tag;
import com.garrono.utils.C;
import com.garrono.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class AddMusicTagEditAdapter extends ArrayAdapter<Category> {

    private pressedTagListener pressedTaglistener;
    private pressedGenreListener pressedGenrelistener;
    /**
     * Edit type taken from the constructor. C.MUSIC_EDIT_FOR_TAG routes toggles and add requests
     * to the tag listener; any other value routes them to the genre listener.
     */
    private int nCurEditType = C.MUSIC_EDIT_FOR_TAG;
    private Context mContext;
    List<Tag> mTotalTagList;

    private String mGenre;
    private String mYear;
    /**
     * Set by setGenre and setYear and cleared after one recommended tag is enabled, so a tag the
     * user later switches off is not re-enabled on redraw. Genre and year share this one flag.
     */
    private boolean mOneTime;

    public AddMusicTagEditAdapter(Context context, List<Category> categories, int edittype) {
        super(context, 0, categories);
        mContext = context;
        nCurEditType = edittype;
    }

    /**
     * Both listener interfaces carry an add-tag callback because pressedAddTag may target either
     * one, depending on the edit type.
     */
    public interface pressedTagListener
    {
        public void pressedTag(Tag _selTag);
        public void pressedAddTag(long nCateId, Tag add_tag);
    }
    public void setOnTagClickListener( AddMusicTagEditAdapter.pressedTagListener l )
    {
        pressedTaglistener = l;
    }

    public interface pressedGenreListener
    {
        public void pressedGenre(Tag _selTag);
        public void pressedAddTag(long nCateId, Tag add_tag);
    }
    public void setOnGenreClickListener( AddMusicTagEditAdapter.pressedGenreListener l )
    {
        pressedGenrelistener = l;
    }

    /**
     * Stores the genre used for recommendation and arms the one-time preselection, which applies
     * when rows are next rendered.
     */
    public void setGenre(String genre) {
        mGenre = genre;
        mOneTime = true;
    }

    public void setYear(String year) {
        mYear = year;
        mOneTime = true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Category category = getItem(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag_category, parent, false);
            viewHolder.mTagContainer = (TagContainerLayout) view.findViewById(R.id.tags_container);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        boolean isGenre;
        // The category name is matched, ignoring case, against either of two labels, so both the
        // localized and the English category are treated as the genre group; the year check below
        // works the same way.
        if( category.getName().equalsIgnoreCase("곡장르") || category.getName().equalsIgnoreCase("Genre"))
            isGenre = true;
        else
            isGenre = false;

        boolean isYear;
        if( category.getName().equalsIgnoreCase("발표시기") || category.getName().equalsIgnoreCase("Year"))
            isYear = true;
        else
            isYear = false;

        boolean bRecommend = false;

        // A recommendation applies only to a genre category with a non-empty genre set, or to a
        // year category with a non-empty year set.
        if( (mGenre != null && !mGenre.isEmpty() && isGenre) || (mYear != null && !mYear.isEmpty() && isYear) )
        {
            bRecommend = true;
        }

        // A genre category is matched against the genre, a year category against the year
        String strRecommended = isGenre ? mGenre : mYear;

        // The container may come from a recycled row, so its old chips are removed and a listener
        // for this row's category is bound before the chips are re-added.
        viewHolder.mTagContainer.removeAllTags();
        viewHolder.mTagContainer.setOnTagClickListener(new AddMusicTagEditAdapter.TagClickListener(this, category));

        UIUtils uiUtils = new UIUtils();
        uiUtils.setContentLayout(getContext(), viewHolder.mTagContainer);
        viewHolder.mTagContainer.setTagBorderColor2(getContext().getResources().getColor(R.color.colorTagBorderDefault),
                getContext().getResources().getColor(R.color.colorTagBorderSelected));
        viewHolder.mTagContainer.setTagBackgroundColor2(getContext().getResources().getColor(R.color.colorTagBackgroundDefault),
                getContext().getResources().getColor(R.color.colorTagBackgroundSelected));
        viewHolder.mTagContainer.setTagTextColor2(getContext().getResources().getColor(R.color.colorTagTextDefault),
                getContext().getResources().getColor(R.color.colorTagTextSelected));

        viewHolder.mTagContainer.setTagBorderRadius(20);
        viewHolder.mTagContainer.setBackgroundColor(getContext().getResources().getColor(R.color.colorAppWhite));
        viewHolder.mTagContainer.setBorderColor(Color.TRANSPARENT);

        // Chips are added in list order, so a chip's index equals its tag's index in getTagsList,
        // which onTagClick uses to find the tag.
        for (Tag tag : category.getTagsList()) {
            boolean isEnable = tag.isEnable();

            // Pre-select the recommended tag only once after setGenre/setYear
            if( mOneTime && bRecommend && tag.getName().equalsIgnoreCase(strRecommended) )
            {
                // Written to the model so the preselection persists once mOneTime is cleared.
                tag.setIsEnable( true );
                isEnable = true;
                mOneTime = false;
            }

            // A tag with sub-tags shows a child marker, highlighted when UIUtils.isEnableChild
            // returns true.
            boolean bChild = !tag.getSubTagsList().isEmpty();
            boolean bEnableChild = false;

            if (bChild) {
                bEnableChild = uiUtils.isEnableChild(tag);
            }

            viewHolder.mTagContainer.addTag(tag.getName(), isEnable, bChild, bEnableChild);

        }
        return view;
    }

    public void pressedTag(Tag _selTag) {
        Log.d("AddMusicTagEditAdapter", "pressedTag sel tag name : "+_selTag.getName());
        // Requires setOnTagClickListener to have been called first; pressedGenre below requires
        // setOnGenreClickListener.
        pressedTaglistener.pressedTag(_selTag);
    }

    /**
     * Forwards the category id and the clicked tag to the listener chosen by the edit type, so the
     * matching listener must be set.
     */
    public void pressedAddTag(long nCateId,Tag add_tag) {
        Log.d("AddMusicTagEditAdapter", "pressedAddTAg sel cate id : "+nCateId);
        if( nCurEditType == C.MUSIC_EDIT_FOR_TAG ) pressedTaglistener.pressedAddTag(nCateId,add_tag);
        else pressedGenrelistener.pressedAddTag(nCateId,add_tag);
    }

    public void pressedGenre(Tag _selTag) {
        Log.d("AddMusicTagEditAdapter", "pressedGenre sel tag name : "+_selTag.getName());
        pressedGenrelistener.pressedGenre(_selTag);
    }


    private static class TagClickListener implements TagView.OnTagClickListener {
        private WeakReference<AddMusicTagEditAdapter> mWeakRef;
        private Category mCategory;
        private AddMusicTagEditAdapter parentAdapter;

        private TagClickListener(final AddMusicTagEditAdapter adapter, final Category category) {
            mWeakRef = new WeakReference<>(adapter);
            mCategory = category;
            parentAdapter = adapter;
        }

        @Override
        public void onTagClick(int position, String text, boolean hasChild, boolean isArrowClick) {
            Log.d("AddMusicTagEditAdapter", "onTagClick text : "+text);
            AddMusicTagEditAdapter adapter = mWeakRef.get();
            if (adapter != null) {
                // position is the chip index, which equals the tag list index because chips are
                // added in list order.
                Tag tag = mCategory.getTagsList().get(position );
                Log.d("AddMusicTagEditAdapter", "onTagClick tag id : "+tag.getId());
                Log.d("AddMusicTagEditAdapter", "onTagClick tag status : "+tag.isEnable());

                // The "  +  " tag requests adding a new tag to this category
                if( tag.getName().equals( "  +  " ) ) {
                    // The add chip is neither toggled nor redrawn; the category id tells the
                    // listener where the new tag belongs.
                    parentAdapter.pressedAddTag(mCategory.getId(), tag);
                }
                else {

                    // Toggles the flag on the model, e.g. an enabled tag becomes disabled and is
                    // drawn unselected after the redraw.
                    tag.setIsEnable(!tag.isEnable());

                    // Removes the tag and reinserts it at the same index, so the order and the
                    // chip-to-tag mapping stay the same.
                    mCategory.getTagsList().remove(position);
                    mCategory.getTagsList().add(position, tag);

                    adapter.notifyDataSetChanged();

                    // C.MUSIC_EDIT_FOR_TAG sends the tag to pressedTag; any other edit type sends
                    // it to pressedGenre.
                    if (parentAdapter.nCurEditType == C.MUSIC_EDIT_FOR_TAG)
                        parentAdapter.pressedTag(tag);
                    else parentAdapter.pressedGenre(tag);
                }
            }
        }

        @Override
        public void onTagLongClick(int position, String text) {

        }
    }

    private static class ViewHolder {
        private TagContainerLayout mTagContainer;
    }
}
