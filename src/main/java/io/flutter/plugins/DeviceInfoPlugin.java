/*
 * Answers device-information queries from Flutter over one channel. getModel, getDevice and
 * getManufacturer return android.os.Build fields. getWH returns the top activity's display size as
 * "WIDTHxHEIGHT", or "" when there is no top activity. Any other method name gets an "&"-joined
 * string of network details, advertising ID, time, app version and an MD5 hash. The advertising ID
 * is fetched on a background thread into the static Configs.ADVERTISING_ID and the reply does not
 * wait for it, so a call that starts the fetch sends whatever value was already there.
 */
package io.flutter.plugins;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.util.Configs;

import java.io.IOException;

import org.xutils.common.util.MD5;

public class DeviceInfoPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {
    public static final String CHANNEL = "com.chuanchuanyun.android/device_info_plugin";

    /**
     * Plugin registration.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(new DeviceInfoPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getModel")) {
            result.success(android.os.Build.MODEL);
        } else if (call.method.equals("getWH")) {
            // With no activity in the foreground there is no context to measure, so the reply is
            // an empty string.
            if (ActivityUtils.getTopActivity() == null) {
                result.success("");
                return;
            }
            // Yields e.g. "1080x2340" for a display 1080 px wide and 2340 px tall.
            int width = getScreenWidth(ActivityUtils.getTopActivity());
            int height = getScreenHeight(ActivityUtils.getTopActivity());
            Log.i("xxx", width + "x" + height);
            result.success(width + "x" + height);
        } else if (call.method.equals("getDevice")) {
            result.success(android.os.Build.DEVICE);
        } else if (call.method.equals("getManufacturer")) {
            result.success(android.os.Build.MANUFACTURER);
        } else {

            // The fallback branch: every method name not matched above lands here.
            String gatewayByWifi = NetworkUtils.getGatewayByWifi();
            String ipAddress = NetworkUtils.getIPAddress(true);

            // Fetched only while the cached ID is empty; getAdvertisingIdInfo cannot run on the
            // main thread, hence the worker thread.
            if (Configs.ADVERTISING_ID.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Utils.getApp());

                            String advertisingId = adInfo.getId();
                            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                            // Written from the worker thread, so only a later call's reply will
                            // include it.
                            Configs.ADVERTISING_ID = advertisingId;
                            Log.i("xxx", "get androidid" + Configs.ADVERTISING_ID);
                        } catch (IOException
                                | GooglePlayServicesNotAvailableException
                                | GooglePlayServicesRepairableException
                                | IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();

            }
            long currentTimeMillis = System.currentTimeMillis();
            String versionName = AppUtils.getAppVersionName();
            int versionCode = AppUtils.getAppVersionCode();
            Log.e("kkk", "appVersionCode =" + versionCode);
            // Hashes the same millisecond string that is sent as the fifth field.
            String md5 = MD5.md5(currentTimeMillis + "");
            // Eight fields in fixed order: gateway, IP address, an always-empty field, advertising
            // ID, milliseconds, version name, MD5, version code. The receiver must split on "&" by
            // position.
            result.success(gatewayByWifi + "&" + ipAddress + "&" + "" + "&" + Configs.ADVERTISING_ID + "&" + currentTimeMillis + "&" + versionName + "&" + md5+"&"+versionCode);
        }

    }

    /**
     * Reads the default display's metrics through the window service; getScreenHeight does the
     * same and returns the height.
     */
    public static int getScreenWidth(Context context) {
        // 获取屏幕分辨率
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        // 获取屏幕分辨率
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Nothing is set up here; the handler is attached only through registerWith.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }

}
