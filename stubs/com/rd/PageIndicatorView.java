// Stand-in for the page indicator library (no registry here serves it): one dot per page of a ViewPager, the current one in the selected colour.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedColor = Color.DKGRAY;
    private int mUnselectedColor = Color.LTGRAY;
    private int mCount;
    private int mSelected;
    private ViewPager mPager;

    private final ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelected(position);
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mListener);
        }
        mPager = pager;
        mCount = 0;
        if (pager != null) {
            pager.addOnPageChangeListener(mListener);
            mCount = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            mSelected = pager.getCurrentItem();
        }
        invalidate();
    }

    public void setSelected(int position) {
        mSelected = position;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        mUnselectedColor = color;
        invalidate();
    }

    /**
     * Ignored: the selection changes without animation, where the page indicator library animates
     * it in the given style.
     */
    public void setAnimationType(AnimationType type) {
    }

    /**
     * Ignored: the dots do not follow a swipe in progress, where the library moves the selection
     * along with the swipe.
     */
    public void setInteractiveAnimation(boolean interactive) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float left = (getWidth() - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? mSelectedColor : mUnselectedColor);
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, mPaint);
        }
    }
}
