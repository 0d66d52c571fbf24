// Stand-in for a listener of the cloud-phone SDK (the SDK is not published to a registry).
package com.huawei.cloudphone.api;

public interface CloudPhoneStateListener {
    void onNotify(int state, String msg);
}
