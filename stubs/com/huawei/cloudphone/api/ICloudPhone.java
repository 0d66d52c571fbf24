// Stand-in for the cloud-phone SDK's phone link (not published to a registry; no remote phone): a start with address
// and credentials shows the stream (black) and reports 2048 (started), else 769 (no server) or 1537 (auth failed).
// The stream view takes the focus and sends the keys it gets to the phone.
package com.huawei.cloudphone.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ICloudPhone {
    // 1: not initialised, 0: initialised, else the last state reported
    public int state = 1;
    public int rtt;
    public CloudPhoneParas.DisplayMode displayMode;
    public CloudPhoneParas.DevType devType;
    public HashMap<String, String> mediaConfig;
    public HashMap<String, String> connectParams;
    public final List<String> clipboard = new ArrayList<>();
    public final List<Integer> keyEvents = new ArrayList<>();
    public ViewGroup container;
    public View streamView;
    public CloudPhoneStateListener stateListener;
    public CloudPhoneOrientationChangeListener orientationListener;
    public CloudAppDataListener appDataListener;
    public CloudPhoneClipboardListener clipboardListener;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setDisplayMode(CloudPhoneParas.DisplayMode mode) {
        displayMode = mode;
    }

    public void init(Context context, CloudPhoneParas.DevType type) {
        devType = type;
        state = 0;
    }

    public void registerCloudPhoneStateListener(CloudPhoneStateListener listener) {
        stateListener = listener;
    }

    public void registerOnOrientationChangeListener(CloudPhoneOrientationChangeListener listener) {
        orientationListener = listener;
    }

    public void registerCloudAppDataListener(CloudAppDataListener listener) {
        appDataListener = listener;
    }

    public void registerClipboardListener(CloudPhoneClipboardListener listener) {
        clipboardListener = listener;
    }

    public void setMediaConfig(HashMap<String, String> config) {
        mediaConfig = new HashMap<>(config);
    }

    public void startCloudPhone(Activity activity, ViewGroup container, HashMap<String, String> params) {
        connectParams = params;
        long start = SystemClock.uptimeMillis();
        int result = TextUtils.isEmpty(params.get("ip")) || TextUtils.isEmpty(params.get("port")) ? 769
                : TextUtils.isEmpty(params.get("session_id")) || TextUtils.isEmpty(params.get("ticket"))
                || TextUtils.isEmpty(params.get("aes_key")) || TextUtils.isEmpty(params.get("auth_ts")) ? 1537 : 2048;
        post(() -> {
            if (state != 0) return;
            state = result;
            rtt = (int) (SystemClock.uptimeMillis() - start);
            if (result == 2048) {
                this.container = container;
                streamView = new View(activity);
                streamView.setBackgroundColor(Color.BLACK);
                streamView.setFocusableInTouchMode(true);
                streamView.setOnKeyListener((v, keyCode, event) -> keyEvents.add(keyCode));
                container.addView(streamView, new ViewGroup.LayoutParams(-1, -1));
                streamView.requestFocus();
            }
            if (stateListener != null) stateListener.onNotify(result, "");
            if (result == 2048 && orientationListener != null) orientationListener.onOrientationChange(0);
        });
    }

    public int getState() {
        return state;
    }

    public int getRtt() {
        return rtt;
    }

    public void sendClipboardData(byte[] data) {
        clipboard.add(new String(data, StandardCharsets.UTF_8));
        post(() -> {
            if (clipboardListener != null) clipboardListener.onClipboardChange(data);
        });
    }

    public void exitCloudPhone() {
        if (streamView != null) {
            container.removeView(streamView);
            streamView = null;
        }
        state = 0;
    }

    public void deinit() {
        state = 1;
    }
}
