// Stand-in for the cloud-phone SDK's upload result (the SDK is not published to a registry).
package com.cyjh.ddy.thirdlib.lib_hwobs;

public class UploadApkInfo {
    public final String path;
    public final long size;

    public UploadApkInfo(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
