package com.garrono.ui.activities;

import android.view.View;

import com.garrono.R;

/**
 * The tape-slot store (FragmentInAppTape) on its own screen, as the skin store opens it.
 */
public class TapeStoreActivity extends BaseActivity {

    @Override
    protected View setView() {
        // A re-created screen gets its fragment back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.content_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, new FragmentInAppTape()).commit();
        }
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
