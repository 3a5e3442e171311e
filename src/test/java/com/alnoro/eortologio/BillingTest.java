/*
 * Exercises ads and purchases through real MainActivity and BillingActivity instances. It covers
 * the remove-ads menu item, the banner in the adView container, the unlocked and ad_free
 * preferences, and the buy and watch buttons. BillingClient.addOwnedPurchase seeds purchases
 * before an activity is built. Each step idles the main looper so posted billing and ad results
 * arrive before the assertions. The default shared preferences carry the state the activities
 * share between steps.
 */
package com.alnoro.eortologio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alnoro.eortologio.ui.eortologio.EortologioFragment;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.button.MaterialButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ads.AdView;

/** Remove-ads menu, purchase check, banner and the remove-ads screen, with the billing and ads stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * One day in milliseconds, used for the ad-free end times kept under ad_free.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // optionsMenu is static and outlives a test, so whatever an earlier test left there is
        // cleared first.
        EortologioFragment.optionsMenu = null;
        TestHost.install();
        TestHost.grantContacts();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so billing and ad callbacks posted there are
        // delivered.
        shadowOf(getMainLooper()).idle();
    }

    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static boolean hasBanner(MainActivity a) {
        FrameLayout box = a.findViewById(R.id.adView);
        // A banner counts only when the container's first child is an AdView; an empty container
        // means ads are off.
        return box.getChildCount() > 0 && box.getChildAt(0) instanceof AdView;
    }

    private static boolean removeAdsVisible() {
        return EortologioFragment.optionsMenu.findItem(R.id.remove_ads).isVisible();
    }

    /** Opens the remove-ads screen from the menu item, as the app does. */
    private static BillingActivity openRemoveAds(MainActivity a) {
        ShadowActivity shadow = shadowOf(a);
        shadow.clickMenuItem(R.id.remove_ads);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The menu item must start the screen for result with code 300, and the screen is then
        // built from that same intent.
        assertEquals(300, started.requestCode);
        BillingActivity b = Robolectric.buildActivity(BillingActivity.class, started.intent).setup().get();
        idle();
        return b;
    }

    @Test
    public void resumeWithoutPurchaseInitialisesAdsAndShowsBanner() {
        MainActivity a = main();
        assertTrue(a.adShown);
        assertTrue(hasBanner(a));
        // The default here is true, so passing proves the app wrote false rather than leaving the
        // key unset.
        assertFalse(prefs.getBoolean("unlocked", true));
        assertTrue(removeAdsVisible());
    }

    @Test
    public void buyingIsCancelledAndNothingUnlocks() {
        BillingActivity b = openRemoveAds(main());
        MaterialButton buy = b.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        // With no owned purchase the purchase ends cancelled, reported by a toast, and unlocked
        // stays false.
        buy.performClick();
        idle();
        assertEquals(b.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("unlocked", false));
        assertTrue(removeAdsVisible());
    }

    @Test
    public void ownedPurchaseUnlocks() throws Exception {
        // The purchase is registered before MainActivity is built, so the check the activity runs
        // finds it.
        BillingClient.addOwnedPurchase(RuntimeEnvironment.getApplication(), new Purchase("{\"purchaseToken\":\"t1\"}", ""));
        MainActivity a = main();
        assertTrue(prefs.getBoolean("unlocked", false));
        assertFalse(removeAdsVisible());
        assertFalse(hasBanner(a));

        BillingActivity b = openRemoveAds(a);
        MaterialButton buy = b.findViewById(R.id.buy);
        buy.performClick();
        idle();
        // With the purchase owned, a click leaves the button showing the thank-you text and
        // disabled.
        assertEquals(b.getString(R.string.thank_you), buy.getText().toString());
        assertFalse(buy.isEnabled());
    }

    @Test
    public void alreadyOwnedUnlocksOnlyForAnAcknowledgedPurchase() throws Exception {
        // Both purchases have acknowledged false, and one also has purchaseState 4. The click
        // reports already owned, yet nothing unlocks and the button stays enabled.
        BillingClient.addOwnedPurchase(RuntimeEnvironment.getApplication(), new Purchase("{\"purchaseToken\":\"t2\",\"acknowledged\":false}", ""));
        BillingClient.addOwnedPurchase(RuntimeEnvironment.getApplication(), new Purchase("{\"purchaseToken\":\"t3\",\"purchaseState\":4,\"acknowledged\":false}", ""));
        BillingActivity b = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        MaterialButton buy = b.findViewById(R.id.buy);
        buy.performClick();
        idle();
        assertEquals(b.getString(R.string.already_owned), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("unlocked", false));
        assertTrue(buy.isEnabled());
    }

    @Test
    public void rewardsExtendAdFreeTimeUpToSevenDays() {
        // An expired ad-free end: the first reward runs one day from now, not from the old end.
        prefs.edit().putLong("ad_free", System.currentTimeMillis() - 3 * DAY).apply();
        // Only create() runs here, so before the idle below the watch button is disabled and the
        // progress is 0.
        BillingActivity b = Robolectric.buildActivity(BillingActivity.class).create().get();
        MaterialButton watch = b.findViewById(R.id.watch);
        ProgressBar days = b.findViewById(R.id.days_prog);
        assertFalse(watch.isEnabled());
        assertEquals(0, days.getProgress());
        idle();
        assertTrue(watch.isEnabled());
        assertEquals(b.getString(R.string.watch_ad), watch.getText().toString());

        // Eight rewards, each adding a day up to a cap of seven: rewards 1 to 7 leave 1 to 7 days,
        // and the 8th stays at 7.
        for (int reward = 1; reward <= 8; reward++) {
            watch.performClick();
            idle();
            long left = prefs.getLong("ad_free", 0) - System.currentTimeMillis();
            long expected = Math.min(reward, 7) * DAY;
            // Time left must be at most the expected span and within a minute of it, which allows
            // for the time between the reward and this reading.
            assertTrue("reward " + reward + ": " + left, left <= expected && left > expected - 60_000);
            // The progress bar holds the remaining ad-free milliseconds, to within a minute.
            assertEquals(left, days.getProgress(), 60_000);
        }
    }

    @Test
    public void clockSetBackDropsAdFreeTime() {
        prefs.edit().putLong("ad_free", System.currentTimeMillis() + 3 * DAY).apply();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(hasBanner(c.get()));

        // Pausing has the app save a time under protectAds; the next line replaces it with one an
        // hour ahead.
        c.pause();
        // The clock now reads earlier than the pause time the app saved.
        prefs.edit().putLong("protectAds", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)).apply();
        c.resume();
        idle();
        // On resume the app sees the clock behind protectAds, so it sets ad_free to 0 and shows
        // the banner again.
        assertEquals(0, prefs.getLong("ad_free", -1));
        assertTrue(hasBanner(c.get()));
    }
}
