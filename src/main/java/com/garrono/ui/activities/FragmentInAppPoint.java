/*
 * Presents a shop screen of image and icon buttons and turns taps on them into callbacks to the
 * host. Taps on the three coin items (index 0 to 2) and on ad removal (index 3) go to a purchase
 * listener, and the first pair of buttons goes to a reward listener. The host supplies both
 * listeners through the setters; the fragment does not buy anything itself. On creation each
 * button's background reflects the GarroNoApp purchase flags, and purchasedCoin repaints a button
 * after the host reports a purchase, also recording ad removal.
 */
package com.garrono.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garrono.R;
import com.garrono.application.GarroNoApp;

public class FragmentInAppPoint extends Fragment implements View.OnClickListener
{
    public static final String TAG_MY_NAME = "FragmentInAppPoint";

    /**
     * Kept as fields, unlike btn_iab_1, because purchasedCoin repaints them after the view is
     * built; they stay null until onActivityCreated runs.
     */
    ImageButton btn_iab_2;
    ImageButton btn_iab_3;
    ImageButton btn_iab_4;
    ImageButton btn_remove_ads;

    /**
     * Both listeners come from the host through the setters below and stay null until a setter is
     * called.
     */
    private pressedRewardAdsListener mRewardListener;

    private pressedPurchaseCoinListener mPurchaseListener;

    public interface pressedRewardAdsListener
    {
        void pressedReward();
    }

