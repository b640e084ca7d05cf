// Stand-in for the cover-flow library (no registry here serves it): a page transformer that scales and turns the pages beside the current one.
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow {

    private CoverFlow(final Builder b) {
        b.mPager.setPageMargin((int) b.mPagerMargin);
        b.mPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float side = Math.max(-1f, Math.min(1f, position));
                float scale = 1f - b.mScale * Math.abs(side);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setRotationY(-b.mRotationY * side);
                // spaceSize pixels closer to the current page for each page away from it
                page.setTranslationX(-b.mSpaceSize * position);
            }
        });
    }

    public static class Builder {
        private ViewPager mPager;
        private float mScale;
        private float mPagerMargin;
        private float mSpaceSize;
        private float mRotationY;

        public Builder with(ViewPager pager) {
            mPager = pager;
            return this;
        }

        /** How much smaller a side page is: 0.3f shows it at 70%. */
        public Builder scale(float scale) {
            mScale = scale;
            return this;
        }

        public Builder pagerMargin(float margin) {
            mPagerMargin = margin;
            return this;
        }

        public Builder spaceSize(float space) {
            mSpaceSize = space;
            return this;
        }

        /** Degrees a side page is turned about its vertical axis. */
        public Builder rotationY(float degrees) {
            mRotationY = degrees;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
