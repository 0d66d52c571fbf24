// Stand-in for the cloud-phone SDK's device error codes (the SDK is not published to a registry).
package com.cyjh.ddysdk.device.base.constants;

public enum DdyDeviceErrorConstants {
    ORDER_ERROR, PARAM_ERROR
}
