/*
 * Shows a scrolling shop of nine player skins and eighteen tape skins plus two package buttons,
 * and records purchases in the shared GarroNoApp flags and its database buy history.
 * onActivityCreated builds both rows of buttons, tagging player buttons 0 to 8 and tape buttons 10
 * to 27, then paints each button from the stored flags. onClick checks ownership and the user's
 * point balance and, when a purchase is allowed, hands a code to the registered
 * pressedPurchaseSkinListener rather than buying anything itself. A finished purchase is then
 * reported through purchasePlayerSkin, purchaseTapeSkin or purchasePlayerPackageSkin, which set
 * the flags, write the history rows and repaint the buttons.
 */
package com.garrono.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.application.inappbilling.IabHelper;
import com.garrono.application.inappbilling.IabResult;
import com.garrono.application.inappbilling.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so one onClick handles the two package buttons and every row
 * button, told apart first by view id and then by the Integer tag set on each row button.
 */
public class FragmentInAppSkin2 extends Fragment implements View.OnClickListener{
    public static final String TAG_MY_NAME = "FragmentInAppSkin2";

    /**
     * Receives every purchase request from onClick; while it is null, requests are only logged and
     * dropped.
     */
    private pressedPurchaseSkinListener mPurchaseListener;
    /**
     * Written only by refreshStarImageStatus from the star count kept in the database.
     */
    private int mStarCount;
    String payload = "";

    /**
     * Containers that initPlayerSkinList and initTapeSkinList fill with one inflated row per skin.
     */
    private LinearLayout m_layout_player_skin;
    private LinearLayout m_layout_tape_skin;
    private ScrollView m_sv_parent;

    /**
     * One button per player row in display order, so list index, button tag and skin index are the
     * same number, 0 to 8. It is null until initPlayerSkinList runs, so every method that reads it
     * must run after onActivityCreated.
     */
    private List<ImageButton> m_list_btn_purchase_player = null;
    /**
     * One button per tape row, index 0 to 17; the tag on each button is its index plus 10.
     */
    private List<ImageButton> m_list_btn_purchase_tape = null;

    /**
     * Wired to buy_all_skins_button_2, the package that covers player rows 4 to 7 and is requested
     * with code 1001.
     */
    private Button mBuyAllSkinsButton;
    /**
     * Wired to buy_all_skins_button_1, the package that covers player rows 0 to 3 and is requested
     * with code 1000.
     */
    private Button mBuyAllSkins2Button;

    /**
     * Empty callback: a finished billing purchase delivered here changes no flag or button in this
     * fragment.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.layout_fragment_iab_skin2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // getView returns the view built in onCreateView, so the lookups below run against the
        // inflated shop layout.
        mBuyAllSkins2Button = (Button) getView().findViewById(R.id.buy_all_skins_button_1);
        mBuyAllSkinsButton = (Button) getView().findViewById(R.id.buy_all_skins_button_2);
        mBuyAllSkins2Button.setOnClickListener(this);
        mBuyAllSkinsButton.setOnClickListener(this);

        m_layout_player_skin = (LinearLayout)getView().findViewById(R.id.layout_player_skin);
        m_layout_tape_skin = (LinearLayout)getView().findViewById(R.id.layout_tape_skin);

        // The two lists must be built before the init*Buttons calls, which index into them with
        // get and would fail on a null list.
        initPlayerSkinList();
        initTapeSkinList();

        initPurchasePlayerButtons();
        initPurchaseTapeButtons();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 별점 상점 화면에서 상점 구매 이벤트를 전달하기 위한 인터페이스
     *
     */
    public interface pressedPurchaseSkinListener {
        /**
         * skinIdx is 0 to 7 for a player skin, 10 to 26 for a tape (row plus 10), or 1000 and 1001
         * for the two packages, as sent by onClick and the package helpers.
         */
        void pressedPurchaseSkin(int skinIdx);
    }

    /**
     * Replaces any earlier listener; passing null turns later purchase requests into log lines
     * only.
     */
    public void setOnPurchaseSkinClickListener(pressedPurchaseSkinListener listener) {
        Log.d(TAG_MY_NAME, "setOnPurchaseSkinClickListener call !!");
        mPurchaseListener = listener;
        if (mPurchaseListener == null)
            Log.d(TAG_MY_NAME, "setOnPurchaseSkinClickListener null !!");
        else
            Log.d(TAG_MY_NAME, "setOnPurchaseSkinClickListener not null !!");
    }


