// Stand-in for the count animation text view library (no registry here serves it): a small working replacement.
package com.daasuu.cat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that counts from one number to another over the set duration. */
public class CountAnimationTextView extends TextView {

    private long mDuration = 1000;
    private ValueAnimator mAnimator;

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView setAnimationDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public void countAnimation(int from, int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setText(String.valueOf(from));
        mAnimator = ValueAnimator.ofInt(from, to).setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        mAnimator.start();
    }
}
