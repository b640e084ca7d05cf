/*
 * Runs the skin shop screen. It binds the skin, package and five-star views, labels each skin
 * button as a buy button or a use button from the ownership flags on GarroNoApp, and sends every
 * click through one switch in onClick. A click on an owned skin selects it by writing PlayerSkinId
 * and CheckedSkinId. A click on an unowned skin starts a Play billing flow whose outcome arrives
 * later in mPurchaseFinishedListener, which sets the flags and relabels the buttons. A five-star
 * click spends the stars kept in GarroNoApp.mDataBase to unlock a skin, and labels are always
 * rebuilt with setButtons before setCheckedButtons adds the highlight.
 */
package com.garrono.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.application.inappbilling.IabHelper;
import com.garrono.application.inappbilling.IabResult;
import com.garrono.application.inappbilling.Purchase;

/**
 * Skin shop screen. Each tape skin can be bought through Play billing, unlocked with 5 stars, or
 * received with one of two packages. Once a skin is owned, its button selects it as the player's
 * skin. Ownership and selection live in static fields on GarroNoApp, so every screen sees the
 * same state.
 */
public class FragmentInAppSkin extends Fragment implements View.OnClickListener {
    /**
     * Log tag for the messages written by complain and alert.
     */
    public static final String TAG_MY_NAME = "FragmentInAppSkin";

    /**
     * Skin buttons. Each shows either a price and buy label or a use label, as chosen by
     * setButtons from the ownership flags.
     */
    private Button mRedTapeButton;
    private Button mSilverTapeButton;
    private Button mBlueTapeButton;
    private Button mPinkTapeButton;
    private Button mYellowTapeButton;
    /**
     * Bound to buy_all_skins_button_2. It launches the buyallskins product, which the labels and
     * dialogs call package #2 and which grants red, silver, blue and pink.
     */
    private Button mBuyAllSkinsButton;
    /**
     * Five-star icons, one for each of the eight purchasable skins. Clicking one spends stars to
     * unlock that skin. Yellow has no icon because it needs no unlock.
     */
    private ImageView mFiveStarRedTape;
    private ImageView mFiveStarSilverTape;
    private ImageView mFiveStarBlueTape;
    private ImageView mFiveStarPinkTape;
    private ImageView mFiveStarIndiePinkTape;
    private ImageView mFiveStarLightYellowTape;
    private ImageView mFiveStarMintTape;
    private ImageView mFiveStarPurpleTape;
    private Button mIndiepinkTapeButton;
    private Button mLightyellowTapeButton;
    private Button mMintTapeButton;
    private Button mPurpleTapeButton;
    /**
     * Bound to buy_all_skins_button_1. It launches buyallskins2, which the labels and dialogs call
     * package #1 and which grants indiepink, lightyellow, mint and purple.
     */
    private Button mBuyAllSkins2Button;

