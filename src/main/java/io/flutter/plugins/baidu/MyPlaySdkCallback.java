package io.flutter.plugins.baidu;

import android.util.Log;

import com.mci.commonplaysdk.BgsSdkCallback;

/**
 * Forwards SDK events to the activity, and ignores them when no activity was given.
 */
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
    public void onInitFail(int i, String s) {
        if (videoPlayActivity != null) {
            videoPlayActivity.onInitFail(i, s);
        }
    }

    @Override
    public void onConnectSuccess() {
        if (videoPlayActivity != null) {
            videoPlayActivity.onConnectSuccess();
        }
    }

    @Override
    public void onConnectFail(int i, String s) {
        // Connection failures go to the activity's onDisconnected with the SDK code and message,
        // so both cases share one handler.
        if (videoPlayActivity != null) {
            videoPlayActivity.onDisconnected(i, s);
        }
    }

    @Override
    public void onStopped() {
        if (videoPlayActivity != null) {
            videoPlayActivity.onStopped();
        }
    }

    @Override
    public void onDisconnected(int i) {
        Log.d(TAG, "onDisconnected i = " + i);
        if (videoPlayActivity != null) {
            // The SDK gives only a code here, so the literal "onDisconnected" is passed as the
            // message.
            videoPlayActivity.onDisconnected(i, "onDisconnected");
        }
    }

    @Override
    public void onPlayInfo(String s) {
        // Play info, first-frame and video-size events are only logged.
        Log.d(TAG, "onPlayInfo s = " + s);
    }

    @Override
    public void onRenderedFirstFrame(int i, int i1) {
        Log.d(TAG, "onRenderedFirstFrame i = " + i + ", i1 = " + i1);
    }

    @Override
    public void onVideoSizeChanged(int i, int i1) {
        Log.d(TAG, "onVideoSizeChanged i = " + i + ", i1 = " + i1);
    }

    @Override
    public void onRequestPermission(String s) {
        if (videoPlayActivity != null) {
            videoPlayActivity.onRequestPermission(s);
        }
    }
}
