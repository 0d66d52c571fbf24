// Stand-in for the cloud-phone SDK's order service (the SDK is not published to a registry; its server cannot
// be reached): a login gives each user id its own UCID, and orders asked for with such a UCID answer as done.
package com.cyjh.ddysdk.order;

import android.os.Handler;
import android.os.Looper;

import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo;
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone;
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DdyOrderHelper {
    private static final DdyOrderHelper instance = new DdyOrderHelper();
    // user id -> UCID given at login
    public final Map<String, String> ucids = new HashMap<>();
    public final List<Long> reboots = new ArrayList<>();
    public final List<Long> resets = new ArrayList<>();
    // order id -> root switched on
    public final Map<Long, Boolean> roots = new HashMap<>();

    public static DdyOrderHelper getInstance() {
        return instance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void requestSDKLogin(String userId, DdyOrderContract.TCallback<SdkLoginRespone> callback) {
        SdkLoginRespone respone = new SdkLoginRespone();
        respone.UCID = UUID.nameUUIDFromBytes(("ucid:" + userId).getBytes(StandardCharsets.UTF_8)).toString();
        ucids.put(userId, respone.UCID);
        post(() -> callback.onSuccess(respone));
    }

    public void requestOrderDetail(long orderId, String ucid, String token, String e,
                                   DdyOrderContract.TCallback<DdyOrderInfo> callback) {
        post(() -> {
            if (!ucids.containsValue(ucid)) {
                callback.onFail(DdyOrderErrorConstants.NOT_LOGIN, "not logged in");
                return;
            }
            DdyOrderInfo info = new DdyOrderInfo();
            info.OrderId = orderId;
            info.UCID = ucid;
            callback.onSuccess(info);
        });
    }

    public void requestOrderRoot(long orderId, String ucid, String a, String b, boolean root, DdyOrderContract.Callback callback) {
        order(ucid, callback, () -> roots.put(orderId, root));
    }

    public void requestOrderReboot(long orderId, String ucid, String a, String b, DdyOrderContract.Callback callback) {
        order(ucid, callback, () -> reboots.add(orderId));
    }

    public void requestOrderReset(long orderId, String ucid, String a, String b, DdyOrderContract.Callback callback) {
        order(ucid, callback, () -> resets.add(orderId));
    }

    private void order(String ucid, DdyOrderContract.Callback callback, Runnable done) {
        post(() -> {
            if (!ucids.containsValue(ucid)) {
                callback.onFail(DdyOrderErrorConstants.NOT_LOGIN, "not logged in");
                return;
            }
            done.run();
            callback.onSuccess(ucid);
        });
    }
}
