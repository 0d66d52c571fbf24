// Stand-in for the cloud-phone SDK's order error codes (the SDK is not published to a registry).
package com.cyjh.ddysdk.order.base.constants;

public enum DdyOrderErrorConstants {
    NOT_LOGIN(401);

    private final int value;

    DdyOrderErrorConstants(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
