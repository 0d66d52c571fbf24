// Stand-in for a listener of the cloud-phone SDK (the SDK is not published to a registry).
package com.huawei.cloudphone.api;

public interface CloudAppDataListener {
    void onRecvCloudAppData(byte[] data);
}
