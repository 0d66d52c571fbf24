// Stand-in for the cloud-phone play SDK's callback (the SDK is not published to a registry).
package com.mci.commonplaysdk;

public abstract class BgsSdkCallback {
    public void onInitSuccess() {
    }

    public void onInitFail(int code, String msg) {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFail(int code, String msg) {
    }

    public void onStopped() {
    }

    public void onDisconnected(int code) {
    }

    public void onPlayInfo(String info) {
    }

    public void onRenderedFirstFrame(int width, int height) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onRequestPermission(String permission) {
    }
}
