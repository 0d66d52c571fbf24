// Stand-in for the cloud-phone SDK's stream player (the SDK is not published to a registry; there is no
// remote phone): a stream started for the order and UCID given to init shows as a black view in the container;
// keys sent are listed as "order:keyCode".
package com.cyjh.ddysdk.device.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cyjh.ddy.media.bean.DdyUserInfo;
import com.cyjh.ddy.media.media.listener.IHwySDKListener;
import com.cyjh.ddy.media.media.listener.IHwySdkFuncProcess;
import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DdyDeviceMediaHelper {
    private final Context context;
    public boolean voice;
    public boolean reConnect;
    public String[] pullStreamRate;
    public DdyUserInfo userInfo;
    public IHwySDKListener listener;
    public ViewGroup container;
    public View streamView;
    // What the remote phone may ask for by name (a test calls request on one to act as the phone).
    public final Map<String, IHwySdkFuncProcess> processes = new HashMap<>();
    public final List<String> keyEvents = new ArrayList<>();

    public DdyDeviceMediaHelper(Context context) {
        this.context = context;
    }

    public void switchVoice(boolean on) {
        voice = on;
    }

    public void setPullStreamRate(String min, String max) {
        pullStreamRate = new String[]{min, max};
    }

    public void setReConnect(boolean reConnect) {
        this.reConnect = reConnect;
    }

    public boolean init(DdyUserInfo userInfo, String a, String b, String c, IHwySDKListener listener,
                        ViewGroup container, boolean d) {
        if (userInfo == null || userInfo.UCID == null || userInfo.UCID.isEmpty() || container == null) {
            return false;
        }
        this.userInfo = userInfo;
        this.listener = listener;
        this.container = container;
        return true;
    }

    public void addProcessRequest(String name, IHwySdkFuncProcess process) {
        processes.put(name, process);
    }

    public void playMedia(long orderId, String ucid, String e, DdyDeviceMediaContract.Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userInfo == null || userInfo.OrderId != orderId || !userInfo.UCID.equals(ucid)) {
                callback.failuer(DdyDeviceErrorConstants.ORDER_ERROR, "not initialised for order " + orderId);
                return;
            }
            if (streamView == null) {
                streamView = new View(context);
                streamView.setBackgroundColor(Color.BLACK);
                container.addView(streamView, new ViewGroup.LayoutParams(-1, -1));
            }
            callback.success(orderId);
        });
    }

    public void doKeyEvent(long orderId, int keyCode) {
        keyEvents.add(orderId + ":" + keyCode);
    }

    public void uninit() {
        if (streamView != null) {
            container.removeView(streamView);
            streamView = null;
        }
        userInfo = null;
    }
}