    /**
     * Single forwarding point for onClick and both package helpers; it does no point or ownership
     * checks of its own.
     */
    public void pressedPurchaseSkin(int skinIDx) {
        if (mPurchaseListener == null) {
            Log.d(TAG_MY_NAME, "mPurchaseListener null !!");
        } else {
            mPurchaseListener.pressedPurchaseSkin(skinIDx);
        }
    }

    /**
     * Records player skin nSkinIdx (0 to 7) as bought and then selects it, so the new row shows
     * the selected background and becomes the stored PlayerSkinId and CheckedSkinId.
     */
    public void purchasePlayerSkin(int nSkinIdx) {
        savePurchasePlayer(nSkinIdx);
        updatePurchasePlayerButtons(nSkinIdx);
    }

    /**
     * Takes the tape code as sent to the listener, row plus 10, and subtracts 10; for example 13
     * becomes row 3, which sets IsBuyInnerTape04 and writes buy_inner_tape_04. A code below 10 or
     * above 27 makes updatePurchaseTapeButtons throw IndexOutOfBoundsException from get.
     */
    public void purchaseTapeSkin(int nSkinIdx) {
        Log.d(TAG_MY_NAME, "purchaseTapeSkin nSkinIdx : " + nSkinIdx);
        savePurchaseTape(nSkinIdx-10);
        updatePurchaseTapeButtons(nSkinIdx-10);
    }

    /**
     * Only 1000 picks package one; every other value, 1001 included, records package two. The
     * update call afterwards repaints a package button only for 1000, while
     * savePurchasePlayerPackage2 already paints its own button.
     */
    public void purchasePlayerPackageSkin(int nSkinIdx) {
        Log.d(TAG_MY_NAME, "purchasePlayerPackageSkin nSkinIdx : " + nSkinIdx);
        if (nSkinIdx == 1000) {
            savePurchasePlayerPackage1();
        } else {
            savePurchasePlayerPackage2();
        }

        updatePurchasePlayerButtons(nSkinIdx);
    }

    /**
     * Grants rows 0 to 3 at once: sets the package flag and the four skin flags, writes five
     * history rows and marks the package button and rows 0 to 3 as purchased. The IsStarBuy flags
     * and the selected skin are left unchanged, so a selected row among 0 to 3 loses its selected
     * background here.
     */
    private void savePurchasePlayerPackage1(){
        GarroNoApp.IsBuyAllSkins2 =true;
        GarroNoApp.IsBuyIndiepinkTape = true;
        GarroNoApp.IsBuyLightyellowTape = true;
        GarroNoApp.IsBuyMintTape = true;
        GarroNoApp.IsBuyPurpleTape = true;
        GarroNoApp.mDataBase.updateBuyHistory("buy_package1_tape","Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_indiepink_tape","Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_lightyellow_tape","Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_mint_tape","Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_purple_tape","Y");

        mBuyAllSkins2Button.setBackgroundResource(R.drawable.btn_shopping_25000_purchased);

        m_list_btn_purchase_player.get(0).setBackgroundResource(R.drawable.btn_shopping_purchased);
        m_list_btn_purchase_player.get(1).setBackgroundResource(R.drawable.btn_shopping_purchased);
        m_list_btn_purchase_player.get(2).setBackgroundResource(R.drawable.btn_shopping_purchased);
        m_list_btn_purchase_player.get(3).setBackgroundResource(R.drawable.btn_shopping_purchased);
    }

