/*
 * Wraps a Play Billing client so the app learns when billing is ready and which in-app purchases
 * the user owns, and shows a banner ad when billing setup returns code 3. The constructor builds
 * the client and connects at once, reporting readiness through PurchaseListener.onBillingReady.
 * Later, checkPurchases goes through runWhenReady, which reuses the live connection or reconnects
 * first. The billingReady flag, set by connectBilling's callbacks, decides between the two.
 * Purchases from a query and from the client's own update callback both end in onPurchasesUpdated,
 * which forwards them only on response code 0.
 */
package com.alnoro.eortologio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.alnoro.eortologio.ui.eortologio.EortologioFragment;

import java.util.List;

import app.calendar.CalendarUtils;

import ads.AdRequest;
import ads.AdSize;
import ads.AdView;

public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Callbacks the owner implements: onBillingReady fires after a successful connection, and
     * onPurchasesLoaded with each successful purchase list.
     */
    public interface PurchaseListener {
        void onBillingReady();
        void onPurchasesLoaded(List<Purchase> purchases);
    }

    Activity activity;
    /**
     * Response code of the most recent setup attempt, stored whatever the outcome.
     */
    int lastResponseCode;
    PurchaseListener listener;
    BillingClient billingClient;
    /**
     * True between a successful setup and a disconnect, and read by runWhenReady to decide whether
     * to reconnect.
     */
    boolean billingReady = false;

    public BillingHelper(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build();
        // The readiness callback runs only if setup returns 0; on any other code it is never
        // called.
        connectBilling(listener::onBillingReady);
    }

    /** Runs the action at once when billing is ready, otherwise connects first. */
    private void runWhenReady(Runnable action) {
        if (billingReady) {
            action.run();
        } else {
            connectBilling(action);
        }
    }

    private void queryInAppPurchases() {
        // Queries owned one-time products synchronously; "inapp" is the product type string the
        // library expects.
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
        handlePurchaseResult(result);
    }

    private void handlePurchaseResult(Purchase.PurchasesResult result) {
        if (billingClient == null) {
            return;
        }
        // Only a code 0 query result is forwarded; other codes drop the result, so the listener
        // hears nothing.
        if (result.getResponseCode() == 0) {
            // Routes through onPurchasesUpdated, so queried purchases reach the listener by the
            // same path as pushed updates.
            onPurchasesUpdated(BillingResult.newBuilder().build(), result.getPurchasesList());
        }
    }

    public AdSize computeAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Banner width in dp, truncated; for example, 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
    }
    public void checkPurchases() {
        runWhenReady(() -> queryInAppPurchases());
    }
     public void connectBilling(Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenReady reconnect instead of using the
                // dropped connection.
                billingReady = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    billingReady = true;
                    // A pending action, such as a purchase query, runs only after a successful
                    // setup; any other result discards it.
                    if (onConnected != null) {
                         onConnected.run();
                    }
                } else if (billingResult.getResponseCode() == 3) {
                    // On code 3 the app is treated as locked: the unlocked preference is cleared,
                    // the remove-ads item is hidden and a banner is loaded.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
                        activity.getApplicationContext()
                    );
                    SharedPreferences.Editor settingsEditor = settings.edit();
                    settingsEditor.putBoolean("unlocked", false);
                    settingsEditor.apply();
                    // Any exception from looking up or hiding the menu item is swallowed, so the
                    // banner below is still set up.
                    try {
                        MenuItem removeAdsItem = EortologioFragment.optionsMenu.findItem(R.id.remove_ads);
                        removeAdsItem.setVisible(false);
                    } catch (Exception e) {
                    }

                    // Without a network the banner is not created at all.
                    if (CalendarUtils.isNetworkAvailable(activity.getApplicationContext())) {
                        FrameLayout mAdView = (FrameLayout) activity.findViewById(R.id.adView);
                        AdView adView = new AdView(activity.getApplicationContext());
                        // Debuggable builds use one ad unit id and other builds the other.
                        if (CalendarUtils.isDebuggable(activity.getApplicationContext())) {
                            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                        } else {
                            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        }
                        mAdView.addView(adView);

                        AdRequest adRequest = new AdRequest.Builder().build();

                        AdSize adSize = computeAdSize();
                        // The size is set before loadAd, since the ad view needs it to request an
                        // ad.
                        adView.setAdSize(adSize);

                        // Load the ad.
                        adView.loadAd(adRequest);
                    }
                }
                lastResponseCode = billingResult.getResponseCode();
            }
        });
    }
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchases are forwarded only on code 0, and the list is passed as given.
        if(billingResult.getResponseCode() == 0) {
            listener.onPurchasesLoaded(purchases);
        }
    }
}
