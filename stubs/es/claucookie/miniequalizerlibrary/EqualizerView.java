// Stand-in for the mini equalizer library (no registry here serves it): a few bars that jump while animating.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class EqualizerView extends View {

    private static final int BARS = 3;
    private final float[] mHeights = {0.3f, 0.6f, 0.4f};
    private final Paint mPaint = new Paint();
    private final Random mRandom = new Random();
    private boolean mAnimating;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                mHeights[i] = 0.2f + 0.8f * mRandom.nextFloat();
            }
            invalidate();
            if (mAnimating) {
                postDelayed(this, 150);
            }
        }
    };

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bars are always this orange; the mini equalizer library takes the colour from a
        // layout attribute, which is not read here.
        mPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    public void animateBars() {
        mAnimating = true;
        removeCallbacks(mStep);
        post(mStep);
    }

    public void stopBars() {
        mAnimating = false;
        removeCallbacks(mStep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - mHeights[i]), left + barWidth, getHeight(), mPaint);
        }
    }
}