    /**
     * Same steps as package one for rows 4 to 7, the IsBuyAllSkins flag, the buy_package2_tape
     * history key and the button wired to buy_all_skins_button_2.
     */
    private void savePurchasePlayerPackage2() {
        GarroNoApp.IsBuyAllSkins = true;
        GarroNoApp.IsBuyRedTape = true;
        GarroNoApp.IsBuySilverTape = true;
        GarroNoApp.IsBuyBlueTape = true;
        GarroNoApp.IsBuyPinkTape = true;

        GarroNoApp.mDataBase.updateBuyHistory("buy_package2_tape", "Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_red_tape", "Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_silver_tape", "Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_blue_tape", "Y");
        GarroNoApp.mDataBase.updateBuyHistory("buy_pink_tape", "Y");

        mBuyAllSkinsButton.setBackgroundResource(R.drawable.btn_shopping_25000_purchased);

        m_list_btn_purchase_player.get(4).setBackgroundResource(R.drawable.btn_shopping_purchased);
        m_list_btn_purchase_player.get(5).setBackgroundResource(R.drawable.btn_shopping_purchased);
        m_list_btn_purchase_player.get(6).setBackgroundResource(R.drawable.btn_shopping_purchased);
        m_list_btn_purchase_player.get(7).setBackgroundResource(R.drawable.btn_shopping_purchased);
    }

    /**
     * Sets both the bought flag and the IsStarBuy flag for one row and writes its history row with
     * value Y; any index outside 0 to 7, including row 8, changes nothing.
     */
    private void savePurchasePlayer(int nSelIdx) {
        switch(nSelIdx) {
            case 0:
                GarroNoApp.IsBuyIndiepinkTape = true;
                GarroNoApp.IsStarBuyIndiepinkTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_indiepink_tape", "Y");
                break;

            case 1:
                GarroNoApp.IsBuyLightyellowTape = true;
                GarroNoApp.IsStarBuyLightyellowTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_lightyellow_tape", "Y");
                break;

            case 2:
                GarroNoApp.IsBuyMintTape = true;
                GarroNoApp.IsStarBuyMintTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_mint_tape", "Y");
                break;

            case 3:
                GarroNoApp.IsBuyPurpleTape = true;
                GarroNoApp.IsStarBuyPurpleTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_purple_tape", "Y");
                break;

            case 4:
                GarroNoApp.IsBuyRedTape = true;
                GarroNoApp.IsStarBuyRedTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_red_tape", "Y");
                break;

            case 5:
                GarroNoApp.IsBuySilverTape = true;
                GarroNoApp.IsStarBuySilverTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_silver_tape", "Y");
                break;

            case 6:
                GarroNoApp.IsBuyBlueTape = true;
                GarroNoApp.IsStarBuyBlueTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_blue_tape", "Y");
                break;

            case 7:
                GarroNoApp.IsBuyPinkTape = true;
                GarroNoApp.IsStarBuyPinkTape = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_pink_tape", "Y");
                break;
        }
    }

    /**
     * Maps rows 0 to 16 onto IsBuyInnerTape01 to 17 and history keys buy_inner_tape_01 to 17, each
     * numbered one higher than the row; row 17 and any other index fall through without a change.
     */
    private void savePurchaseTape(int nSelIdx){
        Log.d(TAG_MY_NAME, "savePurchaseTape nSkinIdx : " + nSelIdx);
        switch(nSelIdx) {
            case 0:
                GarroNoApp.IsBuyInnerTape01 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_01", "Y");
                break;

            case 1:
                GarroNoApp.IsBuyInnerTape02 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_02", "Y");
                break;

            case 2:
                GarroNoApp.IsBuyInnerTape03 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_03", "Y");
                break;

            case 3:
                GarroNoApp.IsBuyInnerTape04 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_04", "Y");
                break;

            case 4:
                GarroNoApp.IsBuyInnerTape05 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_05", "Y");
                break;

            case 5:
                GarroNoApp.IsBuyInnerTape06 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_06", "Y");
                break;

            case 6:
                GarroNoApp.IsBuyInnerTape07 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_07", "Y");
                break;

            case 7:
                GarroNoApp.IsBuyInnerTape08 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_08", "Y");
                break;

            case 8:
                GarroNoApp.IsBuyInnerTape09 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_09", "Y");
                break;
            case 9:
                GarroNoApp.IsBuyInnerTape10 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_10", "Y");
                break;
            case 10:
                GarroNoApp.IsBuyInnerTape11 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_11", "Y");
                break;
            case 11:
                GarroNoApp.IsBuyInnerTape12 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_12", "Y");
                break;
            case 12:
                GarroNoApp.IsBuyInnerTape13 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_13", "Y");
                break;
            case 13:
                GarroNoApp.IsBuyInnerTape14 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_14", "Y");
                break;
            case 14:
                GarroNoApp.IsBuyInnerTape15 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_15", "Y");
                break;
            case 15:
                GarroNoApp.IsBuyInnerTape16 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_16", "Y");
                break;
            case 16:
                GarroNoApp.IsBuyInnerTape17 = true;
                GarroNoApp.mDataBase.updateBuyHistory("buy_inner_tape_17", "Y");
                break;
        }
    }

