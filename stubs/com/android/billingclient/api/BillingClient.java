// Stand-in for the Google Play Billing client (com.android.billingclient.api.BillingClient): no store, the user has not paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    // Owned purchases belong to one application (a fresh one per test), so they never leak into another test.
    private static Context ownedFor;
    private static final List<Purchase> owned = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** For tests only: the store reports this purchase as owned by the given context's application. */
    public static void addOwnedPurchase(Context context, Purchase purchase) {
        if (ownedFor != context.getApplicationContext()) {
            ownedFor = context.getApplicationContext();
            owned.clear();
        }
        owned.add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This always reports success (0) on the next main-looper turn, whereas the real client
        // connects to the Play Store and can fail or disconnect.
        handler.post(() -> stateListener.onBillingSetupFinished(result(0)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(0), new ArrayList<>(ownedList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Only this product id gets details here, and any other id gets none, whereas the real
        // store looks up each product requested.
        if (params.skusList.contains("eortologio_plus")) {
            details.add(new SkuDetails("{\"productId\":\"eortologio_plus\",\"type\":\"inapp\"}"));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(0), details));
    }

    /** The flow ends as cancelled by the user (1), or as already owned (7) when a test added an owned purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = ownedList().isEmpty() ? 1 : 7;
        handler.post(() -> listener.onPurchasesUpdated(result(code), null));
        return result(0);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : ownedList()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
            }
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(0)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        ownedList().removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        handler.post(() -> responseListener.onConsumeResponse(result(0), params.getPurchaseToken()));
    }

    private List<Purchase> ownedList() {
        return context == ownedFor ? owned : new ArrayList<>();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds even with a null listener or without enablePendingPurchases, where Play
         * Billing's build() throws.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
