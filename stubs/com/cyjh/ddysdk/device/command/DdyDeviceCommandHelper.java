// Stand-in for the cloud-phone SDK's device commands (the SDK is not published to a registry; there is no
// remote phone): each command for a known order is listed in commands, a screencap is a blank JPEG of the size asked.
package com.cyjh.ddysdk.device.command;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;
import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DdyDeviceCommandHelper {
    private static final DdyDeviceCommandHelper instance = new DdyDeviceCommandHelper();
    public final List<String> commands = new ArrayList<>();

    public static DdyDeviceCommandHelper getInstance() {
        return instance;
    }

    public void shake(DdyOrderInfo info, DdyDeviceCommandContract.Callback<String> callback) {
        command(info, "shake", callback);
    }

    public void scan(DdyOrderInfo info, DdyDeviceCommandContract.Callback<String> callback) {
        command(info, "scan", callback);
    }

    public void setPresetApp(DdyOrderInfo info, String ucid, DdyDeviceCommandContract.Callback<String> callback) {
        command(info, "presetApp", callback);
    }

    private void command(DdyOrderInfo info, String name, DdyDeviceCommandContract.Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info == null) {
                callback.failuer(DdyDeviceErrorConstants.ORDER_ERROR, "no order");
            } else {
                commands.add(name + ":" + info.OrderId);
                callback.success(name);
            }
        });
    }

    public void screencap(DdyOrderInfo info, int width, int height, DdyDeviceCommandContract.ScreenCap.IView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info == null) {
                view.updateScreenCapFailure(0, DdyDeviceErrorConstants.ORDER_ERROR, "no order");
                return;
            }
            if (width <= 0 || height <= 0) {
                view.updateScreenCapFailure(info.OrderId, DdyDeviceErrorConstants.PARAM_ERROR, "bad size");
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            commands.add("screencap:" + info.OrderId);
            view.updateScreenCap(info.OrderId, out.toByteArray());
        });
    }
}
