// Stand-in for the cover-flow library (no registry here serves it): a frame holding a ViewPager, showing its neighbouring pages and reporting taps on a page.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout {

    private ViewPager mPager;
    private PageItemClickListener mListener;
    private final GestureDetector mTaps;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        mTaps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // x in the pager's scrolled frame; pages lie one pager width plus margin apart
                float x = e.getX() - mPager.getLeft() + mPager.getScrollX();
                int page = (int) Math.floor(x / (mPager.getWidth() + mPager.getPageMargin()));
                for (int i = 0; mListener != null && i < mPager.getChildCount(); i++) {
                    View v = mPager.getChildAt(i);
                    if (x >= v.getLeft() && x < v.getRight()) {
                        mListener.onItemClick(v, page);
                        break;
                    }
                }
                return false;
            }
        });
    }

    /** The ViewPager is the container's first child in the layout. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = (ViewPager) getChildAt(0);
        mPager.setClipChildren(false);
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTaps.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Touches beside the pager, on the side pages, swipe the pager. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ev.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        return mPager.dispatchTouchEvent(ev);
    }
}
