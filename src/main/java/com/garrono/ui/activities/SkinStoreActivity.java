/*
 * Runs the skin shop screen, where each tape skin can be bought through in-app billing, unlocked
 * by spending five stars, or picked as the player's active skin. A single onClick dispatches the
 * shop's buttons by view id. For an unowned skin it starts an asynchronous purchase whose outcome
 * arrives in mPurchaseFinishedListener; for an owned skin it writes the chosen id to GarroNoApp
 * statics and to shared preferences. Ownership is held in static GarroNoApp flags, which
 * setButtons and setCheckedButtons read to redraw the buttons, so both must run again after any
 * flag change. Stars come one per watched rewarded video, are stored through GarroNoApp.mDataBase,
 * and are drawn by refreshStarImageStatus.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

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

/**
 * Acts as its own click listener, so every button and five-star image registered with
 * setOnClickListener(this) ends up in the one onClick switch. A new clickable view therefore needs
 * a case there as well as the registration.
 */
public class SkinStoreActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Buttons for the nine tape skins and the two package offers. Each skin button shows either a
     * price-and-buy label or a "use" label, depending on the GarroNoApp ownership flags.
     */
    private Button mIndiepinkTapeButton;
    private Button mLightyellowTapeButton;
    private Button mMintTapeButton;
    private Button mPurpleTapeButton;
    /**
     * Bound to the view buy_all_skins_button_1. It starts the "buyallskins2" purchase, which
     * grants the indiepink, lightyellow, mint and purple tapes, and setButtons labels it with
     * buy_package_1.
     */
    private Button mBuyAllSkins2Button;
    private Button mRedTapeButton;
    private Button mSilverTapeButton;
    private Button mBlueTapeButton;
    private Button mPinkTapeButton;
    private Button mYellowTapeButton;
    /**
     * Bound to the view buy_all_skins_button_2. It starts the "buyallskins" purchase, which grants
     * the red, silver, blue and pink tapes, and setButtons labels it with buy_package_2.
     */
    private Button mBuyAllSkinsButton;
    private Button mTapesTapButton;
    /**
     * Tapping one of these images spends five stars to unlock the matching skin without a billing
     * purchase. Each sets the IsStarBuy flag for its skin rather than the IsBuy flag.
     */
    private ImageView mFiveStarIndiePinkTape;
    private ImageView mFiveStarLightYellowTape;
    private ImageView mFiveStarMintTape;
    private ImageView mFiveStarPurpleTape;
    private ImageView mFiveStarRedTape;
    private ImageView mFiveStarSilverTape;
    private ImageView mFiveStarBlueTape;
    private ImageView mFiveStarPinkTape;
    /**
     * Five star images, filled left to right by refreshStarImageStatus to match the stored star
     * count of 0 to 5.
     */
    private ImageView mStarImageView1;
    private ImageView mStarImageView2;
    private ImageView mStarImageView3;
    private ImageView mStarImageView4;
    private ImageView mStarImageView5;
    /**
     * Tapping this image plays the rewarded video, the same as the toolbar's done action.
     */
    private ImageView mBtnRewardImageView;
    /**
     * Assigned in initializeRewardAd, which runs from setView. It must not be null by the time
     * onDestroy or showRewardAd touch it.
     */
    private RewardedVideoAd mRewardAd;


    /**
     * onBackPressed checks this flag before isEditable, so when both are true only the isOn branch
     * runs.
     */
    private boolean isOn;
    private boolean isEditable;
    /**
     * Holds the star count last read in refreshStarImageStatus. Every refresh overwrites it from
     * the database.
     */
    private int mStarCount;


    /**
     * Builds the content view for BaseActivity. It inflates with no parent, which is why the
     * InflateParams lint warning is suppressed. The body looks up every view, draws the buy/use
     * and star states, and starts loading the rewarded ad. Button listeners are not set here;
     * onStart sets them.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View setView()
    {
        setCustomMenuIcon(R.drawable.ic_back);
        setToolbarTitle("포인트 : 000");


        // A null root means the layout's own root attributes are not resolved against a parent.
        // The caller is responsible for attaching the returned view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_skin_store, null);


        // Mode 0 is private mode. The editor is created once and reused by every commit in
        // onClick, so selections are written through this one Editor instance.
        SkinPref = getSharedPreferences("Shared_Pref_Manager", 0);
        editor = SkinPref.edit();

        mRedTapeButton = (Button) view.findViewById(R.id.red_tape_button);
        mSilverTapeButton = (Button) view.findViewById(R.id.silver_tape_button);
        mBlueTapeButton = (Button) view.findViewById(R.id.blue_tape_button);
        mPinkTapeButton = (Button) view.findViewById(R.id.pink_tape_button);
        mYellowTapeButton = (Button) view.findViewById(R.id.yellow_tape_button);

        mBuyAllSkinsButton = (Button) view.findViewById(R.id.buy_all_skins_button_2);
        mIndiepinkTapeButton = (Button) view.findViewById(R.id.indiepink_tape_button);
        mLightyellowTapeButton = (Button) view.findViewById(R.id.lightyellow_tape_button);
        mMintTapeButton = (Button) view.findViewById(R.id.mint_tape_button);
        mPurpleTapeButton = (Button) view.findViewById(R.id.purple_tape_button);
        mBuyAllSkins2Button = (Button) view.findViewById(R.id.buy_all_skins_button_1);

        mTapesTapButton = (Button) view.findViewById(R.id.tapes_tap_button);

        mFiveStarIndiePinkTape = (ImageView) view.findViewById(R.id.five_star_indiepink_tape);
        mFiveStarLightYellowTape = (ImageView) view.findViewById(R.id.five_star_lightyellow_tape);
        mFiveStarMintTape = (ImageView) view.findViewById(R.id.five_star_mint_tape);
        mFiveStarPurpleTape = (ImageView) view.findViewById(R.id.five_star_purple_tape);
        mFiveStarRedTape = (ImageView) view.findViewById(R.id.five_star_red_tape);
        mFiveStarSilverTape = (ImageView) view.findViewById(R.id.five_star_silver_tape);
        mFiveStarBlueTape = (ImageView) view.findViewById(R.id.five_star_blue_tape);
        mFiveStarPinkTape = (ImageView) view.findViewById(R.id.five_star_pink_tape);
        // Only the five-star images get their listener here. The skin and package buttons get
        // theirs in onStart, so onClick cannot receive their ids before onStart has run.
        mFiveStarIndiePinkTape.setOnClickListener(this);
        mFiveStarLightYellowTape.setOnClickListener(this);
        mFiveStarMintTape.setOnClickListener(this);
        mFiveStarPurpleTape.setOnClickListener(this);
        mFiveStarRedTape.setOnClickListener(this);
        mFiveStarSilverTape.setOnClickListener(this);
        mFiveStarBlueTape.setOnClickListener(this);
        mFiveStarPinkTape.setOnClickListener(this);

        // setButtons must come first. It resets every skin button to its buy or plain "use" look,
        // and setCheckedButtons then overlays the checked background on the button whose index
        // matches GarroNoApp.CheckedSkinId.
        setButtons();
        setCheckedButtons();

        // The star views have to be assigned before refreshStarImageStatus, which writes to all
        // five of them whenever the count is 0 to 5.
        mStarImageView1 = (ImageView) view.findViewById(R.id.star_image_view1);
        mStarImageView2 = (ImageView) view.findViewById(R.id.star_image_view2);
        mStarImageView3 = (ImageView) view.findViewById(R.id.star_image_view3);
        mStarImageView4 = (ImageView) view.findViewById(R.id.star_image_view4);
        mStarImageView5 = (ImageView) view.findViewById(R.id.star_image_view5);
        refreshStarImageStatus();

        mBtnRewardImageView = (ImageView) view.findViewById(R.id.reward_video_button);
        mBtnRewardImageView.setOnClickListener(this);


        // Starts the ad load early, so the video may already be loaded when the user taps the
        // reward button.
        initializeRewardAd();

        return view;
    }


    @Override
    protected boolean setBackArrow()
    {
        return false;
    }


    /**
     * Inflates the skin menu and forces action_done visible. In this screen that item launches the
     * rewarded video rather than confirming anything.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_album_skin, menu);

        MenuItem confirm = menu.findItem(R.id.action_done);
        confirm.setVisible(true);

        return true;
    }


    private void showMenuItems(boolean show)
    {
    }


    /**
     * Handles only action_done here and hands every other item, including any home or back item,
     * to BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue;

        switch (item.getItemId())
        {
            // This does nothing when no ad has finished loading, because showRewardAd checks
            // isLoaded. The item is still reported as consumed.
            case R.id.action_done:
                showRewardAd();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


    /**
     * Gives the two screen modes a chance to consume the back press. Only when neither isOn nor
     * isEditable is set does the activity close normally.
     */
    @Override
    public void onBackPressed()
    {
        if(isOn)
        {
            showMenuItems(true);
        }
        else if(isEditable)
        {
            removeEditableMode();
        }
        else
            super.onBackPressed();
    }


    /**
     * Registers the click listeners every time the activity starts. Setting a listener again
     * replaces the previous one, so repeated starts do not stack handlers.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        mTapesTapButton.setOnClickListener(this);
        mRedTapeButton.setOnClickListener(this);
        mSilverTapeButton.setOnClickListener(this);
        mBlueTapeButton.setOnClickListener(this);
        mPinkTapeButton.setOnClickListener(this);
        mYellowTapeButton.setOnClickListener(this);
        mBuyAllSkinsButton.setOnClickListener(this);
        mIndiepinkTapeButton.setOnClickListener(this);
        mLightyellowTapeButton.setOnClickListener(this);
        mMintTapeButton.setOnClickListener(this);
        mPurpleTapeButton.setOnClickListener(this);
        mBuyAllSkins2Button.setOnClickListener(this);

    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The rewarded-ad instance is shared, so it lets go of this screen's listener.
        mRewardAd.setRewardedVideoAdListener(null);
    }


    private void removeEditableMode()
    {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }



    /**
     * Dispatches every click by view id. Skin buttons either buy or select. Package buttons either
     * buy or report the existing purchase. Five-star images spend stars. The tapes tab and reward
     * button navigate or play an ad. Ids with no case are ignored.
     */
    @Override
    public void onClick(View v)
    {
        int itemId = v.getId();

        switch (itemId)
        {
            // The two ifs test opposite conditions on the same flags, so a single tap either
            // starts a purchase or selects the skin, never both. A finished purchase does not
            // select the skin; the user taps again to use it.
            case R.id.red_tape_button:
                //현재 구매를 했거나 별 5개 구매가 되었는지 리스너에서 변경해줌.. buyhistory 체크
                if (!GarroNoApp.IsBuyRedTape && !GarroNoApp.IsStarBuyRedTape) {
                    try {
                        // The purchase runs asynchronously. Its result comes back through
                        // onActivityResult, which hands it to mHelper, and then to
                        // mPurchaseFinishedListener. Every purchase here uses request code 10001.
                        // Only one billing operation can run at a time, which the catch below
                        // handles.
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "redtape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // Thrown when another billing operation is still running. The user gets an
                        // error dialog and the tap changes nothing.
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                //사용버튼 누르면
                if (GarroNoApp.IsBuyRedTape || GarroNoApp.IsStarBuyRedTape) {
                    // Calling setButtons first clears the checked background from whichever owned
                    // button was selected before. Only then is this button given the checked look,
                    // leaving exactly one checked button.
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    // Draws the checked look directly instead of calling setCheckedButtons. It
                    // matches what setCheckedButtons draws for index 4.
                    mRedTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mRedTapeButton.setText(text);
                    mRedTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // PlayerSkinId is the skin number the player uses, and CheckedSkinId the
                    // button index read by setCheckedButtons: both are 4 for red. Any change here
                    // must keep both the in-memory field and the stored preference in step.
                    GarroNoApp.PlayerSkinId = 4;
                    GarroNoApp.CheckedSkinId = 4;

                    editor.putInt("PlayerSkinId", 4);
                    editor.putInt("CheckedSkinId", 4);
                    // commit() writes synchronously, so the choice is on disk before the handler
                    // returns. The static GarroNoApp fields above carry the same values for the
                    // rest of the running app.
                    editor.commit();




                }
                break;
            case R.id.silver_tape_button:
                // Silver follows the same buy-or-use pattern as red, with SKU "silvertape" and its
                // own pair of ownership flags.
                if (!GarroNoApp.IsBuySilverTape && !GarroNoApp.IsStarBuySilverTape) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "silvertape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                if (GarroNoApp.IsBuySilverTape || GarroNoApp.IsStarBuySilverTape) {
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mSilverTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mSilverTapeButton.setText(text);
                    mSilverTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // Silver tape is player skin 5 and checked index 5.
                    GarroNoApp.PlayerSkinId = 5;
                    GarroNoApp.CheckedSkinId = 5;

                    editor.putInt("PlayerSkinId", 5);
                    editor.putInt("CheckedSkinId", 5);
                    editor.commit();


                }
                break;
            case R.id.blue_tape_button:
                // Blue follows the same pattern, with SKU "bluetape".
                if (!GarroNoApp.IsBuyBlueTape && !GarroNoApp.IsStarBuyBlueTape) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "bluetape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                if (GarroNoApp.IsBuyBlueTape || GarroNoApp.IsStarBuyBlueTape) {
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mBlueTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mBlueTapeButton.setText(text);
                    mBlueTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // Blue tape is player skin 6 and checked index 6.
                    GarroNoApp.PlayerSkinId = 6;
                    GarroNoApp.CheckedSkinId = 6;

                    editor.putInt("PlayerSkinId", 6);
                    editor.putInt("CheckedSkinId", 6);
                    editor.commit();

                }
                break;
            case R.id.pink_tape_button:
                // Pink follows the same pattern, with SKU "pinktape".
                if (!GarroNoApp.IsBuyPinkTape && !GarroNoApp.IsStarBuyPinkTape) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "pinktape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                if (GarroNoApp.IsBuyPinkTape || GarroNoApp.IsStarBuyPinkTape) {
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mPinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mPinkTapeButton.setText(text);
                    mPinkTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // Pink tape is player skin 7 and checked index 7.
                    GarroNoApp.PlayerSkinId = 7;
                    GarroNoApp.CheckedSkinId = 7;

                    editor.putInt("PlayerSkinId", 7);
                    editor.putInt("CheckedSkinId", 7);
                    editor.commit();
                }
                break;
            // No ownership check: yellow is always selectable. It is player skin 8 and checked
            // index 8.
            case R.id.yellow_tape_button:
                {
                    // setButtons already gives yellow the plain "use" look unconditionally. Here
                    // it is overdrawn with the checked look.
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mYellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mYellowTapeButton.setText(text);
                    mYellowTapeButton.setTextColor(getResources().getColor(R.color.white));


                    GarroNoApp.PlayerSkinId = 8;
                    GarroNoApp.CheckedSkinId = 8;

                    editor.putInt("PlayerSkinId", 8);
                    editor.putInt("CheckedSkinId", 8);
                    editor.commit();

                    break;
                }
            // This package covers the red, silver, blue and pink tapes. It is offered only while
            // IsBuyAllSkins is false; once set, a tap shows an alert and starts no purchase.
            case R.id.buy_all_skins_button_2:
                if(!GarroNoApp.IsBuyAllSkins) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "buyallskins", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                else
                {
                    if (GarroNoApp.IsBuyRedTape && GarroNoApp.IsBuySilverTape && GarroNoApp.IsBuyBlueTape && GarroNoApp.IsBuyPinkTape) {
                        alert("You already buy deluxe package #2!");
                    }
                    else
                    {
                        alert("You already buy deluxe package #2!");
                    }
                }
                // Runs right after the purchase flow is launched, before any result arrives. It
                // only redraws the current selection's checked look and does not reflect the
                // purchase.
                setCheckedButtons();
                break;
            case R.id.indiepink_tape_button:
                // Indiepink follows the same buy-or-use pattern, with SKU "indiepinktape".
                if (!GarroNoApp.IsBuyIndiepinkTape && !GarroNoApp.IsStarBuyIndiepinkTape) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "indiepinktape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                if (GarroNoApp.IsBuyIndiepinkTape || GarroNoApp.IsStarBuyIndiepinkTape) {
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mIndiepinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mIndiepinkTapeButton.setText(text);
                    mIndiepinkTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // Indiepink tape is player skin 0 and checked index 0.
                    GarroNoApp.PlayerSkinId = 0;
                    GarroNoApp.CheckedSkinId = 0;

                    editor.putInt("PlayerSkinId", 0);
                    editor.putInt("CheckedSkinId", 0);
                    editor.commit();


                }
                break;
            case R.id.lightyellow_tape_button:
                // Light yellow follows the same pattern, with SKU "lightyellowtape".
                if (!GarroNoApp.IsBuyLightyellowTape && !GarroNoApp.IsStarBuyLightyellowTape) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "lightyellowtape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                if (GarroNoApp.IsBuyLightyellowTape || GarroNoApp.IsStarBuyLightyellowTape) {
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mLightyellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mLightyellowTapeButton.setText(text);
                    mLightyellowTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // Light yellow tape is player skin 1 and checked index 1.
                    GarroNoApp.PlayerSkinId = 1;
                    GarroNoApp.CheckedSkinId = 1;


                    editor.putInt("PlayerSkinId", 1);
                    editor.putInt("CheckedSkinId", 1);
                    editor.commit();

                }
                break;
            case R.id.mint_tape_button:
                // Mint follows the same pattern, with SKU "minttape".
                if (!GarroNoApp.IsBuyMintTape && !GarroNoApp.IsStarBuyMintTape) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "minttape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                if (GarroNoApp.IsBuyMintTape || GarroNoApp.IsStarBuyMintTape) {
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mMintTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mMintTapeButton.setText(text);
                    mMintTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // Mint tape is player skin 2 and checked index 2.
                    GarroNoApp.PlayerSkinId = 2;
                    GarroNoApp.CheckedSkinId = 2;

                    editor.putInt("PlayerSkinId", 2);
                    editor.putInt("CheckedSkinId", 2);
                    editor.commit();

                }
                break;
            case R.id.purple_tape_button:
                // Purple follows the same pattern, with SKU "purpletape".
                if (!GarroNoApp.IsBuyPurpleTape && !GarroNoApp.IsStarBuyPurpleTape) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "purpletape", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                if (GarroNoApp.IsBuyPurpleTape || GarroNoApp.IsStarBuyPurpleTape) {
                    setButtons();
                    Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

                    mPurpleTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mPurpleTapeButton.setText(text);
                    mPurpleTapeButton.setTextColor(getResources().getColor(R.color.white));

                    // Purple tape is player skin 3 and checked index 3.
                    GarroNoApp.PlayerSkinId = 3;
                    GarroNoApp.CheckedSkinId = 3;

                    editor.putInt("PlayerSkinId", 3);
                    editor.putInt("CheckedSkinId", 3);
                    editor.commit();


                }
                break;
            // This package covers the indiepink, lightyellow, mint and purple tapes and is gated
            // by IsBuyAllSkins2. It mirrors the package #2 case above.
            case R.id.buy_all_skins_button_1:
                if(!GarroNoApp.IsBuyAllSkins2) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(this, "buyallskins2", 10001, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                else
                {
                    if (GarroNoApp.IsBuyIndiepinkTape && GarroNoApp.IsBuyLightyellowTape && GarroNoApp.IsBuyMintTape && GarroNoApp.IsBuyPurpleTape) {
                        alert("You already buy deluxe package #1!");
                    }
                    else
                    {
                        alert("You already buy deluxe package #1!");
                    }
                }
                setCheckedButtons();
                break;
            // Switches to the tape store with a left slide. finish() takes this screen off the
            // back stack, so pressing back in the tape store does not return here.
            case R.id.tapes_tap_button:
                Intent intent = new Intent(SkinStoreActivity.this, TapeStoreActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();
                break;
            // Star unlock for indiepink. It is ignored when the skin is already owned by either
            // purchase or stars, which keeps stars from being spent twice on the same skin.
            case R.id.five_star_indiepink_tape:
                if(!GarroNoApp.IsBuyIndiepinkTape && !GarroNoApp.IsStarBuyIndiepinkTape) // 구매 한번도 안했으면
                {
                    // Needs at least five stars. With a count of 5 the unlock proceeds; with 4 the
                    // user sees "Not enough stars!" and nothing is deducted.
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        // Sets the in-memory flag first, then records the unlock under
                        // buy_indiepink_tape and resets the count to 0. Because it resets rather
                        // than subtracts, spending always leaves zero stars.
                        GarroNoApp.IsStarBuyIndiepinkTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_indiepink_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화

                        // Redraws the buttons so the newly unlocked skin shows "use". The unlock
                        // does not select the skin; that still takes a tap on its button.
                        setButtons();
                        setCheckedButtons();
                        // Called after each star unlock and after each successful billing
                        // purchase.
                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }

                // Runs on every path through this case, including refusal or an already-owned
                // skin, so the stars always match the stored count, such as 0 after a spend.
                refreshStarImageStatus();
                break;
            case R.id.five_star_lightyellow_tape:
                // Light yellow star unlock. Same checks and steps as indiepink, recorded under
                // buy_lightyellow_tape.
                if(!GarroNoApp.IsBuyLightyellowTape && !GarroNoApp.IsStarBuyLightyellowTape)
                {
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        GarroNoApp.IsStarBuyLightyellowTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_lightyellow_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화

                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }

                refreshStarImageStatus();
                break;
            case R.id.five_star_mint_tape:
                // Mint star unlock, recorded under buy_mint_tape.
                if(!GarroNoApp.IsBuyMintTape && !GarroNoApp.IsStarBuyMintTape)
                {
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        GarroNoApp.IsStarBuyMintTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_mint_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화
                        setButtons();
                        setCheckedButtons();

                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;
            case R.id.five_star_purple_tape:
                // Purple star unlock, recorded under buy_purple_tape.
                if(!GarroNoApp.IsBuyPurpleTape && !GarroNoApp.IsStarBuyPurpleTape)
                {
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        GarroNoApp.IsStarBuyPurpleTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_purple_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화
                        setButtons();
                        setCheckedButtons();

                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;
            case R.id.five_star_red_tape:
                // Red star unlock, recorded under buy_red_tape.
                if(!GarroNoApp.IsBuyRedTape && !GarroNoApp.IsStarBuyRedTape)
                {
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        GarroNoApp.IsStarBuyRedTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_red_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화
                        setButtons();
                        setCheckedButtons();


                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;
            case R.id.five_star_silver_tape:
                // Silver star unlock, recorded under buy_silver_tape.
                if(!GarroNoApp.IsBuySilverTape && !GarroNoApp.IsStarBuySilverTape)
                {
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        GarroNoApp.IsStarBuySilverTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_silver_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화

                        setButtons();
                        setCheckedButtons();


                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;
            case R.id.five_star_blue_tape:
                // Blue star unlock, recorded under buy_blue_tape.
                if(!GarroNoApp.IsBuyBlueTape && !GarroNoApp.IsStarBuyBlueTape)
                {
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        GarroNoApp.IsStarBuyBlueTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_blue_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화
                        setButtons();
                        setCheckedButtons();

                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;
            case R.id.five_star_pink_tape:
                // Pink star unlock, recorded under buy_pink_tape.
                if(!GarroNoApp.IsBuyPinkTape && !GarroNoApp.IsStarBuyPinkTape)
                {
                    if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5)
                    {
                        GarroNoApp.IsStarBuyPinkTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_pink_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);    //개수 초기화

                        setButtons();
                        setCheckedButtons();

                        GarroNoApp.setActiveNativeAdStatus();
                    }
                    else
                    {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;
            // Shows the rewarded video only if one has loaded. Stars are added later in
            // onRewarded, not here.
            case R.id.reward_video_button:
                showRewardAd();
                break;
        }
    }



    ///////////////////////////////////////////인앱 관련/////////////////////////////

    static final String TAG = "GarroNo";



    /**
     * Routes results from the billing purchase screen to mHelper. Only results the helper does not
     * claim reach the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When the helper is gone, the method returns without calling super, so this result is
        // dropped entirely.
        if (GarroNoApp.mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!GarroNoApp.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * Passed as the developer payload with every purchase flow. The finished purchase is then
     * checked against it by GarroNoApp.verifyDeveloperPayload.
     */
    String payload = "";

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs once per finished purchase flow. It stops on a disposed helper, a failed result or
        // a failed payload check; otherwise it sets the ownership flags for the bought SKU and
        // redraws the buttons. Each SKU test is a separate if, but a purchase has one SKU, so at
        // most one block runs.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (GarroNoApp.mHelper == null) return;

            // A cancelled or failed purchase ends here with an error dialog. No flag changes and
            // no redraw happen.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            // A purchase that fails the payload check is treated as an error even though billing
            // reported success, and no ownership is granted.
            if (!GarroNoApp.verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            // A single-skin purchase sets only the IsBuy flag. The IsStarBuy flag stays as it was,
            // and either flag alone makes setButtons show "use".
            if (purchase.getSku().equals("redtape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuyRedTape = true;

                setButtons();
            }

            if (purchase.getSku().equals("silvertape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuySilverTape = true;

                setButtons();
            }


            if (purchase.getSku().equals("bluetape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuyBlueTape = true;
                setButtons();
            }

            if (purchase.getSku().equals("pinktape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuyPinkTape = true;
                setButtons();
            }

            // SKU "buyallskins" is package #2. Besides its own flag it marks the red, silver, blue
            // and pink tapes owned, so all four show "use" after the redraw.
            if (purchase.getSku().equals("buyallskins")) {
                alert("Thank you for buying delux package #2!");

                GarroNoApp.IsBuyAllSkins = true;
                GarroNoApp.IsBuyRedTape = true;
                GarroNoApp.IsBuySilverTape = true;
                GarroNoApp.IsBuyBlueTape = true;
                GarroNoApp.IsBuyPinkTape = true;
                setButtons();
            }

            if (purchase.getSku().equals("indiepinktape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuyIndiepinkTape = true;
                setButtons();
            }

            if (purchase.getSku().equals("lightyellowtape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuyLightyellowTape = true;

                setButtons();
            }

            if (purchase.getSku().equals("minttape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuyMintTape = true;

                setButtons();
            }

            if (purchase.getSku().equals("purpletape")) {
                alert("Thank you for buying new skin!");

                GarroNoApp.IsBuyPurpleTape = true;

                setButtons();
            }

            // SKU "buyallskins2" is package #1 and unlocks indiepink, lightyellow, mint and
            // purple.
            if (purchase.getSku().equals("buyallskins2")) {
                alert("Thank you for buying delux package #1!");

                GarroNoApp.IsBuyAllSkins2 = true;
                GarroNoApp.IsBuyIndiepinkTape = true;
                GarroNoApp.IsBuyLightyellowTape = true;
                GarroNoApp.IsBuyMintTape = true;
                GarroNoApp.IsBuyPurpleTape = true;

                setButtons();
            }

            // Reached for any successful, verified purchase, even one whose SKU matched none of
            // the blocks above.
            GarroNoApp.setActiveNativeAdStatus();
        }
    };

    /**
     * Resets each buy button's label to its price and buy text, then replaces the label with "use"
     * and the unchecked background for each skin owned by purchase or stars. Backgrounds of
     * unowned buttons are not set here. Callers that want a checked button must draw it
     * afterwards, as onClick and setView do.
     */
    void setButtons()
    {
        // The single skins use the dollar_099 string and the two packages use dollar_199. Each
        // label is the price, a line break, then the bold action word.
        mIndiepinkTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mLightyellowTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mMintTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mPurpleTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mRedTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mSilverTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mBlueTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mPinkTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099)+ "<br />" + "<b>" + getResources().getString(R.string.buy) + "</b>"));

        mBuyAllSkinsButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_199)+ "<br />" + "<b>" + getResources().getString(R.string.buy_package_2) + "</b>"));

        mBuyAllSkins2Button.setText(Html.fromHtml(getResources().getString(R.string.dollar_199)+ "<br />" + "<b>" + getResources().getString(R.string.buy_package_1) + "</b>"));

        // The same bold "use" text is shared by every owned button below.
        Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

        // Either ownership route counts. For example, with IsBuyRedTape false and IsStarBuyRedTape
        // true, red still shows "use".
        if (GarroNoApp.IsBuyRedTape || GarroNoApp.IsStarBuyRedTape) {
            mRedTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mRedTapeButton.setText(text);
            mRedTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        if (GarroNoApp.IsBuySilverTape || GarroNoApp.IsStarBuySilverTape) {
            mSilverTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mSilverTapeButton.setText(text);
            mSilverTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        if (GarroNoApp.IsBuyBlueTape || GarroNoApp.IsStarBuyBlueTape) {
            mBlueTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mBlueTapeButton.setText(text);
            mBlueTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        if (GarroNoApp.IsBuyPinkTape || GarroNoApp.IsStarBuyPinkTape) {
            mPinkTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mPinkTapeButton.setText(text);
            mPinkTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        if (GarroNoApp.IsBuyIndiepinkTape || GarroNoApp.IsStarBuyIndiepinkTape) {
            mIndiepinkTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mIndiepinkTapeButton.setText(text);
            mIndiepinkTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        if (GarroNoApp.IsBuyLightyellowTape || GarroNoApp.IsStarBuyLightyellowTape) {
            mLightyellowTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mLightyellowTapeButton.setText(text);
            mLightyellowTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        if (GarroNoApp.IsBuyMintTape || GarroNoApp.IsStarBuyMintTape) {
            mMintTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mMintTapeButton.setText(text);
            mMintTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        if (GarroNoApp.IsBuyPurpleTape || GarroNoApp.IsStarBuyPurpleTape) {
            mPurpleTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mPurpleTapeButton.setText(text);
            mPurpleTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        // the yellow tape is always available
        mYellowTapeButton.setBackgroundResource(R.drawable.use_button_blank);
        mYellowTapeButton.setText(text);
        mYellowTapeButton.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * Draws the checked look on the one button whose index equals GarroNoApp.CheckedSkinId. The
     * indices run 0 to 3 for indiepink, lightyellow, mint and purple, 4 to 7 for red, silver, blue
     * and pink, and 8 for yellow. Any other value checks nothing. It does not clear other buttons;
     * callers run setButtons first for that.
     */
    void setCheckedButtons()
    {
        Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

        // The checks form an else-if chain on one value, so at most one button is drawn as
        // checked.
        if (GarroNoApp.CheckedSkinId == 0) {
            mIndiepinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mIndiepinkTapeButton.setText(text);
            mIndiepinkTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 1) {
            mLightyellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mLightyellowTapeButton.setText(text);
            mLightyellowTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 2) {
            mMintTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mMintTapeButton.setText(text);
            mMintTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 3) {
            mPurpleTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mPurpleTapeButton.setText(text);
            mPurpleTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 4) {
            mRedTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mRedTapeButton.setText(text);
            mRedTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 5) {
            mSilverTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mSilverTapeButton.setText(text);
            mSilverTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 6) {
            mBlueTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mBlueTapeButton.setText(text);
            mBlueTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 7) {
            mPinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mPinkTapeButton.setText(text);
            mPinkTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
        else if (GarroNoApp.CheckedSkinId == 8) {
            mYellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mYellowTapeButton.setText(text);
            mYellowTapeButton.setTextColor(getResources().getColor(R.color.white));

        }
    }

    /**
     * Logs the message at error level under TAG and shows it in a dialog with an "Error: " prefix.
     */
    void complain(String message) {
        Log.e(TAG, "**** GarroNo Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Shows a plain message dialog. The neutral OK button has no listener, so tapping it only
     * dismisses the dialog. Each call logs the message at debug level first.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // Needs a live activity context. A purchase result that arrives after the activity is gone
        // would try to show a dialog on it.
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Opened in setView. The onClick handlers store two keys in it, PlayerSkinId and
     * CheckedSkinId, and always write the same number to both.
     */
    public SharedPreferences SkinPref;
    public SharedPreferences.Editor editor;

    /**
     * Tells BaseActivity not to show a native ad on this screen.
     */
    @Override
    protected boolean setNativeAd() {
        return false;
    }

    /**
     * Tells BaseActivity not to show a banner ad on this screen.
     */
    @Override
    protected boolean setBannerAd() {
        return false;
    }



    //////////////////////////// 동영상 광고
    private void initializeRewardAd()
    {
        // Initializes the Mobile Ads SDK with the app id before the rewarded instance is fetched.
        // It runs again whenever an ad closes, because this whole method runs again.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The rewarded instance is tied to this activity, and its listener is replaced on every
        // call below.
        mRewardAd = MobileAds.getRewardedVideoAdInstance(this);
        // Of these callbacks, only onRewardedVideoAdClosed and onRewarded do any work. Load
        // failures are ignored, so when a load fails the reward button does nothing until the next
        // initializeRewardAd.
        mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            // Once an ad closes, this reruns the whole setup, which loads a fresh ad for the next
            // tap on the reward button.
            @Override
            public void onRewardedVideoAdClosed() {
                initializeRewardAd();
            }

            // Grants one star per completed reward, capped at five. A count of 3 becomes 4, 4
            // becomes 5, and 5 stays 5, so extra videos at the cap earn nothing.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) < 5)
                {
                    // Reads the count again instead of reusing the earlier read, then stores it
                    // plus one.
                    GarroNoApp.mDataBase.updateStarCount(Integer.valueOf(GarroNoApp.mDataBase.getStarCount())+1);    //1 추가
                }

                // Redraws even when the count was already at the cap, so the images always follow
                // the database.
                refreshStarImageStatus();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }
        });

        // Starts loading the rewarded video under the given ad unit. Until it finishes, isLoaded
        // is false and showRewardAd does nothing.
        mRewardAd.loadAd("ca-app-pub-0000000000000000/0000000000",new AdRequest.Builder().build());
    }

    /**
     * Tapping before a video has loaded is silently ignored. No dialog and no retry follow.
     */
    private void showRewardAd()
    {
        if(mRewardAd.isLoaded())
        {
            mRewardAd.show();
        }
    }



    /**
     * Reads the star count from the database into mStarCount and fills that many star images from
     * the left, leaving the rest disabled. For example, a count of 3 gives enabled, enabled,
     * enabled, disabled, disabled.
     */
    private void refreshStarImageStatus()
    {


        mStarCount = Integer.valueOf(GarroNoApp.mDataBase.getStarCount());

        // Only counts 0 to 5 have cases. Any other count reaches default and leaves the five
        // images exactly as they were.
        switch (mStarCount)
        {
            case 0:
                // From Lollipop on, drawables come through ContextCompat; earlier versions use
                // Resources.getDrawable. Both branches set the same images.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    mStarImageView1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                }
                else
                {
                    mStarImageView1.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView2.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView3.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView4.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    mStarImageView1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                }
                else
                {
                    mStarImageView1.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView3.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView4.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    mStarImageView1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                }
                else
                {
                    mStarImageView1.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView4.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    mStarImageView1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                }
                else
                {
                    mStarImageView1.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView4.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                    mStarImageView5.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                }
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    mStarImageView1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_disable));
                }
                else
                {
                    mStarImageView1.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView4.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView5.setImageDrawable(getResources().getDrawable(R.drawable.star_disable));
                }
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    mStarImageView1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                    mStarImageView5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_enable));
                }
                else
                {
                    mStarImageView1.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView2.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView3.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView4.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                    mStarImageView5.setImageDrawable(getResources().getDrawable(R.drawable.star_enable));
                }

                break;
            default:
                break;

        }
    }

    /**
     * Shows each five-star unlock image only while its skin has not been bought with money, and
     * hides it once the IsBuy flag is set. The IsStarBuy flags are not consulted here.
     */
    private void refreshFiveStarStatus()
    {
        //스킨구매 기록없으면 별5개짜리 나타나게
        if(!GarroNoApp.IsBuyRedTape)
        {
            mFiveStarRedTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarRedTape.setVisibility(View.GONE);

        }

        if(!GarroNoApp.IsBuySilverTape)
        {
            mFiveStarSilverTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarSilverTape.setVisibility(View.GONE);

        }

        if(!GarroNoApp.IsBuyBlueTape)
        {
            mFiveStarBlueTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarBlueTape.setVisibility(View.GONE);

        }

        if(!GarroNoApp.IsBuyPinkTape)
        {
            mFiveStarPinkTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarPinkTape.setVisibility(View.GONE);

        }

        if(!GarroNoApp.IsBuyIndiepinkTape)
        {
            mFiveStarIndiePinkTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarIndiePinkTape.setVisibility(View.GONE);

        }

        if(!GarroNoApp.IsBuyLightyellowTape)
        {
            mFiveStarLightYellowTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarLightYellowTape.setVisibility(View.GONE);

        }

        if(!GarroNoApp.IsBuyMintTape)
        {
            mFiveStarMintTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarMintTape.setVisibility(View.GONE);

        }
        if(!GarroNoApp.IsBuyPurpleTape)
        {
            mFiveStarPurpleTape.setVisibility(View.VISIBLE);
        }
        else
        {
            mFiveStarPurpleTape.setVisibility(View.GONE);

        }
    }
}
