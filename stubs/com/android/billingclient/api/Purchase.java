// Stand-in for Google Play Billing's purchase (the library is not served to this build); only a test creates one.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;
    private final int purchaseState;
    private final String signature;

    public interface PurchaseState {
        /**
         * Play Billing also defines PENDING and UNSPECIFIED_STATE; this stub has PURCHASED only.
         */
        int PURCHASED = 1;
    }

    public Purchase(String purchaseToken, int purchaseState, String signature) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.signature = signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getSignature() {
        return signature;
    }
}
