package com.garrono.ui.activities;

import android.view.View;

import com.garrono.R;

/**
 * The tape-slot store (FragmentInAppTape) on its own screen, as the skin store opens it.
 */
public class TapeStoreActivity extends BaseActivity {

    @Override
    protected View setView() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_layout, new FragmentInAppTape()).commit();
        return null;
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
