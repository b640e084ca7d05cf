package com.garrono.ui.activities;

import android.view.View;

import com.garrono.R;
import com.garrono.application.GarroNoApp;

/**
 * The tape-slot store (FragmentInAppTape) on its own screen, as the skin store opens it.
 */
public class TapeStoreActivity extends BaseActivity implements FragmentInAppTape.pressedPurchaseTapeLimitedListener {

    private FragmentInAppTape mFragment;

    @Override
    protected View setView() {
        // A re-created screen gets its fragment back from the fragment manager.
        mFragment = (FragmentInAppTape) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (mFragment == null) {
            mFragment = new FragmentInAppTape();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, mFragment).commit();
        }
        mFragment.setOnPurchaseTapeLimitedClickListener(this);
        return null;
    }

    // As InAppStoreActivity's purchaseTapeLimitedItem: 10000, 18000 or 25000 points.
    @Override
    public void pressedPurchaseTapeLimited(int itemIdx) {
        mFragment.purchasedTapeLimited(itemIdx);
        GarroNoApp.subUserPoint(itemIdx == 0 ? 10000 : itemIdx == 1 ? 18000 : 25000);
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    @Override
    protected boolean setBackArrow() {
        return false;
    }
}
