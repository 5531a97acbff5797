/* Stand-in for Play Billing 2.x's SkuDetailsParams (see BillingClient). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    List<String> skus = new ArrayList<>();
    String type;

    /** [newBuilder] */
    public static Builder ke() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        /** [setType] */
        public Builder bU(String type) {
            params.type = type;
            return this;
        }

        /** [build] */
        public SkuDetailsParams kf() {
            return params;
        }
    }
}
