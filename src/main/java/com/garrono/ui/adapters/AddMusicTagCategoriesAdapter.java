/*
 * Renders each category as a row of selectable tag chips and turns chip clicks into tag or genre
 * callbacks. getView rebuilds the chip container from the category's tag list on every call,
 * applying default and selected colors and drawing each tag as selected from its isEnable flag.
 * setGenre or setYear arm a one-time recommendation: on the next render the first tag in a
 * matching genre or year category whose name equals the value, ignoring case, is enabled on the
 * model, and the flag is cleared. A click toggles that tag's flag in place, redraws the list, and
 * forwards the tag to the tag or genre listener, chosen by the edit type passed to the
 * constructor.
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

public class AddMusicTagCategoriesAdapter extends ArrayAdapter<Category> {

    private pressedTagListener pressedTaglistener;
    private pressedGenreListener pressedGenrelistener;
    /**
     * Edit type taken from the constructor. A value equal to C.MUSIC_EDIT_FOR_TAG routes clicks to
     * the tag listener; any other value routes them to the genre listener.
     */
    private int nCurEditType = C.MUSIC_EDIT_FOR_TAG;
    private Context mContext;
    List<Tag> mTotalTagList;

    private String mGenre;
    private String mYear;
    /**
     * Set by setGenre and setYear and cleared after one recommended tag is enabled, so later
     * renders do not re-enable a tag the user has since switched off. Genre and year share this
     * one flag.
     */
    private boolean mOneTime;

    public AddMusicTagCategoriesAdapter(Context context, List<Category> categories, int edittype) {
        super(context, 0, categories);
        mContext = context;
        nCurEditType = edittype;
    }

    public interface pressedTagListener
    {
        public void pressedTag(Tag _selTag);
    }
    public void setOnTagClickListener( pressedTagListener l )
    {
        pressedTaglistener = l;
    }

    public interface pressedGenreListener
    {
        public void pressedGenre(Tag _selTag);
    }
    public void setOnGenreClickListener( pressedGenreListener l )
    {
        pressedGenrelistener = l;
    }

    /**
     * Stores the genre used for recommendation and arms the one-time preselection; it takes effect
     * only when rows are next rendered.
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

        // Chips are cleared first because the container may be a recycled row still holding
        // another category's tags. A new listener is then bound to this row's category.
        viewHolder.mTagContainer.removeAllTags();
        viewHolder.mTagContainer.setOnTagClickListener(new TagClickListener(this, category));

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
        // which onTagClick relies on.
        for (Tag tag : category.getTagsList()) {
            boolean isEnable = tag.isEnable();

            // Pre-select the recommended tag only once after setGenre/setYear
            if( mOneTime && bRecommend && tag.getName().equalsIgnoreCase(strRecommended) )
            {
                // Written to the model so the selection survives after mOneTime is cleared and on
                // later redraws.
                tag.setIsEnable( true );
                isEnable = true;
                mOneTime = false;
            }

            // A tag with sub-tags shows a child marker. The marker is highlighted when
            // UIUtils.isEnableChild returns true for that tag.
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
        Log.d("AddMusicTagCategoriesAdapter", "pressedTag sel tag name : "+_selTag.getName());
        // Requires setOnTagClickListener to have been called first; the genre variant below
        // requires setOnGenreClickListener.
        pressedTaglistener.pressedTag(_selTag);
    }

    public void pressedGenre(Tag _selTag) {
        Log.d("AddMusicTagCategoriesAdapter", "pressedGenre sel tag name : "+_selTag.getName());
        pressedGenrelistener.pressedGenre(_selTag);
    }


    private static class TagClickListener implements TagView.OnTagClickListener {
        private WeakReference<AddMusicTagCategoriesAdapter> mWeakRef;
        private Category mCategory;
        private AddMusicTagCategoriesAdapter parentAdapter;

        private TagClickListener(final AddMusicTagCategoriesAdapter adapter, final Category category) {
            mWeakRef = new WeakReference<>(adapter);
            mCategory = category;
            parentAdapter = adapter;
        }

        @Override
        public void onTagClick(int position, String text, boolean hasChild, boolean isArrowClick) {
            Log.d("AddMusicTagCategoriesAdapter", "onTagClick text : "+text);
            AddMusicTagCategoriesAdapter adapter = mWeakRef.get();
            if (adapter != null) {
                // position is the chip index, which matches the tag list index because getView
                // adds chips in list order.
                Tag tag = mCategory.getTagsList().get(position );
                Log.d("AddMusicTagCategoriesAdapter", "onTagClick tag id : "+tag.getId());
                Log.d("AddMusicTagCategoriesAdapter", "onTagClick tag status : "+tag.isEnable());

                // Toggles the flag on the model, e.g. a disabled tag becomes enabled and is drawn
                // selected after notifyDataSetChanged.
                tag.setIsEnable(!tag.isEnable());

                // Removes the tag and reinserts it at the same index, so the list order and chip
                // positions stay unchanged.
                mCategory.getTagsList().remove( position );
                mCategory.getTagsList().add(position, tag);

                adapter.notifyDataSetChanged();

                // The edit type fixed at construction picks the callback: C.MUSIC_EDIT_FOR_TAG
                // goes to pressedTag, anything else to pressedGenre.
                if( parentAdapter.nCurEditType == C.MUSIC_EDIT_FOR_TAG ) parentAdapter.pressedTag( tag );
                else parentAdapter.pressedGenre(tag);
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
