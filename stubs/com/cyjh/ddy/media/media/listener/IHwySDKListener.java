// Stand-in for the cloud-phone stream SDK's event listener (the SDK is not published to a registry).
package com.cyjh.ddy.media.media.listener;

import com.cyjh.ddysdk.order.base.bean.NoticeSyncInfo;

public interface IHwySDKListener {
    void actionCodeCallback(int code, String msg);

    void upPing(String ping);

    void upFps(String fps);

    void autoRotateScreen(int rotate);

    void upTraffic(long up, long down);

    void upClipboard(String text);

    void upNoticeSyncInfo(NoticeSyncInfo info);

    void upFrameTime(long time);
}
