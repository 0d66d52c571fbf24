/*
 * Relays play SDK events to BaiduCloudPhoneActivity, skipping each call when the activity is null.
 * Init, connect, stop, disconnect and permission events are forwarded, while play info,
 * first-frame and video-size events are only logged. A failed connect and a dropped connection
 * both reach the activity's onDisconnected, so it handles them through one path.
 */
package io.flutter.plugins.baidu;

import android.util.Log;

import com.mci.commonplaysdk.BgsSdkCallback;

public class MyPlaySdkCallback extends BgsSdkCallback {
    private static final String TAG = "MyPlaySdkCallback";

    private BaiduCloudPhoneActivity videoPlayActivity;

    public MyPlaySdkCallback(BaiduCloudPhoneActivity videoPlayActivity) {
        this.videoPlayActivity = videoPlayActivity;
    }

    @Override
    public void onInitSuccess() {
        if (videoPlayActivity != null) {
            videoPlayActivity.onInitSuccess();
        }
    }

    @Override
    public void onInitFail(int code, String msg) {
        if (videoPlayActivity != null) {
            videoPlayActivity.onInitFail(code, msg);
        }
    }

    @Override
    public void onConnectSuccess() {
        if (videoPlayActivity != null) {
            videoPlayActivity.onConnectSuccess();
        }
    }

    @Override
    public void onConnectFail(int code, String msg) {
        if (videoPlayActivity != null) {
            // The SDK's code and message pass through unchanged, so the activity cannot tell this
            // from a later disconnect except by the code.
            videoPlayActivity.onDisconnected(code, msg);
        }
    }

    @Override
    public void onStopped() {
        if (videoPlayActivity != null) {
            videoPlayActivity.onStopped();
        }
    }

    @Override
    public void onDisconnected(int code) {
        Log.d(TAG, "onDisconnected code = " + code);
        if (videoPlayActivity != null) {
            // The SDK gives only a code here, so a fixed "onDisconnected" text fills the message
            // argument.
            videoPlayActivity.onDisconnected(code, "onDisconnected");
        }
    }

    @Override
    public void onPlayInfo(String s) {
        Log.d(TAG, "onPlayInfo s = " + s);
    }

    @Override
    public void onRenderedFirstFrame(int i, int i1) {
        // The two ints are logged as given, without interpretation.
        Log.d(TAG, "onRenderedFirstFrame i = " + i + ", i1 = " + i1);
    }

    @Override
    public void onVideoSizeChanged(int i, int i1) {
        Log.d(TAG, "onVideoSizeChanged i = " + i + ", i1 = " + i1);
    }

    @Override
    public void onRequestPermission(String permission) {
        if (videoPlayActivity != null) {
            videoPlayActivity.onRequestPermission(permission);
        }
    }
}
