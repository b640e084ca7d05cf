/*
 * Exercises the app's stores under Robolectric: the in-app store with its points tab, the skin
 * store, the tape store, and the skin fragment hosted on its own. Helpers open each screen with
 * setup and then run the main looper, and every click runs it again, so posted work is done before
 * any assertion. Results are read from static state on GarroNoApp (points, purchase flags,
 * TapeLimitNumber, PlayerSkinId), from buy history rows in the database and from the saved
 * preference. callBuyHistoryDatabase reloads the flags from those rows where a test checks what
 * was stored.
 */
package com.garrono;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrono.application.GarroNoApp;
import com.garrono.ui.activities.FragmentInAppSkin;
import com.garrono.ui.activities.InAppStoreActivity;
import com.garrono.ui.activities.Player.PlayerActivity;
import com.garrono.ui.activities.SkinStoreActivity;
import com.garrono.ui.activities.TapeStoreActivity;
import com.garrono.utils.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The intent names the screen class explicitly; the looper then runs whatever the screen
     * posted while starting.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and then runs posted work, so a purchase's effects are visible on return.
     */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The buy/use button of row i in a skin list of the store's first tab. */
    private static View row(Activity store, int list, int i) {
        // Rows are the direct children of the list layout in layout order, and the button is
        // looked up inside row i.
        return ((ViewGroup) store.findViewById(list)).getChildAt(i).findViewById(R.id.btn_purchase_player);
    }

    private static void pointsTab(Activity store) {
        ((TabLayout) store.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
    }

    private static String history(String item) {
        // History is stored as a string per item, and the tests compare it with Y, N or a count
        // such as 5.
        return GarroNoApp.mDataBase.getBuyHistory(item);
    }

    private static int savedSkin() {
        // A fresh manager reads the stored preference, so this shows what was saved rather than
        // the static PlayerSkinId.
        return new SharedPreferenceManager(RuntimeEnvironment.getApplication()).getPlayerSkinId();
    }

    @Test
    public void pointPackThroughBillingAnsweredUnpaidChangesNothing() {
        InAppStoreActivity store = open(InAppStoreActivity.class);
        pointsTab(store);

        // The rewarded video of the ads stand-in never loads, so it grants nothing.
        click(store, R.id.btn_iab_1);
        // Without payNextPurchase, billing answers unpaid: no points are added, the flag stays
        // false and the history stays N.
        click(store, R.id.btn_iab_2);
        assertEquals(0, GarroNoApp.getUserPoint());
        assertFalse(GarroNoApp.IsBuyCoin_11000);
        assertEquals("N", history("buy_coin_11000"));

        // Only the test's own call makes billing answer paid.
        GarroNoApp.mHelper.payNextPurchase();
        // The icon button buys the same 11000-point pack; paid, it sets the points, the history
        // row and the local save flag together.
        click(store, R.id.btn_iab_icon_2);
        assertEquals(11000, GarroNoApp.getUserPoint());
        assertEquals("Y", history("buy_coin_11000"));
        assertEquals("Y", GarroNoApp.sPref.getLocalSaveCoin11000());

        // A pack is bought once: a second tap starts no purchase.
        GarroNoApp.mHelper.payNextPurchase();
        click(store, R.id.btn_iab_2);
        assertEquals(11000, GarroNoApp.getUserPoint());
    }

    @Test
    public void skinTapeSkinAndPackageBoughtWithPoints() {
        // Exactly enough for three purchases: 10000 + 10000 + 25000 = 45000, which leaves 0 at the
        // end.
        GarroNoApp.addUserPoint(10000 + 10000 + 25000);
        InAppStoreActivity store = open(InAppStoreActivity.class);

        // Player skin row 0 costs 10000, taking 45000 to 35000, and PlayerSkinId is then 0.
        click(row(store, R.id.layout_player_skin, 0));
        assertEquals(35000, GarroNoApp.getUserPoint());
        assertEquals(0, GarroNoApp.PlayerSkinId);
        // Tape skin row 0 costs 10000, taking 35000 to 25000.
        click(row(store, R.id.layout_tape_skin, 0));
        assertEquals(25000, GarroNoApp.getUserPoint());
        // The second package takes the remaining 25000.
        click(store, R.id.buy_all_skins_button_2);
        assertEquals(0, GarroNoApp.getUserPoint());

        // The label is read only after a second of looper time, so delayed updates have had their
        // chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", ((TextView) store.findViewById(R.id.txt_point)).getText().toString());
        assertEquals("Y", history("buy_indiepink_tape"));
        assertEquals("Y", history("buy_inner_tape_01"));
        assertEquals("Y", history("buy_package2_tape"));
        // Flags are reloaded from history, so the assertions below check what was stored, not only
        // what the clicks set.
        GarroNoApp.callBuyHistoryDatabase();
        assertTrue(GarroNoApp.IsBuyIndiepinkTape);
        assertTrue(GarroNoApp.IsBuyInnerTape01);
        // Package 2 marks all-skins and four coloured tapes as bought, but not mint.
        assertTrue(GarroNoApp.IsBuyAllSkins && GarroNoApp.IsBuyRedTape && GarroNoApp.IsBuySilverTape
                && GarroNoApp.IsBuyBlueTape && GarroNoApp.IsBuyPinkTape);
        assertFalse(GarroNoApp.IsBuyMintTape);
    }

    @Test
    public void tapeSlotsAndAdRemovalBoughtWithPoints() {
        // 10000 for two more tapes, 25000 for unlimited and 18000 for removing ads: 53000 in all,
        // leaving 0.
        GarroNoApp.addUserPoint(10000 + 25000 + 18000);
        InAppStoreActivity store = open(InAppStoreActivity.class);

        click(store, R.id.buy_two_tape_button);
        // The limit goes from 3 to 5, and 5 is stored as tapes_count.
        assertEquals(5, GarroNoApp.TapeLimitNumber);
        assertEquals("5", history("tapes_count"));
        click(store, R.id.buy_unlimited_tape_button);
        assertEquals(99999, GarroNoApp.TapeLimitNumber);
        pointsTab(store);
        click(store, R.id.btn_remove_ads);
        assertEquals(0, GarroNoApp.getUserPoint());
        // Removing ads turns the native ad status off.
        assertFalse(GarroNoApp.getActiveNativeAdStatus());

        // Unlimited owned: +5 is not sold on top of it.
        GarroNoApp.addUserPoint(18000);
        click(store, R.id.buy_five_tape_button);
        // The refused purchase spends none of the 18000 points.
        assertEquals(18000, GarroNoApp.getUserPoint());

        GarroNoApp.callBuyHistoryDatabase();
        // Reloaded from history, the limit stays 99999, and the five-tape flag is false because
        // that purchase was refused.
        assertEquals(99999, GarroNoApp.TapeLimitNumber);
        assertTrue(GarroNoApp.IsBuyTwoTapes && GarroNoApp.IsBuyUnlimitedTapes && GarroNoApp.IsBuyRemoveAds);
        assertFalse(GarroNoApp.IsBuyFiveTapes);
    }

    @Test
    public void withoutEnoughPointsNothingIsBought() {
        // One point short of 10000, the lowest price tried here, so every purchase below is
        // refused.
        GarroNoApp.addUserPoint(9999);
        InAppStoreActivity store = open(InAppStoreActivity.class);

        click(row(store, R.id.layout_player_skin, 0));
        click(row(store, R.id.layout_tape_skin, 0));
        click(store, R.id.buy_all_skins_button_1);
        click(store, R.id.buy_two_tape_button);
        pointsTab(store);
        click(store, R.id.btn_remove_ads);

        // Each of the five refused taps shows one toast, and the last one carries the
        // not-enough-points text.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(store.getString(R.string.in_app_not_point), ShadowToast.getTextOfLatestToast());
        assertEquals(9999, GarroNoApp.getUserPoint());
        GarroNoApp.callBuyHistoryDatabase();
        assertFalse(GarroNoApp.IsBuyIndiepinkTape || GarroNoApp.IsBuyInnerTape01 || GarroNoApp.IsBuyAllSkins2
                || GarroNoApp.IsBuyTwoTapes || GarroNoApp.IsBuyRemoveAds);
        // The limit and skin are still at their starting values, 3 and 8.
        assertEquals(3, GarroNoApp.TapeLimitNumber);
        assertEquals(8, GarroNoApp.PlayerSkinId);
    }

    @Test
    public void ownedSkinChosenBecomesPlayerSkinAndIsKept() {
        // Red tape is marked bought and the flags are reloaded before the store opens, so row 4
        // needs no points.
        GarroNoApp.mDataBase.updateBuyHistory("buy_red_tape", "Y");
        GarroNoApp.callBuyHistoryDatabase();
        InAppStoreActivity store = open(InAppStoreActivity.class);

        click(row(store, R.id.layout_player_skin, 4));
        // Choosing an owned skin spends nothing and sets both the static id and the saved
        // preference.
        assertEquals(4, GarroNoApp.PlayerSkinId);
        assertEquals(4, savedSkin());
        assertEquals(0, GarroNoApp.getUserPoint());

        // The default skin needs no purchase.
        click(row(store, R.id.layout_player_skin, 8));
        assertEquals(8, savedSkin());
    }

    @Test
    public void skinStoreStarsUnlockSkinChosenKeptTapesTabOpensTapeStore() {
        SkinStoreActivity skins = open(SkinStoreActivity.class);

        // With 4 stars the five-star unlock is refused; with 5 it succeeds, spending the stars
        // back to 0.
        GarroNoApp.mDataBase.updateStarCount(4);
        click(skins, R.id.five_star_red_tape);
        assertFalse(GarroNoApp.IsStarBuyRedTape);
        GarroNoApp.mDataBase.updateStarCount(5);
        click(skins, R.id.five_star_red_tape);
        assertTrue(GarroNoApp.IsStarBuyRedTape);
        assertEquals("Y", history("buy_red_tape"));
        assertEquals("0", GarroNoApp.mDataBase.getStarCount());

        // Red tape is owned now, so its button selects skin 4 and saves it.
        click(skins, R.id.red_tape_button);
        assertEquals(4, GarroNoApp.PlayerSkinId);
        assertEquals(4, savedSkin());

        // Billing answers unpaid.
        click(skins, R.id.silver_tape_button);
        // The unpaid answer leaves silver unbought and the chosen skin unchanged.
        assertFalse(GarroNoApp.IsBuySilverTape);
        assertEquals(4, GarroNoApp.PlayerSkinId);

        click(skins, R.id.tapes_tap_button);
        // The tapes tab starts the tape store and finishes the skin store; that same intent is
        // then used to build the tape store.
        Intent next = shadowOf(skins).getNextStartedActivity();
        assertEquals(TapeStoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(skins.isFinishing());
        TapeStoreActivity tapes = Robolectric.buildActivity(TapeStoreActivity.class, next).setup().get();
        idle();
        assertNotNull(tapes.findViewById(R.id.buy_two_tape_button));
    }

    @Test
    public void skinStoreChoiceIsTheSkinThePlayerShows() {
        // Mint is owned before the store opens, so choosing it needs no purchase.
        GarroNoApp.mDataBase.updateBuyHistory("buy_mint_tape", "Y");
        GarroNoApp.callBuyHistoryDatabase();
        SkinStoreActivity skins = open(SkinStoreActivity.class);

        // Yellow selects skin 8, which the player shows as main_player.
        click(skins, R.id.yellow_tape_button);
        assertEquals(8, GarroNoApp.PlayerSkinId);
        assertEquals(8, savedSkin());
        assertEquals(R.drawable.main_player, playerLook());

        click(skins, R.id.mint_tape_button);
        // Mint selects skin 2 and the mint background.
        assertEquals(2, GarroNoApp.PlayerSkinId);
        assertEquals(2, savedSkin());
        assertEquals(R.drawable.main_player_mint, playerLook());
    }

    private static int playerLook() {
        // A fresh player screen is opened on each call, so it shows the skin saved at that moment;
        // getCreatedFromResId names the drawable behind its background.
        PlayerActivity player = open(PlayerActivity.class);
        return shadowOf(player.findViewById(R.id.player_main_background).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tapeStoreBuysTwoTapesWithPoints() {
        GarroNoApp.addUserPoint(9999);
        TapeStoreActivity tapes = open(TapeStoreActivity.class);

        click(tapes, R.id.buy_two_tape_button);
        // 9999 is refused with the not-enough-points toast, and the points and limit stay as they
        // were.
        assertEquals(tapes.getString(R.string.in_app_not_point), ShadowToast.getTextOfLatestToast());
        assertEquals(9999, GarroNoApp.getUserPoint());
        assertEquals(3, GarroNoApp.TapeLimitNumber);

        // One more point makes exactly 10000, which the purchase spends to 0 while the limit goes
        // from 3 to 5.
        GarroNoApp.addUserPoint(1);
        click(tapes, R.id.buy_two_tape_button);
        assertEquals(0, GarroNoApp.getUserPoint());
        assertEquals(5, GarroNoApp.TapeLimitNumber);
        assertEquals("5", history("tapes_count"));
    }

    @Test
    public void fragmentTwinUnlocksWithStarsAndChoosesSkin() {
        // The skin fragment is hosted in a plain FragmentActivity, and commitNow attaches it at
        // once so its buttons can be found through the host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentInAppSkin()).commitNow();
        GarroNoApp.mDataBase.updateStarCount(5);

        click(host, R.id.mint_tape_button);
        // Before the unlock, tapping mint does not make it bought.
        assertFalse(GarroNoApp.IsBuyMintTape);
        // Five stars unlock mint: history becomes Y and the star count returns to 0.
        click(host, R.id.five_star_mint_tape);
        assertEquals("Y", history("buy_mint_tape"));
        assertEquals("0", GarroNoApp.mDataBase.getStarCount());
        click(host, R.id.mint_tape_button);
        // Mint, now owned and chosen in the fragment, is saved as 7.
        assertEquals(7, savedSkin());
    }
}
