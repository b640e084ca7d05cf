/*
 * Shop screen that raises the tape limit in three packs: two tapes, five tapes or unlimited. A
 * button press checks that the pack is not owned (owning unlimited covers all three) and that
 * GarroNoApp.getUserPoint() reaches its price. It then forwards item index 0, 1 or 2 to the
 * registered listener. purchasedTapeLimited applies an index's result to the GarroNoApp flags and
 * TapeLimitNumber, writes the buy history and swaps in the purchased button art. A separate
 * IabHelper callback maps store SKUs onto the same flags and shows a dialog.
 */
package com.garrono.ui.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.application.inappbilling.IabHelper;
import com.garrono.application.inappbilling.IabResult;
import com.garrono.application.inappbilling.Purchase;

public class FragmentInAppTape extends Fragment implements View.OnClickListener {

    private pressedPurchaseTapeLimitedListener  mPurchaseListener;
    public static final String TAG_MY_NAME = "FragmentInAppTape";

    private ImageView mBtnStarBuyTwoTape;


    private Button mBuyTwoTapesButton;
    private Button mBuyFiveTapesButton;
    private Button mBuyUnlimitedTapesButton;

    /**
     * Opened in private mode (0) on the "SkinPref" file when the view is ready.
     */
    public SharedPreferences SkinPref;
    public SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_iab_tape,container,false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        SkinPref = getActivity().getSharedPreferences("SkinPref",0);
        editor = SkinPref.edit();


        mBuyTwoTapesButton = (Button)getView().findViewById(R.id.buy_two_tape_button);
        mBuyFiveTapesButton = (Button)getView().findViewById(R.id.buy_five_tape_button);
        mBuyUnlimitedTapesButton = (Button)getView().findViewById(R.id.buy_unlimited_tape_button);


        mBuyTwoTapesButton.setOnClickListener(this);
        mBuyFiveTapesButton.setOnClickListener(this);
        mBuyUnlimitedTapesButton.setOnClickListener(this);

