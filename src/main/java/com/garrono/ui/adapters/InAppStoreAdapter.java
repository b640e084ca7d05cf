/*
 * Supplies a view pager with a fixed list of store fragments and forwards purchase results and
 * listener hookups to them by slot. Slot 0 is expected to hold the skin fragment, slot 1 the tape
 * fragment and slot 2 the point fragment. Each forwarding method null-checks its slot, casts the
 * entry to that type and calls the matching method. The list must therefore have at least three
 * entries in that order before any forwarding call, or the get or the cast throws.
 */
package com.garrono.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.garrono.ui.activities.FragmentInAppSkin2;
import com.garrono.ui.activities.FragmentInAppTape;
import com.garrono.ui.activities.FragmentInAppPoint;

import java.util.List;

public class InAppStoreAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count comes from this value, not from the list size, so it must not exceed the
     * list's length.
     */
    private int tabCount;
    private List<Fragment> mFragments;

    FragmentInAppSkin2 tabFragment1 = null;
    FragmentInAppTape tabFragment2 = null;
    FragmentInAppPoint tabFragment3 = null;


    public InAppStoreAdapter(FragmentManager fm, int tabCount, List<Fragment> fragments) {
        super(fm);
        this.tabCount = tabCount;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // No fragment is created here; the position indexes straight into the supplied list.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Routes the skin purchase listener to slot 0; a null slot is skipped without notice.
     */
    public void setOnPurchaseSkinClickListener(FragmentInAppSkin2.pressedPurchaseSkinListener _pressedPurchaseSkinListener) {
        Log.d("InAppStoreAdapter ", "setOnPurchaseSkinClickListener call 1111");
        if (mFragments.get(0) != null)
        {
            Log.d("InAppStoreAdapter ", "setOnPurchaseSkinClickListener call 2222");
            FragmentInAppSkin2 skin_frag = (FragmentInAppSkin2) mFragments.get(0);
            skin_frag.setOnPurchaseSkinClickListener(_pressedPurchaseSkinListener);
        }
    }

    /**
     * Player skin, tape skin and package purchases all go to the skin fragment in slot 0.
     */
    public void purchasePlayerSkin(int nSkinIdx)
    {
        if (mFragments.get(0) != null) {

            FragmentInAppSkin2 skin_frag = (FragmentInAppSkin2) mFragments.get(0);
            skin_frag.purchasePlayerSkin(nSkinIdx);
        }
    }

    public void purchaseTapeSkin(int nSkinIdx)
    {
        if (mFragments.get(0) != null) {

            FragmentInAppSkin2 skin_frag = (FragmentInAppSkin2) mFragments.get(0);
            skin_frag.purchaseTapeSkin(nSkinIdx);
        }
    }

    public void purchasePlayerPackageSkin(int nSkinIdx)
    {
        if (mFragments.get(0) != null) {

            FragmentInAppSkin2 skin_frag = (FragmentInAppSkin2) mFragments.get(0);
            skin_frag.purchasePlayerPackageSkin(nSkinIdx);
        }
    }

    /**
     * Limited tape purchases go to the tape fragment in slot 1.
     */
    public void purchasedTapeLimited(int itemIdx)
    {
        if (mFragments.get(1) != null) {

            FragmentInAppTape tape_frag = (FragmentInAppTape) mFragments.get(1);
            tape_frag.purchasedTapeLimited(itemIdx);
        }
    }

    /**
     * Coin purchases go to the point fragment in slot 2.
     */
    public void purchasedCoin(int itemIdx)
    {
        if (mFragments.get(2) != null) {

            FragmentInAppPoint point_frag = (FragmentInAppPoint) mFragments.get(2);
            point_frag.purchasedCoin(itemIdx);
        }
    }

    /**
     * Same slot as purchasedTapeLimited: the tape fragment at index 1.
     */
    public void setOnPurchaseTapeLimitedClickListener(FragmentInAppTape.pressedPurchaseTapeLimitedListener _pressedPurchaseTapeLimitedListener) {
        if (mFragments.get(1) != null)
        {
            Log.d("InAppStoreAdapter ", "setOnPurchaseSkinClickListener call 2222");
            FragmentInAppTape tape_frag = (FragmentInAppTape) mFragments.get(1);
            tape_frag.setOnPurchaseTapeLimitedClickListener(_pressedPurchaseTapeLimitedListener);
        }
    }

    /**
     * Reward ads and coin purchase listeners both go to the point fragment in slot 2.
     */
    public void setOnRewardAdsClickListener(FragmentInAppPoint.pressedRewardAdsListener _pressedRewardAdsListener) {
        if (mFragments.get(2) != null)
        {
            FragmentInAppPoint point_frag = (FragmentInAppPoint) mFragments.get(2);
            point_frag.setOnRewardAdsClickListener(_pressedRewardAdsListener);
        }
    }

    public void setOnPurchaseCoinClickListener(FragmentInAppPoint.pressedPurchaseCoinListener _pressedPurchaseCoinListener) {
        if (mFragments.get(2) != null)
        {
            FragmentInAppPoint point_frag = (FragmentInAppPoint) mFragments.get(2);
            point_frag.setOnPurchaseCoinClickListener(_pressedPurchaseCoinListener);
        }
    }
}
