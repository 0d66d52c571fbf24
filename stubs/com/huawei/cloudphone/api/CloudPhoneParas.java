// Stand-in for the cloud-phone SDK's parameters (the SDK is not published to a registry).
package com.huawei.cloudphone.api;

public class CloudPhoneParas {
    public enum DisplayMode { DISPLAY_MODE_FILL }

    public enum DevType { DEV_PHONE }
}