        // Packs already owned show their purchased background from the start; the unlimited pack
        // uses its own purchased drawable.
        if ( GarroNoApp.IsBuyTwoTapes ) {
            mBuyTwoTapesButton.setBackgroundResource(R.drawable.btn_shopping_purchased);
        }
        if ( GarroNoApp.IsBuyFiveTapes ) {
            mBuyFiveTapesButton.setBackgroundResource(R.drawable.btn_shopping_purchased);
        }
        if ( GarroNoApp.IsBuyUnlimitedTapes ) {
            mBuyUnlimitedTapesButton.setBackgroundResource(R.drawable.btn_shopping_25000_purchased);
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
     * Replaces any earlier listener; passing null leaves presses only logged.
     */
    public void setOnPurchaseTapeLimitedClickListener(pressedPurchaseTapeLimitedListener _listener) {
        Log.d(TAG_MY_NAME, "setOnPurchaseTapeLimitedClickListener call !!");
        mPurchaseListener = _listener;
        if (mPurchaseListener == null) {
            Log.d(TAG_MY_NAME, "setOnPurchaseTapeLimitedClickListener null !!");
        } else {
            Log.d(TAG_MY_NAME, "setOnPurchaseTapeLimitedClickListener not null !!");
        }
    }
    /**
     * Forwards the index to the listener when one is set; otherwise the press is only logged.
     */
    public void pressedPurchaseTapeLimited(int itemIDx) {
        if (mPurchaseListener == null)
        {
            Log.d(TAG_MY_NAME, "mPurchaseListener null !!");
        }
        else {
            mPurchaseListener.pressedPurchaseTapeLimited(itemIDx);
        }
    }

    /**
     * Index 0 adds two tapes and index 1 adds five. Any other index sets the limit to 99999 rather
     * than adding. The new limit is written to the buy history as a string, so a limit of 3
     * becomes "5" after index 0. GarroNoApp.callBuyHistoryDatabase runs after each pair of writes.
     */
    public void purchasedTapeLimited(int itemIdx)
    {
        Log.d(TAG_MY_NAME, "purchasedTapeLimited itemIdx : " + itemIdx );
        if ( itemIdx == 0 ) {
            GarroNoApp.IsBuyTwoTapes = true;
            GarroNoApp.TapeLimitNumber += 2;

            GarroNoApp.mDataBase.updateBuyHistory("buy_two_tapes","Y");
            GarroNoApp.mDataBase.updateBuyHistory("tapes_count", String.valueOf(GarroNoApp.TapeLimitNumber));
            GarroNoApp.callBuyHistoryDatabase();

            mBuyTwoTapesButton.setBackgroundResource(R.drawable.btn_shopping_purchased);
        } else if ( itemIdx == 1 ) {
            GarroNoApp.IsBuyFiveTapes = true;
            GarroNoApp.TapeLimitNumber += 5;

            GarroNoApp.mDataBase.updateBuyHistory("buy_five_tapes","Y");
            GarroNoApp.mDataBase.updateBuyHistory("tapes_count", String.valueOf(GarroNoApp.TapeLimitNumber));
            GarroNoApp.callBuyHistoryDatabase();

            mBuyFiveTapesButton.setBackgroundResource(R.drawable.btn_shopping_purchased);
        } else {
            GarroNoApp.IsBuyUnlimitedTapes = true;
            GarroNoApp.TapeLimitNumber = 99999;

            GarroNoApp.mDataBase.updateBuyHistory("buy_unlimited_tapes","Y");
            GarroNoApp.mDataBase.updateBuyHistory("tapes_count", String.valueOf(GarroNoApp.TapeLimitNumber));
            GarroNoApp.callBuyHistoryDatabase();

            mBuyUnlimitedTapesButton.setBackgroundResource(R.drawable.btn_shopping_25000_purchased);
        }
    }

    /**
     * Prices in points are 10000 for two tapes, 18000 for five and 25000 for unlimited. Owning
     * unlimited blocks the smaller packs, and owning a pack blocks buying it again. A shortfall
     * shows a toast and returns before the listener is reached.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_five_tape_button:

                if ( GarroNoApp.IsBuyUnlimitedTapes == false && !GarroNoApp.IsBuyFiveTapes ) {
                    if ( GarroNoApp.getUserPoint() < 18000 ) {
                        Toast.makeText(getActivity(), getString(R.string.in_app_not_point), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    pressedPurchaseTapeLimited(1);
                }

                break;
            case R.id.buy_two_tape_button:

                if ( GarroNoApp.IsBuyUnlimitedTapes == false && !GarroNoApp.IsBuyTwoTapes ) {
                    if ( GarroNoApp.getUserPoint() < 10000 ) {
                        Toast.makeText(getActivity(), getString(R.string.in_app_not_point), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    pressedPurchaseTapeLimited(0);
                }

                break;
            case R.id.buy_unlimited_tape_button:

                if ( GarroNoApp.IsBuyUnlimitedTapes == false ) {
                    if ( GarroNoApp.getUserPoint() < 25000 ) {
                        Toast.makeText(getActivity(), getString(R.string.in_app_not_point), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    pressedPurchaseTapeLimited(2);
                }

                break;
        }
    }


    /**
     * Receives the index of the pack whose point check has passed: 0 for two tapes, 1 for five, 2
     * for unlimited.
     */
    public interface pressedPurchaseTapeLimitedListener{
        public void pressedPurchaseTapeLimited( int itemIdx);
    }


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Stops with no change when the helper is gone, when the result failed, or when payload
        // verification fails. Otherwise each matching SKU sets its flag, changes TapeLimitNumber
        // like the matching index in purchasedTapeLimited, and thanks the user in a dialog.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {

            if (GarroNoApp.mHelper == null) return;
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!GarroNoApp.verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            if(purchase.getSku().equals("buytwotapes")){
                GarroNoApp.IsBuyTwoTapes = true;
                GarroNoApp.TapeLimitNumber += 2;
                alert("Thank you for buying two tapes!");
            }

            if(purchase.getSku().equals("buyfivetapes")){
                GarroNoApp.IsBuyFiveTapes = true;
                GarroNoApp.TapeLimitNumber += 5;
                alert("Thank you for buying five tapes!");
            }

            if(purchase.getSku().equals("buyunlimitedtapes")){
                GarroNoApp.IsBuyUnlimitedTapes = true;
                GarroNoApp.TapeLimitNumber = 99999;
                alert("Thank you for buying unlimited tapes!");
            }

        }
    };

    String payload = "";

    /**
     * Logs at error level, then shows the same text prefixed with "Error: " in a dialog.
     */
    void complain(String message) {
        Log.e("FragmentInAppTape", "**** GarroNo Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Uses the host activity as the dialog context. The single OK button has no handler and simply
     * closes the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("FragmentInAppTape", "Showing alert dialog: " + message);
        bld.create().show();
    }
}
