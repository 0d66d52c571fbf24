// Stand-in for the cloud-phone SDK's entry point (the SDK is not published to a registry).
package com.huawei.cloudphone.api;

public class CloudPhoneManager {
    public static ICloudPhone createCloudPhoneInstance() {
        return new ICloudPhone();
    }
}
