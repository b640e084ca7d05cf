// Stand-in for the Play billing helper (a billing service that is not rebuilt): a paid item.
package com.garrono.application.inappbilling;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    /**
     * Only keeps sku and payload, unlike the Play billing helper, which parses them from purchase
     * JSON.
     */
    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
