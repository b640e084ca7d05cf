/*
 * Builds every subclass screen in onCreate. It sets the shared layout, installs the toolbar with
 * its built-in title hidden, and adds the subclass view to the content area. It then adds native
 * and banner ads if the subclass asks for them and ad removal is not bought. The four abstract
 * methods run during super.onCreate, so they must not depend on fields a subclass sets after that
 * call. The remaining methods let subclasses restyle the toolbar and confirm leaving.
 */
package com.garrono.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A screen with the app's toolbar, a line under it, the content that setView returns, and the ad
 * places that setNativeAd and setBannerAd ask for, shown only until ad removal is bought.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can add more views to the content area after the one from setView.
     */
    protected LinearLayout mContentLayout;
    private Toolbar mToolbar;
    private View mToolbarBottomLine;

    /**
     * Runs before the subclass's own onCreate code; returning null leaves the content area empty.
     */
    protected abstract View setView();

    protected abstract boolean setNativeAd();

    protected abstract boolean setBannerAd();

    protected abstract boolean setBackArrow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarBottomLine = findViewById(R.id.toolbar_bottom_line);
        setSupportActionBar(mToolbar);
        // The built-in title is hidden; setToolbarTitle writes to the layout's own toolbar_title
        // view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(setBackArrow());

        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        View view = setView();
        if (view != null) {
            // The view fills the content area in both directions.
            mContentLayout.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // Reads the static flag loaded by callBuyHistoryDatabase; screens already built keep their
        // ads until they are created again.
        if (!GarroNoApp.IsBuyRemoveAds) {
            if (setNativeAd()) {
                NativeExpressAdView nativeAd = new NativeExpressAdView(this);
                ((FrameLayout) findViewById(R.id.native_ad_place)).addView(nativeAd);
                // Each ad view is added to its place before it loads, and every screen makes its
                // own request.
                nativeAd.loadAd(new AdRequest.Builder().build());
            }
            if (setBannerAd()) {
                AdView adView = new AdView(this);
                ((FrameLayout) findViewById(R.id.banner_ad_place)).addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    protected void setCustomMenuIcon(@DrawableRes int drawableRes) {
        // Home-as-up must be on, or the navigation icon is not shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(drawableRes);
    }

    protected void setCustomMenuIconHide() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(null);
    }

    protected void setToolbarTitle(String title) {
        ((android.widget.TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    protected void setToolbarBackgroundColor(int color) {
        mToolbar.setBackgroundColor(color);
    }

    protected void setToolbarBottomBackgroundColor(int color) {
        mToolbarBottomLine.setBackgroundColor(color);
    }

    /**
     * Asks before leaving the app; yes finishes the screen, and with exitApp the whole task.
     */
    protected void showExitPopup(final boolean exitApp) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitApp) {
                            // The exit flag is set before finishAffinity closes this activity and
                            // the ones below it in the task that share its affinity.
                            GarroNoApp.setAppExitFlag(true);
                            finishAffinity();
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
