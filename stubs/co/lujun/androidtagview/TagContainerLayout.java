// Stand-in for the AndroidTagView library variant this app used (no registry serves it): a small working replacement.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout of {@link TagView} chips: chips fill a row left to right and wrap to the next row.
 * Chips added with enable=true use the "on" colours (single-arg setters, or the second value of
 * the *2 setters); the others use the "off" colours (light grey chip with dark text by default).
 * Sizes given to the setters are pixels, as the callers pass them (raw numbers, not scaled).
 */
public class TagContainerLayout extends ViewGroup {

    int onBorder = 0xFF3949AB, onBg = 0xFF5C6BC0, onText = 0xFFFFFFFF;
    int offBorder = 0xFFCCCCCC, offBg = 0xFFEEEEEE, offText = 0xFF555555;
    float tagTextSizePx, tagRadiusPx, tagBorderWidthPx;
    int tagVPaddingPx, tagHPaddingPx;
    private final int spacingPx;
    private int backgroundColor = 0x00000000, borderColor = 0x00000000;
    private float borderRadiusPx;
    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context) { this(context, null); }
    public TagContainerLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tagTextSizePx = sp(14);
        tagRadiusPx = dp(15);
        tagBorderWidthPx = dp(1);
        tagVPaddingPx = Math.round(dp(4));
        tagHPaddingPx = Math.round(dp(10));
        spacingPx = Math.round(dp(6));
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int p = Math.round(dp(6));
            setPadding(p, p, p, p);
        }
    }

    private float dp(float v) { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()); }
    private float sp(float v) { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics()); }

    public void addTag(String text, boolean enable, boolean isChild, boolean hasChild) {
        addView(new TagView(this, text, enable, isChild, hasChild));
    }

    public void addTagWithAnimation(String text, boolean enable, boolean isChild, boolean hasChild) {
        TagView tag = new TagView(this, text, enable, isChild, hasChild);
        tag.setAlpha(0f);
        addView(tag);
        tag.animate().alpha(1f).setDuration(200).start();
    }

    /** Removes the chip at position; out-of-range positions are ignored. */
    public void removeTag(int position) {
        // The upstream AndroidTagView removeTag throws a RuntimeException for a position out of
        // range; this stub ignores it.
        if (position >= 0 && position < getChildCount()) removeViewAt(position);
    }

    public void removeAllTags() { removeAllViews(); }
    public boolean isEmpty() { return getChildCount() == 0; }

    /** Texts of all chips, in order. */
    public List<String> getTags() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TagView) out.add(((TagView) getChildAt(i)).getText());
        }
        return out;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) { this.listener = listener; }
    public TagView.OnTagClickListener getOnTagClickListener() { return listener; }

    @Override
    public void setBackgroundColor(int color) { backgroundColor = color; updateBackground(); }
    public void setBorderColor(int color) { borderColor = color; updateBackground(); }
    public void setBorderRadius(float radiusPx) { borderRadiusPx = radiusPx; updateBackground(); }

    /** This stand-in does not reorder chips by dragging. */
    public void setDragEnable(boolean enable) { }

    private void updateBackground() {
        GradientDrawable d = new GradientDrawable();
        d.setColor(backgroundColor);
        d.setStroke(Math.round(dp(1)), borderColor);
        d.setCornerRadius(borderRadiusPx);
        setBackground(d);
    }

    public void setTagTextSize(float sizePx) { tagTextSizePx = sizePx; restyle(true); }
    public void setTagVerticalPadding(int paddingPx) { tagVPaddingPx = paddingPx; restyle(true); }
    public void setTagBorderRadius(float radiusPx) { tagRadiusPx = radiusPx; restyle(false); }
    public void setTagBackgroundColor(int color) { onBg = color; restyle(false); }
    public void setTagTextColor(int color) { onText = color; restyle(false); }
    public void setTagBorderColor(int color) { onBorder = color; restyle(false); }
    public void setTagBackgroundColor2(int off, int on) { offBg = off; onBg = on; restyle(false); }
    public void setTagTextColor2(int off, int on) { offText = off; onText = on; restyle(false); }
    public void setTagBorderColor2(int off, int on) { offBorder = off; onBorder = on; restyle(false); }

    private void restyle(boolean sizeChanged) {
        for (int i = 0; i < getChildCount(); i++) {
            if (sizeChanged) getChildAt(i).requestLayout();
            getChildAt(i).invalidate();
        }
        if (sizeChanged) requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight(), padV = getPaddingTop() + getPaddingBottom();
        int avail = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : Math.max(0, widthSize - padH);
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(avail, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0, rowHeight = 0, usedHeight = 0, maxRowWidth = 0;
        boolean any = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, childHeightSpec);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            if (x > 0 && (long) x + spacingPx + cw > avail) { // wrap to a new row
                usedHeight += rowHeight + spacingPx;
                x = 0;
                rowHeight = 0;
            }
            x += (x > 0 ? spacingPx : 0) + cw;
            rowHeight = Math.max(rowHeight, ch);
            maxRowWidth = Math.max(maxRowWidth, x);
            any = true;
        }
        int contentHeight = any ? usedHeight + rowHeight : 0;

        int width;
        if (widthMode == MeasureSpec.EXACTLY) width = widthSize;
        else if (widthMode == MeasureSpec.AT_MOST) width = Math.min(maxRowWidth + padH, widthSize);
        else width = maxRowWidth + padH;
        width = Math.max(width, getSuggestedMinimumWidth());
        int height = Math.max(contentHeight + padV, getSuggestedMinimumHeight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int avail = Math.max(0, r - l - left - getPaddingRight());
        int x = 0, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            if (x > 0 && x + spacingPx + cw > avail) {
                y += rowHeight + spacingPx;
                x = 0;
                rowHeight = 0;
            }
            if (x > 0) x += spacingPx;
            child.layout(left + x, y, left + x + cw, y + ch);
            x += cw;
            rowHeight = Math.max(rowHeight, ch);
        }
    }
}
