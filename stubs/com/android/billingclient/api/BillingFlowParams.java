// Stand-in for the Google Play Billing purchase flow parameters (com.android.billingclient.api.BillingFlowParams).
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        /**
         * The product is ignored here, whereas Play Billing's flow buys it.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