    /** 리스트에 플레이어 스킨 리스트 추가 **/
    private void initPlayerSkinList()
    {
        // Position in this array becomes the list index and the button tag, and the flag mappings
        // in savePurchasePlayer, isSelectedPlayerPurchase and initPurchasePlayerButtons rely on
        // this order. The ninth entry, row 8, has no flag and is shown as purchased and selectable
        // without any check.
        int[] arr_player_skin = {
                R.drawable.main_player_indiepink_thumb, R.drawable.main_player_lightyellow_thumb, R.drawable.main_player_mint_thumb,
                R.drawable.main_player_purple_thum, R.drawable.main_player_red_thum, R.drawable.main_player_silver_thumb,
                R.drawable.main_player_blue_thumb, R.drawable.main_player_pink_thum, R.drawable.main_player_thum
        };

        // Built fresh here so list indexes line up with the rows added to m_layout_player_skin
        // below.
        m_list_btn_purchase_player = new ArrayList<ImageButton>();

        LayoutInflater layoutInflater = getLayoutInflater();
        for(int i = 0; i < arr_player_skin.length; i++){
            // attachToRoot false lets the row take layout params from m_layout_player_skin, while
            // addView below does the single attach.
            View view = layoutInflater.inflate(R.layout.layout_iab_player_skin, m_layout_player_skin, false);

            ImageView img_player = (ImageView)view.findViewById(R.id.img_player);
            // Glide loads the drawable into the row image off the main thread and keeps it in its
            // cache under DiskCacheStrategy.ALL.
            Glide.with(getContext()).load(arr_player_skin[i]).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_player);

            ImageButton btn_purchase_player = (ImageButton)view.findViewById(R.id.btn_purchase_player);
            // Every row starts on the price background; initPurchasePlayerButtons repaints owned
            // rows afterwards.
            btn_purchase_player.setBackgroundResource(R.drawable.btn_shopping_10000);
            // The tag, boxed as an Integer, is what onClick reads back to find which row was
            // pressed.
            btn_purchase_player.setTag(i);
            btn_purchase_player.setOnClickListener(this);

            m_list_btn_purchase_player.add(btn_purchase_player);

            m_layout_player_skin.addView(view);
        }
    }

    private void initTapeSkinList()
    {
        // Eighteen tape images; rows 0 to 16 have purchase flags, and row 17 has none and is
        // always shown as owned.
        int[] arr_tape_skin = {
                R.drawable.img_tape001, R.drawable.img_tape002, R.drawable.img_tape003,
                R.drawable.img_tape004, R.drawable.img_tape005, R.drawable.img_tape006,
                R.drawable.img_tape007, R.drawable.img_tape008, R.drawable.img_tape009,
                R.drawable.img_tape010, R.drawable.img_tape011, R.drawable.img_tape012,
                R.drawable.img_tape013, R.drawable.img_tape014, R.drawable.img_tape015,
                R.drawable.img_tape016, R.drawable.img_tape017, R.drawable.img_tape018
        };

        m_list_btn_purchase_tape = new ArrayList<ImageButton>();

        LayoutInflater layoutInflater = getLayoutInflater();
        // Same inflate, load and tag steps as the player list, with the tag offset by 10 so
        // onClick can tell tape rows from player rows.
        for(int i = 0; i < arr_tape_skin.length; i++){
            View view = layoutInflater.inflate(R.layout.layout_iab_tape_skin, m_layout_tape_skin, false);

            ImageView img_tape = (ImageView)view.findViewById(R.id.img_tape);
            Glide.with(getContext()).load(arr_tape_skin[i]).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_tape);

            ImageButton btn_purchase_tape = (ImageButton)view.findViewById(R.id.btn_purchase_player);
            btn_purchase_tape.setBackgroundResource(R.drawable.btn_shopping_10000);
            // 테이프 버튼 태그는 10부터 시작
            btn_purchase_tape.setTag(i+10);
            btn_purchase_tape.setOnClickListener(this);

            m_list_btn_purchase_tape.add(btn_purchase_tape);

            m_layout_tape_skin.addView(view);
        }
    }


    /**
     * A player row counts as owned when either its bought flag or its IsStarBuy flag is set; row 8
     * and any index outside 0 to 7 return false, so callers handle the last row themselves.
     */
    private boolean isSelectedPlayerPurchase(int nSelIdx){
        boolean bPurchase = false;
        switch(nSelIdx) {
            case 0:
                if(GarroNoApp.IsBuyIndiepinkTape || GarroNoApp.IsStarBuyIndiepinkTape)
                    bPurchase = true;

                break;

            case 1:
                if(GarroNoApp.IsBuyLightyellowTape || GarroNoApp.IsStarBuyLightyellowTape)
                    bPurchase = true;

                break;

            case 2:
                if(GarroNoApp.IsBuyMintTape || GarroNoApp.IsStarBuyMintTape)
                    bPurchase = true;
                break;

            case 3:
                if(GarroNoApp.IsBuyPurpleTape || GarroNoApp.IsStarBuyPurpleTape)
                    bPurchase = true;
                break;

            case 4:
                if(GarroNoApp.IsBuyRedTape || GarroNoApp.IsStarBuyRedTape)
                    bPurchase = true;
                break;

            case 5:
                if(GarroNoApp.IsBuySilverTape || GarroNoApp.IsStarBuySilverTape)
                    bPurchase = true;
                break;

            case 6:
                if(GarroNoApp.IsBuyBlueTape || GarroNoApp.IsStarBuyBlueTape)
                    bPurchase = true;
                break;

            case 7:
                if(GarroNoApp.IsBuyPinkTape || GarroNoApp.IsStarBuyPinkTape)
                    bPurchase = true;

                break;
        }

        return bPurchase;
    }

    /**
     * Reads IsBuyInnerTape01 to 17 for rows 0 to 16, the same one-higher mapping as
     * savePurchaseTape; row 17 and any other index return false.
     */
    private boolean isPurchasedTape(int nIdx){
         Log.d(TAG_MY_NAME, "isPurchasedTape nIdx : " + nIdx + " / GarroNoApp.IsBuyInnerTape01 : " + GarroNoApp.IsBuyInnerTape01);
        boolean bPurchase = false;

        switch(nIdx) {
            case 0:
                if(GarroNoApp.IsBuyInnerTape01)
                    bPurchase = true;
                break;

            case 1:
                if(GarroNoApp.IsBuyInnerTape02)
                    bPurchase = true;
                break;

            case 2:
                if(GarroNoApp.IsBuyInnerTape03)
                    bPurchase = true;
                break;

            case 3:
                if(GarroNoApp.IsBuyInnerTape04)
                    bPurchase = true;
                break;

            case 4:
                if(GarroNoApp.IsBuyInnerTape05)
                    bPurchase = true;
                break;

            case 5:
                if(GarroNoApp.IsBuyInnerTape06)
                    bPurchase = true;
                break;

            case 6:
                if(GarroNoApp.IsBuyInnerTape07)
                    bPurchase = true;
                break;

            case 7:
                if(GarroNoApp.IsBuyInnerTape08)
                    bPurchase = true;
                break;

            case 8:
                if(GarroNoApp.IsBuyInnerTape09)
                    bPurchase = true;
                break;

            case 9:
                if(GarroNoApp.IsBuyInnerTape10)
                    bPurchase = true;
                break;

            case 10:
                if(GarroNoApp.IsBuyInnerTape11)
                    bPurchase = true;
                break;

            case 11:
                if(GarroNoApp.IsBuyInnerTape12)
                    bPurchase = true;
                break;

            case 12:
                if(GarroNoApp.IsBuyInnerTape13)
                    bPurchase = true;
                break;

            case 13:
                if(GarroNoApp.IsBuyInnerTape14)
                    bPurchase = true;
                break;

            case 14:
                if(GarroNoApp.IsBuyInnerTape15)
                    bPurchase = true;
                break;

            case 15:
                if(GarroNoApp.IsBuyInnerTape16)
                    bPurchase = true;
                break;

            case 16:
                if(GarroNoApp.IsBuyInnerTape17)
                    bPurchase = true;
                break;
        }
        return bPurchase;
    }

    /** 패키지 구입 1 */
    private void purchasePlayerSkinPackage1()
    {
        // A package needs at least 25000 points; below that a toast is shown and no request is
        // sent. Points are only compared here and never deducted in this fragment.
        if(GarroNoApp.getUserPoint() < 25000){
            Toast.makeText(getActivity(), getString(R.string.in_app_not_point), Toast.LENGTH_SHORT).show();
            return;
        }
        // 1000 is the one code purchasePlayerPackageSkin treats as package one.
        pressedPurchaseSkin(1000);
    }

    /** 패키지 구입 2 */
    private void purchasePlayerSkinPackage2()
    {
        if(GarroNoApp.getUserPoint() < 25000){
            Toast.makeText(getActivity(), getString(R.string.in_app_not_point), Toast.LENGTH_SHORT).show();
            return;
        }
        // 1001 reaches the else branch of purchasePlayerPackageSkin, which records package two.
        pressedPurchaseSkin(1001);
    }

    @Override
    public void onClick(View v) {
        // Set when a package button handled the click, so the tag-based row handling below is
        // skipped.
        boolean bUse = false;

        switch (v.getId()) {
            case R.id.buy_all_skins_button_1:
                bUse = true;

                // The package flag, or all four of its skins already owned one by one, ends the
                // click with no feedback.
                if(GarroNoApp.IsBuyAllSkins2){
                    //모두 구매
                    return;
                }

                if(GarroNoApp.IsBuyIndiepinkTape && GarroNoApp.IsBuyLightyellowTape &&
                   GarroNoApp.IsBuyMintTape && GarroNoApp.IsBuyPurpleTape){
                    //모두 구매
                    return;
                }

                purchasePlayerSkinPackage1();
                break;

            // Mirrors the first package case for rows 4 to 7, the IsBuyAllSkins flag and code
            // 1001.
            case R.id.buy_all_skins_button_2:
                bUse = true;

                if(GarroNoApp.IsBuyAllSkins){
                    //모두 구매
                    return;
                }

                if(GarroNoApp.IsBuyRedTape && GarroNoApp.IsBuySilverTape &&
                   GarroNoApp.IsBuyBlueTape && GarroNoApp.IsBuyPinkTape){
                    //모두 구매
                    return;
                }

                purchasePlayerSkinPackage2();
                break;
        }

        // The package buttons get no Integer tag in this fragment, so returning here keeps them
        // away from the tag unboxing below.
        if(bUse){
            return;
        }

        // Tags below 10 are player rows and 10 and up are tape rows; for example tag 12 matches
        // tape row 2 in the second loop.
        final int position = (Integer)v.getTag();
        if (position < 10) {
            // The loop only searches for the row whose index equals the tag; each branch returns
            // once it matches.
            for (int i = 0; i < m_list_btn_purchase_player.size(); i++) {
                if (i == position) {
                    Log.d(TAG_MY_NAME, "onClick purchase player idx : " + position);

                    // Row 8, the last, needs no purchase and is selected straight away.
                    if(i == m_list_btn_purchase_player.size()-1){
                        updatePurchasePlayerButtons(i);
                        return;
                    }

                    //구매되었는지
                    if(isSelectedPlayerPurchase(i)){
                        Log.d(TAG_MY_NAME, "onClick purchase player purchase true ");
                        // Clicking an owned row selects it, which also stores it as PlayerSkinId
                        // and CheckedSkinId.
                        updatePurchasePlayerButtons(i);
                        return;
                    }

                    // A single skin needs at least 10000 points. The index is only sent to the
                    // listener; the row stays unselected until purchasePlayerSkin is called for
                    // it.
                    if(GarroNoApp.getUserPoint() < 10000){
                        Toast.makeText(getActivity(),getString(R.string.in_app_not_point),Toast.LENGTH_SHORT).show();
                    } else {
                        pressedPurchaseSkin(i);
                    }
                    Log.d(TAG_MY_NAME, "onClick purchase player purchase false ");
                    return;
                }
            }
        }else{
            // Tape rows are matched as index plus 10, mirroring the tag set in initTapeSkinList.
            for (int i = 0; i < m_list_btn_purchase_tape.size(); i++) {
                if (i + 10 == position) {
                    Log.d(TAG_MY_NAME, "onClick purchase tape idx : " + position);
                    int nTapeIdx = i;
                    // Tape row 17 has no purchase and no selection, so clicking it does nothing.
                    if(nTapeIdx == m_list_btn_purchase_tape.size()-1){
                        return;
                    }

                    //구매되었는지
                    Log.d(TAG_MY_NAME, "!!!!!!!!!! onClick isPurchasedTape(nTapeIdx) : " + isPurchasedTape(nTapeIdx));
                    // Already-owned tapes are ignored, since this fragment has no tape selection.
                    // For an unowned tape the full tag, row plus 10, is what goes to the listener.
                    if(!isPurchasedTape(nTapeIdx)){
                        if(GarroNoApp.getUserPoint() < 10000){
                            Toast.makeText(getActivity(),getString(R.string.in_app_not_point),Toast.LENGTH_SHORT).show();
                            return;
                        }

                        pressedPurchaseSkin(position);
                    }
                    return;
                }
            }
        }
    }


    /** 플레이어 스킨 버튼 상태 변경. (교체, 구매)*/
    private void updatePurchasePlayerButtons(int nSelIdx){
        // Values of 1000 and above are package codes; only 1000 repaints anything here, and 1001
        // is left to savePurchasePlayerPackage2.
        if (nSelIdx < 1000) {
            for (int i = 0; i < m_list_btn_purchase_player.size(); i++) {
                if (i == nSelIdx) {
                    // The chosen row is saved to GarroNoApp both as fields and through its
                    // setters; the CheckedSkinId field is what initPurchasePlayerButtons reads
                    // when the shop is built again.
                    m_list_btn_purchase_player.get(i).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
                    GarroNoApp.PlayerSkinId = i;
                    GarroNoApp.CheckedSkinId = i;

                    GarroNoApp.setPlayerSkinId(i);
                    GarroNoApp.setCheckedSkinId(i);
                }else{
                    // Every other row is repainted too, so after this call at most one row shows
                    // the selected background and the rest show owned or price.
                    if (isSelectedPlayerPurchase(i)) {
                        m_list_btn_purchase_player.get(i).setBackgroundResource(R.drawable.btn_shopping_purchased);
                    } else {
                        // The last row is shown as owned even though it has no flag.
                        if(i == m_list_btn_purchase_player.size()-1){
                            m_list_btn_purchase_player.get(i).setBackgroundResource(R.drawable.btn_shopping_purchased);
                        }else {
                            m_list_btn_purchase_player.get(i).setBackgroundResource(R.drawable.btn_shopping_10000);
                        }
                    }
                }
            }
        }else{
            if(nSelIdx == 1000){
                mBuyAllSkins2Button.setBackgroundResource(R.drawable.btn_shopping_25000_purchased);
            }
        }
    }

    /** 테이프 스킨 버튼 상태 변경 */
    private void updatePurchaseTapeButtons(int nSelIdx){
        Log.d(TAG_MY_NAME, "updatePurchaseTapeButtons idx : " + nSelIdx);
        // Only marks the row as purchased, with no selection; get throws IndexOutOfBoundsException
        // for an index outside 0 to 17.
        m_list_btn_purchase_tape.get(nSelIdx).setBackgroundResource(R.drawable.btn_shopping_purchased);
    }


    /**
     * Paints owned rows from the flags and shows the row equal to CheckedSkinId as selected;
     * unowned rows keep the price background from initPlayerSkinList. For example CheckedSkinId 5
     * with IsBuySilverTape set gives row 5 the selected background.
     */
    private void initPurchasePlayerButtons() {
        if(GarroNoApp.IsBuyIndiepinkTape || GarroNoApp.IsStarBuyIndiepinkTape){
            if(GarroNoApp.CheckedSkinId == 0)
                m_list_btn_purchase_player.get(0).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(0).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyLightyellowTape || GarroNoApp.IsStarBuyLightyellowTape){
            if(GarroNoApp.CheckedSkinId == 1)
                m_list_btn_purchase_player.get(1).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(1).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyMintTape || GarroNoApp.IsStarBuyMintTape){
            if(GarroNoApp.CheckedSkinId == 2)
                m_list_btn_purchase_player.get(2).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(2).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyPurpleTape || GarroNoApp.IsStarBuyPurpleTape){
            if(GarroNoApp.CheckedSkinId == 3)
                m_list_btn_purchase_player.get(3).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(3).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyRedTape || GarroNoApp.IsStarBuyRedTape){
            if(GarroNoApp.CheckedSkinId == 4)
                m_list_btn_purchase_player.get(4).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(4).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuySilverTape || GarroNoApp.IsStarBuySilverTape){
            if(GarroNoApp.CheckedSkinId == 5)
                m_list_btn_purchase_player.get(5).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(5).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyBlueTape || GarroNoApp.IsStarBuyBlueTape){
            if(GarroNoApp.CheckedSkinId == 6)
                m_list_btn_purchase_player.get(6).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(6).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyPinkTape || GarroNoApp.IsStarBuyPinkTape){
            if(GarroNoApp.CheckedSkinId == 7)
                m_list_btn_purchase_player.get(7).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
            else
                m_list_btn_purchase_player.get(7).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        // Row 8 is painted as owned every time and as selected when CheckedSkinId is 8.
        if(GarroNoApp.CheckedSkinId == 8)
            m_list_btn_purchase_player.get(8).setBackgroundResource(R.drawable.btn_shopping_purchased_select);
        else
            m_list_btn_purchase_player.get(8).setBackgroundResource(R.drawable.btn_shopping_purchased);

        // Each package button shows purchased only from its own flag; owning all four skins one by
        // one leaves it on its price background, though onClick still blocks it.
        if(GarroNoApp.IsBuyAllSkins2){
            mBuyAllSkins2Button.setBackgroundResource(R.drawable.btn_shopping_25000_purchased);
        }

        if(GarroNoApp.IsBuyAllSkins){
            mBuyAllSkinsButton.setBackgroundResource(R.drawable.btn_shopping_25000_purchased);
        }
    }

    /**
     * Row n reads the IsBuyInnerTape flag numbered n plus 1; unowned rows keep the price
     * background set in initTapeSkinList.
     */
    private void initPurchaseTapeButtons() {
        if(GarroNoApp.IsBuyInnerTape01){
            m_list_btn_purchase_tape.get(0).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape02){
            m_list_btn_purchase_tape.get(1).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape03){
            m_list_btn_purchase_tape.get(2).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape04){
            m_list_btn_purchase_tape.get(3).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape05){
            m_list_btn_purchase_tape.get(4).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape06){
            m_list_btn_purchase_tape.get(5).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape07){
            m_list_btn_purchase_tape.get(6).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape08){
            m_list_btn_purchase_tape.get(7).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape09){
            m_list_btn_purchase_tape.get(8).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape10){
            m_list_btn_purchase_tape.get(9).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape11){
            m_list_btn_purchase_tape.get(10).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape12){
            m_list_btn_purchase_tape.get(11).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape13){
            m_list_btn_purchase_tape.get(12).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape14){
            m_list_btn_purchase_tape.get(13).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape15){
            m_list_btn_purchase_tape.get(14).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape16){
            m_list_btn_purchase_tape.get(15).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        if(GarroNoApp.IsBuyInnerTape17){
            m_list_btn_purchase_tape.get(16).setBackgroundResource(R.drawable.btn_shopping_purchased);
        }

        // Row 17 has no flag and is always shown as purchased.
        m_list_btn_purchase_tape.get(17).setBackgroundResource(R.drawable.btn_shopping_purchased);
    }

    private void setCheckedButtons() {

    }

	/**
	 * Logs the message at error level and also shows it to the user in a dialog through alert.
	 */
	void complain(String message) {
		Log.e(TAG_MY_NAME, "**** GarroNo Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * Needs an attached activity because the builder takes getActivity as its context; the OK
	 * button has a null listener, so pressing it only dismisses the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG_MY_NAME, "Showing alert dialog: " + message);
		bld.create().show();
	}

	private void refreshStarImageStatus() {
		// Reads the star count from the shared database and stores it in mStarCount as an int.
		mStarCount = Integer.valueOf(GarroNoApp.mDataBase.getStarCount());
	}
}