    public interface pressedPurchaseCoinListener
    {
        /**
         * itemIDx is 0, 1 or 2 for the coin buttons in order and 3 for ad removal, the same
         * numbering purchasedCoin uses.
         */
        void pressedPurchaseCoinListener(int itemIDx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_iab_point, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // getView() is the layout returned by onCreateView, so these lookups depend on that
        // inflation having happened. Each icon button and its matching image button reach the same
        // onClick action.
        Button btn_iab_icon_1 = (Button) getView().findViewById(R.id.btn_iab_icon_1);
        Button btn_iab_icon_2 = (Button) getView().findViewById(R.id.btn_iab_icon_2);
        Button btn_iab_icon_3 = (Button) getView().findViewById(R.id.btn_iab_icon_3);
        Button btn_iab_icon_4 = (Button) getView().findViewById(R.id.btn_iab_icon_4);
        btn_iab_icon_1.setOnClickListener(this);
        btn_iab_icon_2.setOnClickListener(this);
        btn_iab_icon_3.setOnClickListener(this);
        btn_iab_icon_4.setOnClickListener(this);
        ImageButton btn_iab_1 = (ImageButton) getView().findViewById(R.id.btn_iab_1);
        btn_iab_2 = (ImageButton) getView().findViewById(R.id.btn_iab_2);
        btn_iab_3 = (ImageButton) getView().findViewById(R.id.btn_iab_3);
        btn_iab_4 = (ImageButton) getView().findViewById(R.id.btn_iab_4);

        btn_iab_1.setOnClickListener(this);
        btn_iab_2.setOnClickListener(this);
        btn_iab_3.setOnClickListener(this);
        btn_iab_4.setOnClickListener(this);

        btn_remove_ads = (ImageButton) getView().findViewById(R.id.btn_remove_ads);
        btn_remove_ads.setOnClickListener(this);

        // A button starts with the purchased background when its app-wide flag is already set, so
        // a reopened screen shows earlier purchases.
        if(GarroNoApp.IsBuyCoin_11000)
        {
            btn_iab_2.setBackgroundResource(R.drawable.btn_shopping_purchased2);
        }

        if(GarroNoApp.IsBuyCoin_23500)
        {
            btn_iab_3.setBackgroundResource(R.drawable.btn_shopping_purchased2);
        }

        if(GarroNoApp.IsBuyCoin_60000)
        {
            btn_iab_4.setBackgroundResource(R.drawable.btn_shopping_purchased2);
        }


        if(GarroNoApp.IsBuyRemoveAds)
        {
            btn_remove_ads.setBackgroundResource(R.drawable.btn_shopping_remove_ad_purchased);
        }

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
     * Replaces any previous purchase listener; null is accepted and only logged, after which
     * purchase taps are dropped by pressedPurchaseCoinListener.
     */
    public void setOnPurchaseCoinClickListener(pressedPurchaseCoinListener listener) {
        Log.d(TAG_MY_NAME, "setOnPurchaseCoinClickListener call !!");
        mPurchaseListener = listener;

        if(mPurchaseListener == null)
            Log.d(TAG_MY_NAME, "setOnPurchaseCoinClickListener null !!");
        else
            Log.d(TAG_MY_NAME, "setOnPurchaseCoinClickListener not null !!");
    }

    /**
     * Forwards to the host listener when one is set; with none, the tap is only logged.
     */
    public void pressedPurchaseCoinListener(int itemIDx)
    {
        if(mPurchaseListener == null)
            Log.d(TAG_MY_NAME, "mPurchaseListener null !!");
        else
            mPurchaseListener.pressedPurchaseCoinListener(itemIDx);
    }

    /**
     * Index 0, 1 and 2 only repaint the matching coin button and leave the IsBuyCoin flags
     * unchanged. Every other value, 3 included, is handled as ad removal: it repaints that button,
     * sets IsBuyRemoveAds, stores buy_remove_ads as Y in the database and refreshes the native ad
     * state through GarroNoApp.
     */
    public void purchasedCoin(int itemIdx) {

        if (itemIdx == 0) {
            btn_iab_2.setBackgroundResource(R.drawable.btn_shopping_purchased2);
        } else if (itemIdx == 1) {
            btn_iab_3.setBackgroundResource(R.drawable.btn_shopping_purchased2);
        } else if (itemIdx == 2) {
            btn_iab_4.setBackgroundResource(R.drawable.btn_shopping_purchased2);
        } else {
            btn_remove_ads.setBackgroundResource(R.drawable.btn_shopping_remove_ad_purchased);
            GarroNoApp.IsBuyRemoveAds = true;
            GarroNoApp.mDataBase.updateBuyHistory("buy_remove_ads", "Y");
            GarroNoApp.setActiveNativeAdStatus();
        }
    }

    public void setOnRewardAdsClickListener(pressedRewardAdsListener listener) {
        mRewardListener = listener;
    }
    public void pressedReward()
    {
        mRewardListener.pressedReward();
    }

    @Override
    public void onClick(View v) {

        // Coin taps are forwarded only while the matching IsBuyCoin flag is false, so a bought
        // item does nothing; for example a tap on btn_iab_3 with IsBuyCoin_23500 set is ignored.
        switch (v.getId()) {

            case R.id.btn_iab_1:
                pressedReward();
                break;

            case R.id.btn_iab_2:
                if(!GarroNoApp.IsBuyCoin_11000) {
                    pressedPurchaseCoinListener(0);
                }
                break;

            case R.id.btn_iab_3:
                if(!GarroNoApp.IsBuyCoin_23500) {
                    pressedPurchaseCoinListener(1);
                }
                break;

            case R.id.btn_iab_4:
                if(!GarroNoApp.IsBuyCoin_60000) {
                    pressedPurchaseCoinListener(2);
                }
                break;

            case R.id.btn_iab_icon_1:
                pressedReward();
                break;

            case R.id.btn_iab_icon_2:
                if(!GarroNoApp.IsBuyCoin_11000) {
                    pressedPurchaseCoinListener(0);
                }
                break;

            case R.id.btn_iab_icon_3:
                if(!GarroNoApp.IsBuyCoin_23500) {
                    pressedPurchaseCoinListener(1);
                }
                break;

            case R.id.btn_iab_icon_4:
                if(!GarroNoApp.IsBuyCoin_60000) {
                    pressedPurchaseCoinListener(2);
                }
                break;

            case R.id.btn_remove_ads:
                if(!GarroNoApp.IsBuyRemoveAds)
                {
                    // Ad removal also needs at least 18000 user points: with 17999 a short toast
                    // is shown and nothing is forwarded, while with 18000 index 3 goes to the
                    // purchase listener.
                    if( GarroNoApp.getUserPoint() < 18000 )
                        Toast.makeText(getActivity(), getString(R.string.in_app_not_point),Toast.LENGTH_SHORT).show();
                    else{
                        pressedPurchaseCoinListener(3);
                    }
                }
                break;
        }
    }
}