    /**
     * Star count cached by refreshStarImageStatus. The five-star cases in onClick read the
     * database directly rather than this field.
     */
    private int mStarCount;

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates the
     * fragment.
     */
    public FragmentInAppSkin() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container (false), because the fragment manager
        // attaches the returned view itself.
        return inflater.inflate(R.layout.layout_fragment_iab_skin, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // getView() returns the view built by onCreateView, so it is set by this point. Every id
        // below must exist in layout_fragment_iab_skin; otherwise findViewById returns null and
        // the setOnClickListener calls that follow throw.
        mRedTapeButton = (Button) getView().findViewById(R.id.red_tape_button);
        mSilverTapeButton = (Button) getView().findViewById(R.id.silver_tape_button);
        mBlueTapeButton = (Button) getView().findViewById(R.id.blue_tape_button);
        mPinkTapeButton = (Button) getView().findViewById(R.id.pink_tape_button);
        mYellowTapeButton = (Button) getView().findViewById(R.id.yellow_tape_button);
        // The numbering crosses here: this field takes button 2 and mBuyAllSkins2Button takes
        // button 1. onClick switches on the view id, not the field, so the id decides which
        // product a press sells.
        mBuyAllSkinsButton = (Button) getView().findViewById(R.id.buy_all_skins_button_2);
        mIndiepinkTapeButton = (Button) getView().findViewById(R.id.indiepink_tape_button);
        mLightyellowTapeButton = (Button) getView().findViewById(R.id.lightyellow_tape_button);
        mMintTapeButton = (Button) getView().findViewById(R.id.mint_tape_button);
        mPurpleTapeButton = (Button) getView().findViewById(R.id.purple_tape_button);
        mBuyAllSkins2Button = (Button) getView().findViewById(R.id.buy_all_skins_button_1);

        mFiveStarIndiePinkTape = (ImageView) getView().findViewById(R.id.five_star_indiepink_tape);
        mFiveStarLightYellowTape = (ImageView) getView().findViewById(R.id.five_star_lightyellow_tape);
        mFiveStarMintTape = (ImageView) getView().findViewById(R.id.five_star_mint_tape);
        mFiveStarPurpleTape = (ImageView) getView().findViewById(R.id.five_star_purple_tape);
        mFiveStarRedTape = (ImageView) getView().findViewById(R.id.five_star_red_tape);
        mFiveStarSilverTape = (ImageView) getView().findViewById(R.id.five_star_silver_tape);
        mFiveStarBlueTape = (ImageView) getView().findViewById(R.id.five_star_blue_tape);
        mFiveStarPinkTape = (ImageView) getView().findViewById(R.id.five_star_pink_tape);

        // Every icon and button shares this fragment as its click listener, and onClick tells them
        // apart by view id.
        mFiveStarIndiePinkTape.setOnClickListener(this);
        mFiveStarLightYellowTape.setOnClickListener(this);
        mFiveStarMintTape.setOnClickListener(this);
        mFiveStarPurpleTape.setOnClickListener(this);
        mFiveStarRedTape.setOnClickListener(this);
        mFiveStarSilverTape.setOnClickListener(this);
        mFiveStarBlueTape.setOnClickListener(this);
        mFiveStarPinkTape.setOnClickListener(this);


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

        // The order matters. setButtons rewrites every label and drops the checked background on
        // owned buttons, then setCheckedButtons marks the stored selection; in the reverse order
        // the highlight would be erased.
        setButtons();
        setCheckedButtons();
        // Caches the current star count in mStarCount before the screen is used.
        refreshStarImageStatus();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dispatches every click by view id. Skin buttons select the skin when it is owned through
     * billing or stars, and otherwise start a billing flow. Package buttons start their flow or
     * report that the package is owned. Star icons try a star unlock. The selection ids, as player
     * id and checked id, are yellow 0 and 8, silver 1 and 5, blue 2 and 6, red 3 and 4, pink 4 and
     * 7, indiepink 5 and 0, lightyellow 6 and 1, mint 7 and 2, and purple 8 and 3.
     */
    @Override
    public void onClick(View v) {
        Spanned use_text;
        switch (v.getId()) {
            // Yellow has no ownership check and no purchase path, so a click always selects it.
            case R.id.yellow_tape_button:
                // setButtons first clears any earlier highlight, so only the button set just below
                // shows the checked background afterwards.
                setButtons();
                use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                mYellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                mYellowTapeButton.setText(use_text);
                mYellowTapeButton.setTextColor(getResources().getColor(R.color.white));
                // Each selection writes the static fields directly and also calls the matching
                // setters. CheckedSkinId 8 is the value setCheckedButtons maps back to yellow.
                GarroNoApp.PlayerSkinId = 0;
                GarroNoApp.CheckedSkinId = 8;
                GarroNoApp.setPlayerSkinId(0);
                GarroNoApp.setCheckedSkinId(8);
                break;
            case R.id.red_tape_button:
                // A skin counts as owned if either flag is true: IsBuy from billing or IsStarBuy
                // from a star unlock. Either one makes this click a selection rather than a
                // purchase.
                if (GarroNoApp.IsBuyRedTape == true || GarroNoApp.IsStarBuyRedTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mRedTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mRedTapeButton.setText(use_text);
                    mRedTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 3;
                    GarroNoApp.CheckedSkinId = 4;
                    GarroNoApp.setPlayerSkinId(3);
                    GarroNoApp.setCheckedSkinId(4);
                } else {
                    try {
                        // Starts the billing flow for product redtape. The call returns before the
                        // user finishes, and the result, success or failure, is delivered to
                        // mPurchaseFinishedListener. Every launch in this class uses request code
                        // 10001 and the payload field.
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "redtape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // Reached when the helper is already running another asynchronous
                        // operation. The user sees an error dialog, and no flag changes.
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }

                break;
            case R.id.silver_tape_button:
                // Same pattern as red: select when owned, else buy product silvertape. Silver is
                // player id 1 and checked id 5.
                if (GarroNoApp.IsBuySilverTape == true || GarroNoApp.IsStarBuySilverTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mSilverTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mSilverTapeButton.setText(use_text);
                    mSilverTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 1;
                    GarroNoApp.CheckedSkinId = 5;
                    GarroNoApp.setPlayerSkinId(1);
                    GarroNoApp.setCheckedSkinId(5);
                } else {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "silvertape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                break;
            case R.id.blue_tape_button:
                // Same pattern for blue: select when owned, else buy product bluetape. Blue is
                // player id 2 and checked id 6.
                if (GarroNoApp.IsBuyBlueTape == true || GarroNoApp.IsStarBuyBlueTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mBlueTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mBlueTapeButton.setText(use_text);
                    mBlueTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 2;
                    GarroNoApp.CheckedSkinId = 6;
                    GarroNoApp.setPlayerSkinId(2);
                    GarroNoApp.setCheckedSkinId(6);
                } else {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "bluetape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                break;
            case R.id.pink_tape_button:
                // Same pattern for pink: select when owned, else buy product pinktape. Pink is
                // player id 4 and checked id 7.
                if (GarroNoApp.IsBuyPinkTape == true || GarroNoApp.IsStarBuyPinkTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mPinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mPinkTapeButton.setText(use_text);
                    mPinkTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 4;
                    GarroNoApp.CheckedSkinId = 7;
                    GarroNoApp.setPlayerSkinId(4);
                    GarroNoApp.setCheckedSkinId(7);
                } else {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "pinktape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }

                break;

            // Package #2 button. While IsBuyAllSkins is false it starts the buyallskins flow; once
            // the flag is true it only shows an already-bought dialog.
            case R.id.buy_all_skins_button_2:
                if (GarroNoApp.IsBuyAllSkins == false) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "buyallskins", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                } else {
                    if (GarroNoApp.IsBuyRedTape == true &&
                            GarroNoApp.IsBuySilverTape == true &&
                            GarroNoApp.IsBuyBlueTape == true &&
                            GarroNoApp.IsBuyPinkTape == true) {
                        alert("You already buy deluxe package #2!");
                    } else {
                        alert("You already buy deluxe package #2!");
                    }
                }
                // Re-applies the current highlight. It adds no labels, so the buttons of a package
                // bought through this flow are relabelled later by the listener.
                setCheckedButtons();
                break;

            // Same owned-or-buy pattern. Indiepink is checked id 0 but player id 5, which shows
            // that the two id orders differ.
            case R.id.indiepink_tape_button:
                if (GarroNoApp.IsBuyIndiepinkTape == true || GarroNoApp.IsStarBuyIndiepinkTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mIndiepinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mIndiepinkTapeButton.setText(use_text);
                    mIndiepinkTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 5;
                    GarroNoApp.CheckedSkinId = 0;
                    GarroNoApp.setPlayerSkinId(5);
                    GarroNoApp.setCheckedSkinId(0);
                } else {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "indiepinktape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }

                break;
            // Same pattern for lightyellow: select when owned, else buy product lightyellowtape.
            // Lightyellow is player id 6 and checked id 1.
            case R.id.lightyellow_tape_button:
                if (GarroNoApp.IsBuyLightyellowTape == true || GarroNoApp.IsStarBuyLightyellowTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mLightyellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mLightyellowTapeButton.setText(use_text);
                    mLightyellowTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 6;
                    GarroNoApp.CheckedSkinId = 1;
                    GarroNoApp.setPlayerSkinId(6);
                    GarroNoApp.setCheckedSkinId(1);
                } else {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "lightyellowtape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                break;
            // Same pattern for mint: select when owned, else buy product minttape. Mint is player
            // id 7 and checked id 2.
            case R.id.mint_tape_button:
                if (GarroNoApp.IsBuyMintTape == true || GarroNoApp.IsStarBuyMintTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mMintTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mMintTapeButton.setText(use_text);
                    mMintTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 7;
                    GarroNoApp.CheckedSkinId = 2;
                    GarroNoApp.setPlayerSkinId(7);
                    GarroNoApp.setCheckedSkinId(2);
                } else {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "minttape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }
                break;
            // Same pattern for purple: select when owned, else buy product purpletape. Purple is
            // player id 8 and checked id 3.
            case R.id.purple_tape_button:
                if (GarroNoApp.IsBuyPurpleTape == true || GarroNoApp.IsStarBuyPurpleTape == true) {
                    setButtons();
                    use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
                    mPurpleTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
                    mPurpleTapeButton.setText(use_text);
                    mPurpleTapeButton.setTextColor(getResources().getColor(R.color.white));
                    GarroNoApp.PlayerSkinId = 8;
                    GarroNoApp.CheckedSkinId = 3;
                    GarroNoApp.setPlayerSkinId(8);
                    GarroNoApp.setCheckedSkinId(3);
                } else {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "purpletape", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                }

                break;

            // Package #1 button. While IsBuyAllSkins2 is false it starts the buyallskins2 flow;
            // once the flag is true it only shows an already-bought dialog.
            case R.id.buy_all_skins_button_1:
                if (GarroNoApp.IsBuyAllSkins2 == false) {
                    try {
                        GarroNoApp.mHelper.launchPurchaseFlow(getActivity(), "buyallskins2", 10001,
                                mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                } else {
                    if (GarroNoApp.IsBuyIndiepinkTape == true &&
                            GarroNoApp.IsBuyLightyellowTape == true &&
                            GarroNoApp.IsBuyMintTape == true &&
                            GarroNoApp.IsBuyPurpleTape == true) {
                        alert("You already buy deluxe package #1!");
                    } else {
                        alert("You already buy deluxe package #1!");
                    }
                }
                setCheckedButtons();
                break;

            // Star unlock. Nothing happens when the skin is already owned by either flag, apart
            // from the star refresh below.
            case R.id.five_star_indiepink_tape:
                if (GarroNoApp.IsBuyIndiepinkTape == false && GarroNoApp.IsStarBuyIndiepinkTape == false) {
                    // Needs at least 5 stars. With 7 stars the skin is unlocked and the count then
                    // goes to 0, so all 7 are spent. With 4 stars only the not-enough dialog
                    // appears.
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        // The static flag makes the skin owned for this session, and the
                        // buy_indiepink_tape history row set to Y records the unlock in the
                        // database.
                        GarroNoApp.IsStarBuyIndiepinkTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_indiepink_tape", "Y");
                        // The count is set to 0 rather than reduced by 5.
                        GarroNoApp.mDataBase.updateStarCount(0);
                        // Relabels so the unlocked skin shows a use button, then restores the
                        // highlight that setButtons removed from owned buttons.
                        setButtons();
                        setCheckedButtons();
                        // Called once ownership has changed; the billing listener makes the same
                        // call after a purchase.
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }
                // Runs whether or not an unlock happened, so mStarCount matches the database after
                // every star click.
                refreshStarImageStatus();
                break;

            // Same star unlock for lightyellow. It needs 5 or more stars, resets the count to 0
            // and records buy_lightyellow_tape.
            case R.id.five_star_lightyellow_tape:
                if (GarroNoApp.IsBuyLightyellowTape == false && GarroNoApp.IsStarBuyLightyellowTape == false) {
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        GarroNoApp.IsStarBuyLightyellowTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_lightyellow_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);
                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;

            // Same star unlock for mint. It needs 5 or more stars, resets the count to 0 and
            // records buy_mint_tape.
            case R.id.five_star_mint_tape:
                if (GarroNoApp.IsBuyMintTape == false && GarroNoApp.IsStarBuyMintTape == false) {
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        GarroNoApp.IsStarBuyMintTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_mint_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);
                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;

            // Same star unlock for purple. It needs 5 or more stars, resets the count to 0 and
            // records buy_purple_tape.
            case R.id.five_star_purple_tape:
                if (GarroNoApp.IsBuyPurpleTape == false && GarroNoApp.IsStarBuyPurpleTape == false) {
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        GarroNoApp.IsStarBuyPurpleTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_purple_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);
                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;

            // Same star unlock for red. It needs 5 or more stars, resets the count to 0 and
            // records buy_red_tape.
            case R.id.five_star_red_tape:
                if (GarroNoApp.IsBuyRedTape == false && GarroNoApp.IsStarBuyRedTape == false) {
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        GarroNoApp.IsStarBuyRedTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_red_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);
                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }

                refreshStarImageStatus();
                break;

            // Same star unlock for silver. It needs 5 or more stars, resets the count to 0 and
            // records buy_silver_tape.
            case R.id.five_star_silver_tape:
                if (GarroNoApp.IsBuySilverTape == false && GarroNoApp.IsStarBuySilverTape == false) {
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        GarroNoApp.IsStarBuySilverTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_silver_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);
                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;

            // Same star unlock for blue. It needs 5 or more stars, resets the count to 0 and
            // records buy_blue_tape.
            case R.id.five_star_blue_tape:
                if (GarroNoApp.IsBuyBlueTape == false && GarroNoApp.IsStarBuyBlueTape == false) {
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        GarroNoApp.IsStarBuyBlueTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_blue_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);
                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;

            // Same star unlock for pink. It needs 5 or more stars, resets the count to 0 and
            // records buy_pink_tape.
            case R.id.five_star_pink_tape:
                if (GarroNoApp.IsBuyPinkTape == false && GarroNoApp.IsStarBuyPinkTape == false) {
                    if (Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) >= 5) {
                        GarroNoApp.IsStarBuyPinkTape = true;
                        GarroNoApp.mDataBase.updateBuyHistory("buy_pink_tape", "Y");
                        GarroNoApp.mDataBase.updateStarCount(0);
                        setButtons();
                        setCheckedButtons();
                        GarroNoApp.setActiveNativeAdStatus();
                    } else {
                        alert("Not enough stars!");
                    }
                }
                refreshStarImageStatus();
                break;
        }
    }


    /**
     * Rebuilds every label from the ownership flags. First the eight skin buttons get the
     * dollar_099 price with a bold buy word, and the two packages get dollar_199. Then every owned
     * skin, plus yellow, switches to the plain use background with white use text. Unowned buttons
     * keep their background and text colour. Owned buttons lose any checked background here, so
     * follow with setCheckedButtons to show the selection.
     */
    void setButtons() {
        mIndiepinkTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        mLightyellowTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        mMintTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        mPurpleTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        mRedTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        mSilverTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        mBlueTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        mPinkTapeButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_099) + "<br /><b>" + getResources().getString(R.string.buy) + "</b>"));
        // mBuyAllSkinsButton carries the buy_package_2 text and mBuyAllSkins2Button carries
        // buy_package_1, matching the products each launches in onClick.
        mBuyAllSkinsButton.setText(Html.fromHtml(getResources().getString(R.string.dollar_199) + "<br /><b>" + getResources().getString(R.string.buy_package_2) + "</b>"));
        mBuyAllSkins2Button.setText(Html.fromHtml(getResources().getString(R.string.dollar_199) + "<br /><b>" + getResources().getString(R.string.buy_package_1) + "</b>"));


        // Built once with no image getter and no tag handler, and shared by every use button
        // below.
        Spanned use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);

        // Either flag turns the button into a use button. Red, for example, becomes usable after a
        // billing purchase or after a star unlock.
        if (GarroNoApp.IsBuyRedTape || GarroNoApp.IsStarBuyRedTape) {
            mRedTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mRedTapeButton.setText(use_text);
            mRedTapeButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (GarroNoApp.IsBuySilverTape || GarroNoApp.IsStarBuySilverTape) {
            mSilverTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mSilverTapeButton.setText(use_text);
            mSilverTapeButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (GarroNoApp.IsBuyBlueTape || GarroNoApp.IsStarBuyBlueTape) {
            mBlueTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mBlueTapeButton.setText(use_text);
            mBlueTapeButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (GarroNoApp.IsBuyPinkTape || GarroNoApp.IsStarBuyPinkTape) {
            mPinkTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mPinkTapeButton.setText(use_text);
            mPinkTapeButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (GarroNoApp.IsBuyIndiepinkTape || GarroNoApp.IsStarBuyIndiepinkTape) {
            mIndiepinkTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mIndiepinkTapeButton.setText(use_text);
            mIndiepinkTapeButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (GarroNoApp.IsBuyLightyellowTape || GarroNoApp.IsStarBuyLightyellowTape) {
            mLightyellowTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mLightyellowTapeButton.setText(use_text);
            mLightyellowTapeButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (GarroNoApp.IsBuyMintTape || GarroNoApp.IsStarBuyMintTape) {
            mMintTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mMintTapeButton.setText(use_text);
            mMintTapeButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (GarroNoApp.IsBuyPurpleTape || GarroNoApp.IsStarBuyPurpleTape) {
            mPurpleTapeButton.setBackgroundResource(R.drawable.use_button_blank);
            mPurpleTapeButton.setText(use_text);
            mPurpleTapeButton.setTextColor(getResources().getColor(R.color.white));

        }

        // Yellow is always a use button, whatever the flags say.
        mYellowTapeButton.setBackgroundResource(R.drawable.use_button_blank);
        mYellowTapeButton.setText(use_text);
        mYellowTapeButton.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * Highlights the selected skin from GarroNoApp.CheckedSkinId, which runs 0 to 8 in this
     * order: indiepink, lightyellow, mint, purple, red, silver, blue, pink, yellow. This order
     * differs from PlayerSkinId; red, for example, is checked id 4 but player id 3. Any value
     * outside 0 to 8 leaves every button unhighlighted. It only adds the checked background, so
     * call setButtons first to clear an earlier highlight.
     */
    void setCheckedButtons() {
        // Each branch also sets the use text and white colour, so the highlighted button reads as
        // a use button even if its label was not set before.
        Spanned use_text = Html.fromHtml("<b>" + getResources().getString(R.string.use) + "</b>", null, null);
        if (GarroNoApp.CheckedSkinId == 0) {
            mIndiepinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mIndiepinkTapeButton.setText(use_text);
            mIndiepinkTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 1) {
            mLightyellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mLightyellowTapeButton.setText(use_text);
            mLightyellowTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 2) {
            mMintTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mMintTapeButton.setText(use_text);
            mMintTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 3) {
            mPurpleTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mPurpleTapeButton.setText(use_text);
            mPurpleTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 4) {
            mRedTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mRedTapeButton.setText(use_text);
            mRedTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 5) {
            mSilverTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mSilverTapeButton.setText(use_text);
            mSilverTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 6) {
            mBlueTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mBlueTapeButton.setText(use_text);
            mBlueTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 7) {
            mPinkTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mPinkTapeButton.setText(use_text);
            mPinkTapeButton.setTextColor(getResources().getColor(R.color.white));
        } else if (GarroNoApp.CheckedSkinId == 8) {
            mYellowTapeButton.setBackgroundResource(R.drawable.use_button_checked_blank);
            mYellowTapeButton.setText(use_text);
            mYellowTapeButton.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Logs at error level with a fixed prefix, then shows the message, prefixed with Error:, in a
     * dialog.
     */
    void complain(String message) {
        Log.e(TAG_MY_NAME, "**** GarroNo Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Shows a dialog with one OK button whose null listener just dismisses it, and logs the
     * message at debug level. The builder uses getActivity(), so the fragment must be attached
     * when this runs.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG_MY_NAME, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Passed as the developer payload to every purchase flow launched from onClick.
     */
    String payload = "";

    /**
     * Receives each billing result. It drops the result if the helper is gone and reports
     * failures, then matches the product id; each match shows a thank-you dialog, sets the owning
     * flags and relabels the buttons. A package sets its own flag and those of its four skins;
     * buyallskins, for example, sets IsBuyAllSkins and the red, silver, blue and pink flags, so
     * all four turn into use buttons.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // With no helper the result is dropped: no dialog appears and no flag changes.
            if (GarroNoApp.mHelper == null) return;

            // A failed result shows its text in an error dialog and leaves every flag unchanged.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            // Ownership flags are set only after GarroNoApp.verifyDeveloperPayload accepts the
            // purchase. A rejected purchase changes nothing.
            if (!GarroNoApp.verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            // These product ids must match the strings passed to launchPurchaseFlow in onClick. An
            // id that matches no branch still reaches the ad status call at the end.
            if (purchase.getSku().equals("redtape")) {
                alert("Thank you for buying new skin!");
                // Only the static flag is set. Unlike the star path, this class writes no
                // buy-history row for a billing purchase.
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

            // Package #2. Its own flag stops the button from offering it again, and the four skin
            // flags make those skins selectable.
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
            // Package #1. It sets its own flag plus the indiepink, lightyellow, mint and purple
            // flags.
            if (purchase.getSku().equals("buyallskins2")) {
                alert("Thank you for buying delux package #1!");
                GarroNoApp.IsBuyAllSkins2 = true;
                GarroNoApp.IsBuyIndiepinkTape = true;
                GarroNoApp.IsBuyLightyellowTape = true;
                GarroNoApp.IsBuyMintTape = true;
                GarroNoApp.IsBuyPurpleTape = true;
                setButtons();
            }

            // Runs for every verified successful purchase, whatever its product id.
            GarroNoApp.setActiveNativeAdStatus();

        }
    };

    /**
     * Reads the star count from the database into mStarCount.
     */
    private void refreshStarImageStatus() {
        mStarCount = Integer.valueOf(GarroNoApp.mDataBase.getStarCount());
    }

    /**
     * Hides a skin's five-star icon once the skin is owned through billing, and shows it
     * otherwise. Only the IsBuy flags are checked, so a skin unlocked with stars keeps its icon
     * visible.
     */
    private void refreshFiveStarStatus() {
        if (GarroNoApp.IsBuyRedTape) {
            mFiveStarRedTape.setVisibility(View.GONE);
        } else {
            mFiveStarRedTape.setVisibility(View.VISIBLE);
        }
        if (GarroNoApp.IsBuySilverTape) {
            mFiveStarSilverTape.setVisibility(View.GONE);
        } else {
            mFiveStarSilverTape.setVisibility(View.VISIBLE);
        }
        if (GarroNoApp.IsBuyBlueTape) {
            mFiveStarBlueTape.setVisibility(View.GONE);
        } else {
            mFiveStarBlueTape.setVisibility(View.VISIBLE);
        }
        if (GarroNoApp.IsBuyPinkTape) {
            mFiveStarPinkTape.setVisibility(View.GONE);
        } else {
            mFiveStarPinkTape.setVisibility(View.VISIBLE);
        }
        if (GarroNoApp.IsBuyIndiepinkTape) {
            mFiveStarIndiePinkTape.setVisibility(View.GONE);
        } else {
            mFiveStarIndiePinkTape.setVisibility(View.VISIBLE);
        }
        if (GarroNoApp.IsBuyLightyellowTape) {
            mFiveStarLightYellowTape.setVisibility(View.GONE);
        } else {
            mFiveStarLightYellowTape.setVisibility(View.VISIBLE);
        }
        if (GarroNoApp.IsBuyMintTape) {
            mFiveStarMintTape.setVisibility(View.GONE);
        } else {
            mFiveStarMintTape.setVisibility(View.VISIBLE);
        }
        if (GarroNoApp.IsBuyPurpleTape) {
            mFiveStarPurpleTape.setVisibility(View.GONE);
        } else {
            mFiveStarPurpleTape.setVisibility(View.VISIBLE);
        }

    }

}
