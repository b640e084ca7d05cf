/*
 * Runs the store screen: three tabs (skins, tapes, and a points tab shown as an icon) whose
 * fragments report presses back to this activity through the listener interfaces it implements,
 * registered on the pager adapter. Skin and tape purchases are paid from the point balance kept in
 * GarroNoApp. Each handler reads the balance, tells the adapter the item was bought, subtracts a
 * fixed price, reads the balance again and animates the counter from the old value to the new one.
 * Coin packs go through IabHelper instead; the result comes back through onActivityResult into
 * mPurchaseFinishedListener, which credits points. A rewarded video ad, reloaded after every
 * close, adds 550 points when the reward was earned.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daasuu.cat.CountAnimationTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.application.inappbilling.IabHelper;
import com.garrono.application.inappbilling.IabResult;
import com.garrono.application.inappbilling.Purchase;
import com.garrono.ui.adapters.InAppStoreAdapter;
import com.garrono.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments reach these callbacks only through the pager adapter, so initTabLayout and
 * setTabSelected must keep registering this instance there.
 */
public class InAppStoreActivity extends BaseActivity implements View.OnClickListener,
        FragmentInAppPoint.pressedRewardAdsListener,
        FragmentInAppSkin2.pressedPurchaseSkinListener,
        FragmentInAppTape.pressedPurchaseTapeLimitedListener,
        FragmentInAppPoint.pressedPurchaseCoinListener {

    public static final String TAG_MY_NAME = "TAG_InAppStoreActivity";

    private InAppStoreAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private CountAnimationTextView mUserPoint;

    private RelativeLayout mLayout_popup_purchase_confirm;

    /**
     * Index of the skin being bought, or -1 for none. Its range picks the price in
     * purchaseSkinItem. It is not reset after a purchase, so the popup's OK button uses whatever
     * value it still holds.
     */
    private int mPurchasePlayerSkinIdx = -1;
    private RewardedVideoAd mRewardAd;

    /**
     * Developer payload passed to every launchPurchaseFlow call. It is not reassigned in this
     * class, so every purchase is checked against this same value by verifyDeveloperPayload.
     */
    String payload = "";

    /**
     * Coin item index saved when a purchase is launched. The asynchronous purchase callback reads
     * it to tell the adapter which coin entry was bought, so it must be set before the flow
     * starts.
     */
    private int mCurPurchasedItemIdx = -1;

    /**
     * Captured once, in setView, from GarroNoApp.isPlaying(). onRewardedVideoAdClosed reads it to
     * decide whether to call pause.
     */
    private boolean mPlayingMusic = false;

    /**
     * Set by onRewarded and cleared inside the delayed credit runnable. Closing the ad adds points
     * only while this is true, so closing an ad before the reward is earned credits nothing.
     */
    boolean bReward = false;

    @SuppressLint("InflateParams")
    @Override
    protected View setView() {
        // Styles the toolbar and status bar, then inflates and wires the content view that setView
        // returns to BaseActivity.
        setCustomMenuIcon(R.drawable.btn_back_new);
        setToolbarTitle(getString(R.string.in_app_title));
        setToolbarBackgroundColor(getResources().getColor(R.color.colorAppWhite));
        setToolbarBottomBackgroundColor(getResources().getColor(R.color.colorAppBarSubBottomLine));

        UIUtils.setStatusBarColored(this, getResources().getColor(R.color.colorAppWhite));

        View view = LayoutInflater.from(this).inflate(R.layout.activity_in_app_store, null);

        mUserPoint = (CountAnimationTextView)view.findViewById(R.id.txt_point);
        // Passing the balance as both start and end, with a 10 ms duration, shows the number with
        // no visible count. Later updates animate over 500 ms from the old balance to the new one.
        mUserPoint.setAnimationDuration(10).countAnimation(GarroNoApp.getUserPoint(), GarroNoApp.getUserPoint());

        mLayout_popup_purchase_confirm = (RelativeLayout)view.findViewById(R.id.layout_popup_purchase_confirm);

        ImageView btn_reward_video_1 = (ImageView)view.findViewById(R.id.btn_reward_video_1);
        ImageView btn_reward_video_2 = (ImageView)view.findViewById(R.id.btn_reward_video_2);

        btn_reward_video_1.setOnClickListener(this);
        btn_reward_video_2.setOnClickListener(this);

        Button btn_popup_cancel = (Button)view.findViewById(R.id.btn_popup_cancel);
        Button btn_popup_ok = (Button)view.findViewById(R.id.btn_popup_ok);

        btn_popup_cancel.setOnClickListener(this);
        btn_popup_ok.setOnClickListener(this);

        initTabLayout(view);
        // The reward ad is created here, before any button can reach showRewardAd, which reads
        // mRewardAd without a null check.
        initializeRewardAd();

        if (GarroNoApp.isPlaying()) {
            mPlayingMusic = true;
        }

        return view;
    }

    private void initTabLayout(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.iab_tab_skin_txt)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.iab_tab_tape_txt)));
        // The third tab gets empty text because its custom view, built in the loop below, shows an
        // image in place of a label.
        tabLayout.addTab(tabLayout.newTab().setText(""));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Labels are indexed by tab position, so this array needs one entry per tab added above,
        // or the loop would index past its end.
        String[] arr_tab_text = new String[]{getString(R.string.iab_tab_skin_txt), getString(R.string.iab_tab_tape_txt), ""};
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            View view1 = getLayoutInflater().inflate(R.layout.custom_tab_for_in_app, null);
            view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv_tab = (TextView) view1.findViewById(R.id.icon_text);
            tv_tab.setText(arr_tab_text[i]);
            // The first tab's view starts selected to match setTabSelected(0) below. The last tab
            // hides its text view and shows the icon image.
            if (i == 0) {
                view1.setSelected(true);
                tv_tab.setPressed(true);
            }
            else if (i == tabLayout.getTabCount() - 1) { // No.3 reward icon
                tv_tab.setVisibility(View.GONE);
                ((ImageView)view1.findViewById(R.id.icon_img)).setVisibility(View.VISIBLE);
            }

            tabLayout.getTabAt(i).setCustomView(view1);

        }

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        FragmentInAppSkin2 tabFragment1 = new FragmentInAppSkin2();
        FragmentInAppTape tabFragment2 = new FragmentInAppTape();
        FragmentInAppPoint tabFragment3 = new FragmentInAppPoint();

        // Fragment order must match tab order, because a tab's position is passed straight to
        // viewPager.setCurrentItem.
        List<Fragment> list_frag = new ArrayList<>();
        list_frag.add(tabFragment1);
        list_frag.add(tabFragment2);
        list_frag.add(tabFragment3);

        pagerAdapter = new InAppStoreAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), list_frag);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab strip in step with swipes. Tapping a tab goes the other way through the
        // listener below, which moves the pager and recolors the labels.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        setTabSelected(0);

        // Registers the skin and tape callbacks at once. The coin and reward callbacks are
        // registered only when setTabSelected sees position 2.
        pagerAdapter.setOnPurchaseSkinClickListener(this);
        pagerAdapter.setOnPurchaseTapeLimitedClickListener(this);
    }

    /**
     * Recolors every label except the last tab's, whose text view is GONE, then re-registers this
     * activity for the chosen page. Example: nPos 1 colors tab 1 with colorAppBarBottomLine and
     * tab 0 with colorAppBarSubBottomLine, then sets the tape listener.
     */
    private void setTabSelected(int nPos) {
        Log.d(TAG_MY_NAME, "setTabSelected begin nPos : " + nPos);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i != tabLayout.getTabCount() - 1) {
                TextView tv_tab = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.icon_text);
                if (i == nPos)
                    tv_tab.setTextColor(getResources().getColor(R.color.colorAppBarBottomLine));
                else
                    tv_tab.setTextColor(getResources().getColor(R.color.colorAppBarSubBottomLine));
            }
        }

        if (nPos == 0)
            pagerAdapter.setOnPurchaseSkinClickListener(this);
        else if (nPos == 1)
            pagerAdapter.setOnPurchaseTapeLimitedClickListener(this);
        else if (nPos == 2) {
            pagerAdapter.setOnPurchaseCoinClickListener(this);
            pagerAdapter.setOnRewardAdsClickListener(this);
        }
    }

    public void showPopupPurchaseConfirm(boolean bShow) {
        if (bShow) {
            mLayout_popup_purchase_confirm.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so the hidden overlay also takes up no layout space.
            mLayout_popup_purchase_confirm.setVisibility(View.GONE);
        }
    }

    // purchase skin
    @Override
    public void pressedPurchaseSkin(int skinIdx) {
        // Stores the index and buys right away, without going through the confirm popup.
        mPurchasePlayerSkinIdx = skinIdx;
        purchaseSkinItem();
    }

    /**
     * The price follows the index range: below 10 is a player skin at 10000; 10 to 99 is a tape
     * skin at 10000; 100 and up is a package at 25000. Example: index 42 with a balance of 30000
     * calls purchaseTapeSkin(42) and animates 30000 to 20000. With the field still at -1, the
     * first branch is taken.
     */
    private void purchaseSkinItem() {
        Log.d(TAG_MY_NAME, "purchaseItem 1111 mPurchasePlayerSkinIdx : " + mPurchasePlayerSkinIdx);
        int nOrgUserPoint = GarroNoApp.getUserPoint();
        int nAfterUserPoint = GarroNoApp.getUserPoint();

        if (mPurchasePlayerSkinIdx < 10) {
            Log.d(TAG_MY_NAME, "purchaseItem 22 purchased player skin");
            pagerAdapter.purchasePlayerSkin(mPurchasePlayerSkinIdx);
            GarroNoApp.subUserPoint(10000);
            // The balance is read back after subUserPoint rather than computed, so the counter
            // shows whatever subUserPoint actually stored.
            nAfterUserPoint = GarroNoApp.getUserPoint();
        }
        else if (mPurchasePlayerSkinIdx < 100) {
            Log.d(TAG_MY_NAME, "purchaseItem 33 purchased player skin");
            pagerAdapter.purchaseTapeSkin(mPurchasePlayerSkinIdx);
            GarroNoApp.subUserPoint(10000);
            nAfterUserPoint = GarroNoApp.getUserPoint();
        }
        else {
            pagerAdapter.purchasePlayerPackageSkin(mPurchasePlayerSkinIdx);
            GarroNoApp.subUserPoint(25000);
            nAfterUserPoint = GarroNoApp.getUserPoint();
        }
        mUserPoint.setAnimationDuration(500).countAnimation(nOrgUserPoint, nAfterUserPoint);
    }

    @Override
    public void pressedPurchaseTapeLimited(int itemIdx) {
        purchaseTapeLimitedItem(itemIdx);
    }

    /**
     * The adapter is told first, then the price is charged by index: 0 costs 10000, 1 costs 18000,
     * and anything else costs 25000. Example: index 1 with a balance of 20000 leaves 2000.
     */
    private void purchaseTapeLimitedItem(int nItemIdx) {
        int nOrgUserPoint = GarroNoApp.getUserPoint();
        int nAfterUserPoint = GarroNoApp.getUserPoint();

        pagerAdapter.purchasedTapeLimited(nItemIdx);
        if (nItemIdx == 0) {
            GarroNoApp.subUserPoint(10000);
            nAfterUserPoint = GarroNoApp.getUserPoint();
        }
        else if (nItemIdx == 1) {
            GarroNoApp.subUserPoint(18000);
            nAfterUserPoint = GarroNoApp.getUserPoint();
        }
        else {
            GarroNoApp.subUserPoint(25000);
            nAfterUserPoint = GarroNoApp.getUserPoint();
        }
        mUserPoint.setAnimationDuration(500).countAnimation(nOrgUserPoint, nAfterUserPoint);
    }

    // purchase coin
    @Override
    public void pressedPurchaseCoinListener(int itemIdx) {

        // Indexes 0 to 2 map to the SKUs tnr_item_point_001 to 003, all launched with request code
        // 10001. Each one launches only while its IsBuyCoin flag is false, so a pack already
        // bought does nothing. Any other index is handled locally and charges 18000 points.
        Log.d(TAG_MY_NAME, "pressedPurchaseCoinListener itemIdx : " + itemIdx);

        // Saved before launching, because mPurchaseFinishedListener reads it only after the flow
        // returns.
        mCurPurchasedItemIdx = itemIdx;

        if (itemIdx == 0) {

            if (!GarroNoApp.IsBuyCoin_11000 ) {
                try {
                    // If another helper operation is still running, launchPurchaseFlow throws
                    // IabAsyncInProgressException. It is only logged through complain, and the
                    // user sees no message.
                    GarroNoApp.mHelper.launchPurchaseFlow(this, "tnr_item_point_001", 10001,
                            mPurchaseFinishedListener, payload);

                } catch (  IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                    Log.d(TAG_MY_NAME, "pressedPurchaseCoinListener IsBuyCoin_11000 Exception : " + e.getMessage());
                }
            }
            else if (GarroNoApp.IsBuyCoin_11000 ) {

            }
        }
        else if (itemIdx == 1) {

            if (!GarroNoApp.IsBuyCoin_23500 ) {
                try {
                    GarroNoApp.mHelper.launchPurchaseFlow(this, "tnr_item_point_002", 10001,
                            mPurchaseFinishedListener, payload);

                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                    Log.d(TAG_MY_NAME, "pressedPurchaseCoinListener IsBuyCoin_23500 Exception : " + e.getMessage());
                }
            }
            else if (GarroNoApp.IsBuyCoin_23500 ) {

            }
        }
        else if (itemIdx == 2) {

            if (!GarroNoApp.IsBuyCoin_60000 ) {
                try {
                    GarroNoApp.mHelper.launchPurchaseFlow(this, "tnr_item_point_003", 10001,
                            mPurchaseFinishedListener, payload);

                } catch (  IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                    Log.d(TAG_MY_NAME, "pressedPurchaseCoinListener IsBuyCoin_60000 Exception : " + e.getMessage());
                }
            }
            else if (GarroNoApp.IsBuyCoin_60000 ) {

            }
        }
        else {
            // The same read, notify, subtract and animate sequence as the skin and tape purchases,
            // at a fixed 18000.
            int nOrgUserPoint = GarroNoApp.getUserPoint();
            int nAfterUserPoint;

            pagerAdapter.purchasedCoin(itemIdx);
            GarroNoApp.subUserPoint(18000);
            nAfterUserPoint = GarroNoApp.getUserPoint();
            mUserPoint.setAnimationDuration(500).countAnimation(nOrgUserPoint, nAfterUserPoint);
        }
    }

    /**
     * Schedules one Runnable per integer from start to end, each setting the text. The delay is
     * round(interp(count / difference) * 100) * count ms. Example, 0 to 3 with a factor of 0.8:
     * count 1 gives round(47.7) * 1 = 48 ms, and count 3 gives 100 * 3 = 300 ms. new Handler()
     * needs a Looper, so call this on the main thread.
     */
    public void animateTextView(int initialValue, int finalValue, final TextView textview) {

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(0.8f);

        int start = Math.min(initialValue, finalValue);
        int end = Math.max(initialValue, finalValue);
        int difference = Math.abs(finalValue - initialValue);

        Handler handler = new Handler();

        for (int count = start; count <= end; count++) {

            int time = Math.round(decelerateInterpolator.getInterpolation((float)count / difference) * 100) * count;

            final int finalCount = ((initialValue > finalValue) ? initialValue - count : count);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textview.setText("" + finalCount);
                }
            }, time);
        }
    }

    /**
     * A reward press from the points tab takes the same path as the two reward buttons.
     */
    @Override
    public void pressedReward() {
        showRewardAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancel hides the popup and clears the pending skin index. OK hides it and buys
            // whatever index is still stored.
            case R.id.btn_popup_cancel:
                showPopupPurchaseConfirm(false);
                mPurchasePlayerSkinIdx = -1;
                break;

            case R.id.btn_popup_ok:
                showPopupPurchaseConfirm(false);
                purchaseSkinItem();
                break;

            case R.id.btn_reward_video_1:
            case R.id.btn_reward_video_2:
                showRewardAd();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rewarded-ad instance is shared, so it lets go of this screen's listener.
        mRewardAd.setRewardedVideoAdListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_skin, menu);
        // action_done starts hidden; onOptionsItemSelected still maps it to the reward ad.
        menu.findItem(R.id.action_done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home: {
                // The toolbar's home button, shown with the custom back icon set in setView, acts
                // like the system back key.
                onBackPressed();
                break;
            }

            case R.id.action_done: {   // 보상형 광고
                showRewardAd();
                break;
            }

            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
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

    /////////////////////////////////////////////////////////////////////////////
    // Reward Ad
    /////////////////////////////////////////////////////////////////////////////
    private void initializeRewardAd() {
        // Use an activity context to get the rewarded video instance.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // In the Mobile Ads SDK, getRewardedVideoAdInstance returns one shared instance, so the
        // listener set next replaces any earlier one.
        mRewardAd = MobileAds.getRewardedVideoAdInstance(this);
        // onRewardedVideoAdClosed calls initializeRewardAd again. That reinstalls this listener
        // and starts the next load, so a fresh ad can be ready for the next press.
        mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }
            @Override
            public void onRewardedVideoAdOpened() {
            }
            @Override
            public void onRewardedVideoStarted() {
            }
            @Override
            public void onRewardedVideoAdClosed() {

                // The credit runs 500 ms after close, on a Handler on the main thread. Example: a
                // balance of 1000 becomes 1550 and the counter animates between the two.
                if (bReward) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int nOrgUserPoint = GarroNoApp.getUserPoint();
                            GarroNoApp.addUserPoint(550);
                            int nAfterUserPoint = GarroNoApp.getUserPoint();
                            mUserPoint.setAnimationDuration(500).countAnimation(nOrgUserPoint, nAfterUserPoint);
                            bReward = false;
                        }
                    }, 500);


                }

                // If music was playing when the screen opened, pause is called again on close,
                // just as showRewardAd calls it before showing.
                if (mPlayingMusic) {
                    GarroNoApp.pause();
                }
                initializeRewardAd();
            }
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only sets the flag, so the points appear after the ad is dismissed rather than
                // while it is still on screen.
                bReward = true;
                Log.d(TAG_MY_NAME, "onRewarded call !!");
            }
            @Override
            public void onRewardedVideoAdLeftApplication() {
            }
            // After a failed load, isLoaded stays false and showRewardAd does nothing.
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }
        });

        // The load starts only after the listener is in place, so the load and failure callbacks
        // land on it.
        mRewardAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    private void showRewardAd() {
        // A press before the ad has loaded is ignored without feedback. When it has loaded, music
        // is paused first so it does not play over the video.
        if (mRewardAd.isLoaded()) {

            if (GarroNoApp.isPlaying()) {
                GarroNoApp.pause();
            }
            mRewardAd.show();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // inapp billing 구매 관련
    /////////////////////////////////////////////////////////////////////////////
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after IabHelper handles the activity result. It returns early if the helper is
        // null, if the result is a failure, or if the payload check fails. A matching SKU then
        // sets its flag, writes buy history, saves locally and adds points: 001 adds 11000, 002
        // adds 23500, 003 adds 60000. Example: a balance of 500 plus pack 002 gives 24000. Other
        // SKUs change nothing.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (GarroNoApp.mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!GarroNoApp.verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (purchase.getSku().equals("tnr_item_point_001")) {
                alert("Thank you for buying coin!");
                // Setting this flag makes pressedPurchaseCoinListener skip relaunching the same
                // pack.
                GarroNoApp.IsBuyCoin_11000 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_coin_11000", "Y");
                GarroNoApp.setLocalSaveCoin11000();

                int nOrgUserPoint = GarroNoApp.getUserPoint();
                int nAfterUserPoint = GarroNoApp.getUserPoint();

                GarroNoApp.addUserPoint(11000);

                nAfterUserPoint = GarroNoApp.getUserPoint();
                mUserPoint.setAnimationDuration(500).countAnimation(nOrgUserPoint, nAfterUserPoint);
                pagerAdapter.purchasedCoin(mCurPurchasedItemIdx);
            }

            if (purchase.getSku().equals("tnr_item_point_002")) {
                alert("Thank you for buying coin!");
                GarroNoApp.IsBuyCoin_23500 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_coin_23500", "Y");
                GarroNoApp.setLocalSaveCoin23500();

                int nOrgUserPoint = GarroNoApp.getUserPoint();
                int nAfterUserPoint = GarroNoApp.getUserPoint();

                GarroNoApp.addUserPoint(23500);

                nAfterUserPoint = GarroNoApp.getUserPoint();
                mUserPoint.setAnimationDuration(500).countAnimation(nOrgUserPoint, nAfterUserPoint);

                pagerAdapter.purchasedCoin(mCurPurchasedItemIdx);
            }

            if (purchase.getSku().equals("tnr_item_point_003")) {
                alert("Thank you for buying coin!");
                GarroNoApp.IsBuyCoin_60000 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_coin_60000", "Y");
                GarroNoApp.setLocalSaveCoin60000();

                int nOrgUserPoint = GarroNoApp.getUserPoint();
                int nAfterUserPoint = GarroNoApp.getUserPoint();

                GarroNoApp.addUserPoint(60000);

                nAfterUserPoint = GarroNoApp.getUserPoint();
                mUserPoint.setAnimationDuration(500).countAnimation(nOrgUserPoint, nAfterUserPoint);

                pagerAdapter.purchasedCoin(mCurPurchasedItemIdx);
            }
        }
    };

    /**
     * Writes to the error log only; the user is shown nothing.
     */
    void complain(String message) {
        Log.e(TAG_MY_NAME, "**** GarroNo Error: " + message);
    }

    void alert(String message) {
        // A dialog with a single OK button whose null listener just dismisses it.
        android.app.AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG_MY_NAME, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IabHelper gets the result first and returns true for a result it consumes, which
        // includes the 10001 purchase flow and leads to mPurchaseFinishedListener. Only unhandled
        // results reach super. When mHelper is null, super is not called at all.
        Log.d(TAG_MY_NAME, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (GarroNoApp.mHelper != null) {
            if (!GarroNoApp.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
