// Stand-in for the cloud-phone SDK's camera forwarding (the SDK is not published to a registry); stops counts stop().
package com.cyjh.ddysdk.device.camera;

public class DdyDeviceCameraWebrtcHelper {
    private static final DdyDeviceCameraWebrtcHelper instance = new DdyDeviceCameraWebrtcHelper();
    public int stops;

    public static DdyDeviceCameraWebrtcHelper getInstance() {
        return instance;
    }

    public void stop() {
        stops++;
    }
}
