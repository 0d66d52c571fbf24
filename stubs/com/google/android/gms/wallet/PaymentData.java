// Stand-in for Google Pay's payment data (not served to this build; no payment service can be reached):
// an intent carries it only as a JSON extra under this class's name.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(PaymentData.class.getName());
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
