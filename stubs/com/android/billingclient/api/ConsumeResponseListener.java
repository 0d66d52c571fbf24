// Stand-in for a Google Play Billing listener (the library is not served to this build).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
