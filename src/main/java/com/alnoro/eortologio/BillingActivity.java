/*
 * Offers two ways to remove ads: a one-time in-app purchase of "eortologio_plus" through Play
 * Billing, and rewarded ads that extend an "ad_free" end time kept in the default shared
 * preferences. onCreate shows the remaining ad-free time in the progress bar and connects the
 * billing client. Once billing setup succeeds it queries the product's details and enables the buy
 * button, then preloads a rewarded ad. Purchase results arrive in onPurchasesUpdated; new
 * purchases are acknowledged first, and only a successful acknowledgement reaches setAdFree, which
 * stores "unlocked" and locks the buy button. Each earned reward saves a new end time and loads
 * the next ad, so the watch button is disabled between ads.
 */
package com.alnoro.eortologio;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.button.MaterialButton;
import com.alnoro.eortologio.ui.eortologio.EortologioFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.LoadAdError;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import rewarded.RewardItem;
import rewarded.RewardedAd;
import rewarded.RewardedAdLoadCallback;

import app.calendar.CalendarUtils;
import app.calendar.ThemeHelper;

/**
 * Registers itself as the billing client's purchase listener, so the result of every flow launched
 * here comes back through onPurchasesUpdated.
 */
public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    // Billing
    private BillingClient billingClient;
    /**
     * Holds the single product id, filled only after billing setup succeeds.
     */
    List<String> skuList;
    /**
     * Set by the details response and read by onBuyClicked, which can only run after the buy
     * button is enabled in that same response.
     */
    SkuDetails skuDetails;
    MaterialButton buyButton;
    MaterialButton watchAdButton;
    // Advertising
    private RewardedAd rewardedAd;
    /**
     * Its progress value is the remaining ad-free time in milliseconds, not in days.
     */
    ProgressBar daysProgress;
    /**
     * Replaced by a fresh instance each time the current time is needed, in onCreate and on each
     * reward.
     */
    Calendar calendar;

    /**
     * Acknowledgement runs asynchronously; the unlock is applied only from onAcknowledged, once
     * the result comes back.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(params, billingResult -> onAcknowledged(billingResult));
    }

    /**
     * restorePurchases()
     * Returns true if the user owns an acknowledged in-app purchase.
     * Unacknowledged purchases that are not pending are consumed.
     */
    private boolean restorePurchases() {
        // The purchase list is returned directly rather than through a callback, which lets this
        // method answer with a boolean.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        // 0: OK
        if (purchasesResult.getResponseCode() == 0) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.isAcknowledged()) {
                        // The first acknowledged purchase ends the scan with true; purchases after
                        // it are neither checked nor consumed.
                        return true;
                    } else {
                        // 2: pending
                        if (purchase.getPurchaseState() != 2) {
                            // Consumption only starts here and is not awaited, so this purchase
                            // still counts as not owned.
                            consumePurchases(Collections.singletonList(purchase));
                        }
                    }
                }
            }
        }
        // Reached on a non-OK response, a null or empty list, or when no purchase is acknowledged.
        return false;
    }

    /**
     * Sends one asynchronous consume request per purchase, keyed by its token; every result goes
     * to onConsumeResult, which takes no action.
     */
    private void consumePurchases(List<Purchase> purchases) {
        for (final Purchase purchase : purchases) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> onConsumeResult(billingResult, outToken));
        }
    }

    private static void onConsumeResult(BillingResult billingResult, String outToken) {
    }

    /**
     * Code 0 means OK; any other result leaves the unlock unapplied and shows no message.
     */
    private void onAcknowledged(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            setAdFree(true);
        }
    }

    /**
     * The purchase outcome is delivered to onPurchasesUpdated, not returned here.
     */
    private void onBuyClicked(View v) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // Launch the billingClient flow
        billingClient.launchBillingFlow(this, flowParams);
    }


    /**
     * Extends the stored "ad_free" end time after a rewarded ad, keeping it at most seven days
     * ahead of now. Worked examples: nothing stored (0) gives one day; three days left becomes
     * four; six and a half days left becomes min(7.5, 7), so seven days. The reward item itself is
     * never read.
     */
    private void onAdRewardEarned(RewardItem reward) {
        // Παιρνάει τις υπάρχουσες ρυθμίσεις
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Εφαρμόζεται ο νέος υπολογισμός
        calendar = Calendar.getInstance();
        long adFree = defaultPrefs.getLong("ad_free", 0);
        if (adFree <= calendar.getTimeInMillis()) {
            // No stored time, or it has run out: the ad-free period runs one day from now.
            adFree = calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1);
        } else if ((adFree - calendar.getTimeInMillis()) < TimeUnit.DAYS.toMillis(7)) {
            // Under seven days left: one more day is added to the stored end, so repeated rewards
            // stack a day at a time, up to seven days from now.
            adFree = Math.min(adFree + TimeUnit.DAYS.toMillis(1), calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(7));
            // The congratulations message appears only on this branch; the first branch saves
            // without a message.
            Toast.makeText(this, getResources().getString(R.string.congratulations), Toast.LENGTH_SHORT).show();
        } else if ((adFree - calendar.getTimeInMillis()) >= TimeUnit.DAYS.toMillis(7)) {
            // Seven days or more left: the end is pulled back to exactly seven days from now, so
            // further rewards never push it beyond that.
            adFree = calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(7);
            Toast.makeText(this, getString(R.string.seven_days), Toast.LENGTH_SHORT).show();

        }

        // Σώζονται οι αλλαγές
        SharedPreferences.Editor editor = defaultPrefs.edit();
        // The end time saved here is what onCreate of this screen and MainActivity's purchase
        // check compare with the clock.
        editor.putLong("ad_free", adFree);
        editor.apply();

        // Update στην progress bar  ώστε να φαίνεται οπτικά το διαθέσιμο χρόνο
        int days = Integer.parseInt(Long.toString(adFree - calendar.getTimeInMillis()));
        // The remaining milliseconds become the progress value, e.g. one day left gives
        // 86,400,000, and the seven-day cap of 604,800,000 still fits in an int. The animated
        // setProgress overload requires API 24 (N).
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            daysProgress.setProgress(days, true);
        } else {
            daysProgress.setProgress(days);
        }

        // Ξαναφορτώνεται το ad στην μνήμη για να είναι έτοιμο για επανάληψη
        loadRewardedAd();
    }

    private void onWatchAdClicked(View v) {
        // Does nothing until an ad has loaded, because rewardedAd stays null before that.
        if (rewardedAd != null) {
            // Shows the ad; the reward extends the ad-free time
            rewardedAd.show(this, reward -> onAdRewardEarned(reward));
        }
    }

    /**
     * loadRewardedAd()
     * Caches an Ad, in order to proceed immediately
     */
    private void loadRewardedAd() {
        // Initializes rewarded ad callbacks
        String rewardId;
        // Debuggable builds request the test ad unit id resource, and release builds request the
        // real one.
        if (CalendarUtils.isDebuggable(this)) {
            rewardId = getResources().getString(R.string.reward_ad_id_test);
        } else {
            rewardId = getResources().getString(R.string.reward_ad_id);
        }

        // Both full-screen callbacks are empty, so showing or dismissing the ad changes nothing on
        // this screen.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }

        };

        RewardedAd.load(this, rewardId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                // A loaded ad re-enables the button and replaces the waiting text. A failed load
                // changes neither, so the button keeps the disabled state set at the end of this
                // method.
                watchAdButton.setEnabled(true);
                rewardedAd = ad;
                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                watchAdButton.setText(getString(R.string.watch_ad));

            }
        });
        // Inits the button for obtaining the duration in case the user initiates the process
        watchAdButton.setEnabled(false);
        // Until onAdLoaded runs, the button stays disabled and shows the wait text, so a tap can't
        // reach an ad that isn't loaded.
        watchAdButton.setText(getString(R.string.wait));

    }

    /**
     * Only true changes anything; false, as restorePurchases() returns when it finds no
     * acknowledged purchase, leaves the screen as it is. On true it hides the remove-ads item in
     * EortologioFragment's static options menu and stores "unlocked", which MainActivity checks on
     * resume. It then turns the buy button into a disabled thank-you label.
     */
    public void setAdFree(boolean restorePurchases) {
        if (restorePurchases) {
            MenuItem yourMenuItem;
            yourMenuItem = EortologioFragment.optionsMenu.findItem(R.id.remove_ads);
            yourMenuItem.setVisible(false);
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putBoolean("unlocked", true);
            editor.apply();
            buyButton.setText(getString(R.string.thank_you));
            buyButton.setEnabled(false);
        }
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only codes 0 (OK), 7 (already owned) and 1 (canceled by the user) are handled; any other
        // response is ignored without a message.
        switch (billingResult.getResponseCode()) {
            case 0: // OK
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // A new purchase unlocks only after its acknowledgement succeeds; one that
                        // is already acknowledged unlocks at once.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        } else {
                            setAdFree(true);
                        }
                    }
                }
                break;
            case 7: // item already owned
                Toast.makeText(this, getString(R.string.already_owned), Toast.LENGTH_SHORT).show();
                // The ownership is checked again against the queried purchases, and setAdFree acts
                // only if an acknowledged purchase turns up.
                setAdFree(restorePurchases());
                break;
            case 1: // canceled by the user
                Toast.makeText(this, getString(R.string.canceled), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        buyButton = findViewById(R.id.buy);
        watchAdButton = findViewById(R.id.watch);
        // Kept disabled until product details arrive, so onBuyClicked never runs with skuDetails
        // unset.
        buyButton.setEnabled(false);
        daysProgress = findViewById(R.id.days_prog);
        calendar = Calendar.getInstance();
        // With nothing stored, the default 0 makes diff negative, and the bar keeps its value from
        // the layout.
        long diff = preferences.getLong("ad_free", 0) - calendar.getTimeInMillis();
        if (diff > 0) {
            int days = Integer.parseInt(Long.toString(diff));
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                daysProgress.setProgress(days, true);
            } else {
                daysProgress.setProgress(days);
            }
        }

        // Build and register the billing client
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases().build();

        // Initialize BillingClient connection
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            // A null list makes requireNonNull throw, which shows the billing error toast; an
            // empty list leaves the button disabled. Each item overwrites the field, so with one
            // requested product it ends up holding that product's details.
            private void onSkuDetailsResponse(BillingResult billingResult,
                                              List<SkuDetails> skuDetailsList) {
                try {
                    Objects.requireNonNull(skuDetailsList);
                    for (SkuDetails details : skuDetailsList) {
                        skuDetails = details;
                        buyButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    Toast.makeText(BillingActivity.this, getResources().getString(R.string.billing_error),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product is queried only after a successful setup (code 0); a failed setup
                // leaves the buy button disabled.
                if (billingResult.getResponseCode() == 0) {
                    skuList = new ArrayList<>();
                    skuList.add("eortologio_plus");
                    SkuDetailsParams.Builder params =
                            SkuDetailsParams.newBuilder()
                                    .setSkusList(skuList)
                                    .setType("inapp");
                    billingClient.querySkuDetailsAsync(
                            params.build(), (skuDetailsResult, skuDetailsList) -> onSkuDetailsResponse(skuDetailsResult, skuDetailsList));
                }
            }
        });

        buyButton.setOnClickListener(view -> onBuyClicked(view));

        // Load the reward ad to have it ready
        loadRewardedAd();
        // The listener is set after loading starts, but the button stays disabled until an ad
        // arrives anyway.
        watchAdButton.setOnClickListener(view -> onWatchAdClicked(view));
    }

}
