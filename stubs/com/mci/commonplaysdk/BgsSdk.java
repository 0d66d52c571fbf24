// Stand-in for the cloud-phone play SDK (not published to a registry; there is no remote phone): init with
// an sdkView and a callback, then a connect token, shows the stream (black) in the view; what is sent is kept.
package com.mci.commonplaysdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.baidu.armvm.api.SdkView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BgsSdk {
    public boolean useSdkCollectVideo;
    public Map<String, Object> params;
    public String connectToken;
    public boolean cameraOpen;
    public boolean micOpen;
    public boolean paused;
    public boolean stopped;
    public boolean autoControlVideoQuality;
    // width, height, bitrate, fps
    public int[] streamConfig;
    public final List<Integer> keyEvents = new ArrayList<>();
    public final List<String> clipboard = new ArrayList<>();
    private BgsSdkCallback callback;

    public BgsSdk(Context context) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setUseSdkCollectVideo(boolean use) {
        useSdkCollectVideo = use;
    }

    public void initPhone(Map<String, Object> params) {
        this.params = params;
        callback = (BgsSdkCallback) params.get("sdkCallback");
        if (callback == null) return;
        post(() -> {
            if (params.get("sdkView") instanceof SdkView) {
                callback.onInitSuccess();
            } else {
                callback.onInitFail(-1, "no sdkView");
            }
        });
    }

    public void startPhone(String connectToken) {
        this.connectToken = connectToken;
        if (callback == null) return;
        post(() -> {
            if (connectToken == null || connectToken.isEmpty()) {
                callback.onConnectFail(-2, "no connect token");
                return;
            }
            stopped = false;
            ((SdkView) params.get("sdkView")).setBackgroundColor(Color.BLACK);
            callback.onConnectSuccess();
        });
    }

    public void openCamera() {
        cameraOpen = true;
    }

    public void openMic() {
        micOpen = true;
    }

    public void stopGame() {
        stopped = true;
        if (callback != null) post(callback::onStopped);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setAutoControlVideoQuality(boolean auto) {
        autoControlVideoQuality = auto;
    }

    public void setStreamConfig(int width, int height, int bitrate, int fps) {
        streamConfig = new int[]{width, height, bitrate, fps};
    }

    /**
     * Only the key code is recorded and the action is dropped, so a press and a release add the
     * same entry, while the SDK sends the event to the remote phone.
     */
    public void sendKeyEvent(int action, int keyCode) {
        keyEvents.add(keyCode);
    }

    public void copyToRemote(byte[] data, boolean flag) {
        copyToRemote(data);
    }

    public void copyToRemote(byte[] data) {
        clipboard.add(new String(data, StandardCharsets.UTF_8));
    }
}
