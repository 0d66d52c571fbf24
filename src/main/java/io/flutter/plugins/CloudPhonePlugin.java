/*
 * Bridges Flutter method calls on one channel to native cloud-phone screens and to a cloud-phone
 * order SDK. onMethodCall picks a branch by method name: most branches copy call arguments into a
 * Bundle, overwrite the shared static Config.HOST with baseUrl, start an activity and reply
 * "success" at once. controlPhone and getPic first log in through the SDK to obtain a UCID.
 * controlPhone replies before that work finishes and reports the outcome in toasts. getPic hands
 * its reply to presetApp, which answers with a Base64 screenshot or an empty string.
 */
package io.flutter.plugins;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chuanchuanyun.android.jsq_project.Config;
import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;
import com.cyjh.ddysdk.device.command.DdyDeviceCommandContract;
import com.cyjh.ddysdk.device.command.DdyDeviceCommandHelper;
import com.cyjh.ddysdk.order.DdyOrderContract;
import com.cyjh.ddysdk.order.DdyOrderHelper;
import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo;
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone;
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.login.LoginActivity;
import io.flutter.plugins.upload.CloudStorageActivity;

import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

/**
 * One instance serves every call on the channel; the only instance state is the application field.
 */
public class CloudPhonePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {
    /**
     * The Dart side must open a MethodChannel with exactly this name, or its calls never reach
     * this handler.
     */
    public static final String CHANNEL = "com.chuanchuanyun.android/jump_plugin";
    /**
     * Set only in onAttachedToEngine; an instance created by registerWith never goes through that
     * method, so its field stays null.
     */
    Application application;

    /**
     * Plugin registration.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        // Each call builds a new channel and a new plugin instance; setting a handler on the same
        // channel name replaces any earlier handler.
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(new CloudPhonePlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Logs the name of every incoming method before dispatch, including names that match no
        // branch.
        Log.e("kkk", call.method);
        if (call.method.equals("go2CloudPhone")) {
            // The argument is unboxed to int, so Dart must send a non-null int; null throws
            // NullPointerException and another type throws ClassCastException.
            int userId = call.argument("userId");
            // cloudId arrives as text and is parsed, e.g. "123" becomes 123; non-numeric or null
            // text throws NumberFormatException.
            int cloudId = Integer.parseInt(call.argument("cloudId"));

            Bundle bundle = new Bundle();
            bundle.putInt("userId", userId);
            bundle.putInt("cloudId", cloudId);
            // Only the launch is requested here; the reply below does not wait for the activity to
            // open.
            ActivityUtils.startActivity(bundle, PhoneActivity.class);

            result.success("success");
        } else if (call.method.equals("controlPhone")) {
            int userId = call.argument("userId");
            int cloudId = Integer.parseInt(call.argument("cloudId"));
            // Only "reboot" and "reset" do anything after login; any other action logs in and then
            // stops, and a null action throws inside the login callback.
            String action = call.argument("action");
            // UCID comes only from a successful SDK login, so reboot and reset must wait for this
            // callback. A failed login shows its error, as a failed reboot or reset does.
            DdyOrderHelper.getInstance().requestSDKLogin(userId + "", new DdyOrderContract.TCallback<SdkLoginRespone>() {
                @Override
                public void onSuccess(SdkLoginRespone data) {
                    String UCID = data.UCID;
                    if (action.equals("reboot")) {
                        DdyOrderHelper.getInstance().requestOrderReboot(cloudId, UCID, "", "",
                                new DdyOrderContract.Callback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        ToastUtils.showLong("重啟成功，請等待1-3分鐘後再進入！");
                                    }

                                    @Override
                                    public void onFail(DdyOrderErrorConstants constants, String error) {
                                        ToastUtils.showLong(error);

                                    }
                                });
                    } else if (action.equals("reset")) {
                        DdyOrderHelper.getInstance().requestOrderReset(cloudId, UCID, "", "",
                                new DdyOrderContract.Callback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        ToastUtils.showLong("恢復出廠成功，請等待1-3分鐘後再進入！");
                                    }

                                    @Override
                                    public void onFail(DdyOrderErrorConstants constants, String error) {
                                        ToastUtils.showLong(error);
                                    }
                                });
                    }
                }

                @Override
                public void onFail(DdyOrderErrorConstants constants, String error) {
                    ToastUtils.showLong(error);
                }
            });
            // Sent right after the login request is queued, so Dart only learns the call was
            // accepted; the reboot or reset outcome appears only as a toast.
            result.success("success");
        } else if (call.method.equals("uploadApp")) {
            String token = call.argument("token");
            String codes = call.argument("codes");
            String languageCd = call.argument("languageCd");
            // Stored in SharedPreferences through SPUtils, so screens opened later can read it
            // without the bundle.
            SPUtils.getInstance().put("languageCd", languageCd);
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("codes", codes);
            bundle.putString("languageCd", languageCd);

            // Config.HOST is static and shared; every branch that sets it overwrites it, so the
            // last call's baseUrl is the one left in place.
            Config.HOST = call.argument("baseUrl");
            ActivityUtils.startActivity(bundle, CloudStorageActivity.class);
            result.success("success");
        } else if (call.method.equals("getPic")) {

            // The permission request is asynchronous and the code goes on without the user's
            // answer. It needs a top activity to show the prompt.
            ActivityCompat.requestPermissions(
                    ActivityUtils.getTopActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            // Read after the permission request, so a bad userId still shows the prompt before
            // this line throws.
            int userId = call.argument("userId");
            int cloudId = Integer.parseInt(call.argument("cloudId"));

            Config.HOST = call.argument("baseUrl");
            // No reply is sent in this branch itself; both callbacks below, or presetApp, complete
            // result exactly once per path.
            DdyOrderHelper.getInstance().requestSDKLogin(userId + "", new DdyOrderContract.TCallback<SdkLoginRespone>() {
                @Override
                public void onSuccess(SdkLoginRespone data) {
                    String UCID = data.UCID;
                    // The reply to this call comes from presetApp. A failed login replies an
                    // empty string.
                    presetApp(UCID, cloudId, "", result);
                }

                @Override
                public void onFail(DdyOrderErrorConstants constants, String error) {
                    result.success("");
                }
            });
        } else if (call.method.equals("go2BaiduPhone")) {
            // Every Baidu argument except isAuthorizedOperate is read as a String and copied under
            // the same key into the bundle.
            String code = call.argument("code");
            String deviceInfo = call.argument("deviceInfo");
            String icon = call.argument("icon");
            String deviceName = call.argument("deviceName");
            String id = call.argument("id");
            String token = call.argument("token");
            String uphoneId = call.argument("uphoneId");
            String grantControl = call.argument("grantControl");
            // Unboxed to int, so this argument must be a non-null int.
            int isAuthorizedOperate = call.argument("isAuthorizedOperate");
            String languageCd = call.argument("languageCd");
            String baseUrl = call.argument("baseUrl");
            String supplierCode = call.argument("supplierCode");

            // HOST and the stored language are set before the activity starts, so they are in
            // place when it opens.
            Config.HOST = baseUrl;
            SPUtils.getInstance().put("languageCd", languageCd);

            Bundle bundle = new Bundle();
            bundle.putString("deviceInfo", deviceInfo);
            bundle.putString("icon", icon);
            bundle.putString("deviceName", deviceName);
            bundle.putString("id", id);
            bundle.putString("code", code);
            bundle.putString("uphoneId", uphoneId);
            bundle.putString("token", token);
            bundle.putString("grantControl", grantControl);
            bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
            bundle.putString("supplierCode", supplierCode);
            // The same LoginActivity is also the target of the Zj and HW branches; the bundle keys
            // passed differ from branch to branch.
            ActivityUtils.startActivity(bundle, LoginActivity.class);
            result.success("success");
        } else if (call.method.equals("go2BaiduOverseaPhone")) {
            String code = call.argument("code");
            String deviceInfo = call.argument("deviceInfo");
            String icon = call.argument("icon");
            String deviceName = call.argument("deviceName");
            String id = call.argument("id");
            String token = call.argument("token");
            String uphoneId = call.argument("uphoneId");
            // Unboxed to long, so the argument must arrive as a non-null Long.
            long upId = call.argument("upId");
            String cmNo = call.argument("cmNo");

            String connectToken = call.argument("connectToken");
            String userId = call.argument("userId");
            String languageCd = call.argument("languageCd");
            String supplierCode = call.argument("supplierCode");
            // Unlike the Baidu branch, languageCd is stored in preferences and also put in the
            // bundle.
            SPUtils.getInstance().put("languageCd", languageCd);

            Bundle bundle = new Bundle();
            bundle.putString("deviceInfo", deviceInfo);
            bundle.putString("icon", icon);
            bundle.putString("deviceName", deviceName);
            bundle.putString("id", id);
            bundle.putString("code", code);
            bundle.putString("uphoneId", uphoneId);
            String baseUrl = call.argument("baseUrl");
            Config.HOST = baseUrl;
            bundle.putString("token", token);
            bundle.putLong("upId", upId);
            bundle.putString("cmNo", cmNo);
            bundle.putString("userId", userId);
            bundle.putString("connectToken", connectToken);
            bundle.putString("languageCd", languageCd);
            bundle.putString("supplierCode", supplierCode);
            ActivityUtils.startActivity(bundle, BaiduCloudPhoneActivity.class);
            result.success("success");
        } else if (call.method.equals("go2HmPhone")) {
            String accessKeyId = call.argument("accessKeyId");

            String apiToken = call.argument("apiToken");
            // Both credentials are cut at their first character that is not an ASCII letter or
            // digit, e.g. "abc12=xyz" becomes "abc12", before they go into the bundle.
            accessKeyId = replaceLM(accessKeyId);
            apiToken = replaceLM(apiToken);
            String baseUrl = call.argument("baseUrl");
            Config.HOST = baseUrl;
            String code = call.argument("code");
            String icon = call.argument("icon");
            String deviceName = call.argument("deviceName");
            String id = call.argument("id");
            String token = call.argument("token");
            String accessKey = call.argument("accessKey");
            String uphoneId = call.argument("uphoneId");
            String supplierCode = call.argument("supplierCode");
            Bundle bundle = new Bundle();
            bundle.putString("accessKeyId", accessKeyId);
            bundle.putString("apiToken", apiToken);
            bundle.putString("icon", icon);
            bundle.putString("deviceName", deviceName);
            bundle.putString("id", id);
            bundle.putString("code", code);

            bundle.putString("accessKey", accessKey);
            bundle.putString("uphoneId", uphoneId);
            bundle.putString("token", token);

            bundle.putString("supplierCode", supplierCode);

            result.success("success");
        } else if (call.method.equals("go2ZjPhone")) {
            // Boolean.TRUE.equals turns a missing or non-Boolean argument into false instead of
            // throwing.
            boolean isWhZjPhone = Boolean.TRUE.equals(call.argument("isWhZjPhone"));
            String accessKey = call.argument("accessKey");
            String secretAccessKey = call.argument("secretAccessKey");
            String zjToken = call.argument("zj_token");
            String token = call.argument("token");
            String icon = call.argument("icon");
            String code = call.argument("code");
            String id = call.argument("id");
            String deviceName = call.argument("deviceName");
            String uphoneId = call.argument("uphoneId");
            String userId = call.argument("userId");
            String productId = call.argument("productId");
            String connectUserId = call.argument("connectUserId");
            // Kept as Integer here; putInt below unboxes it, so a missing value throws there.
            Integer isAuthorizedOperate = call.argument("isAuthorizedOperate");
            Integer authType = call.argument("authType");
            String baseUrl = call.argument("baseUrl");
            String supplierCode = call.argument("supplierCode");
            Config.HOST = baseUrl;

// 创建 Bundle 对象并填充要传递的数据
            Bundle bundle = new Bundle();
            bundle.putString("accessKey", accessKey);
            bundle.putString("secretAccessKey", secretAccessKey);
            bundle.putString("zj_token", zjToken);
            bundle.putString("productId", productId);
            bundle.putString("token", token);
            bundle.putString("icon", icon);
            bundle.putString("code", code);
            bundle.putString("id", id);
            bundle.putString("userId", userId);
            bundle.putString("deviceName", deviceName);
            bundle.putString("uphoneId", uphoneId);
            bundle.putBoolean("isWhZjPhone", isWhZjPhone);
            bundle.putString("connectUserId", connectUserId);
            // putInt unboxes isAuthorizedOperate and authType, so both must be present.
            bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
            bundle.putInt("authType", authType);
            bundle.putString("supplierCode", supplierCode);
            ActivityUtils.startActivity(bundle, LoginActivity.class);

// 在这里，'bundle' 包含了所有需要传递的数据

// 触发成功回调
            result.success("success");
        } else if (call.method.equals("go2HWPhone")) {
            // Every HW connection value is read and passed on as a String, with no parsing or
            // checks.
            String cloudPhoneIp = call.argument("cloudPhoneIp");
            String cloudPhonePort = call.argument("cloudPhonePort");
            String cloudPhoneSessionId = call.argument("cloudPhoneSessionId");
            String cloudPhoneTicket = call.argument("cloudPhoneTicket");
            String cloudPhoneAesKey = call.argument("cloudPhoneAesKey");
            String cloudPhoneAuthTs = call.argument("cloudPhoneAuthTs");
            String userId = call.argument("userId");
            String baseUrl = call.argument("baseUrl");
            String supplierCode = call.argument("supplierCode");
            Config.HOST = baseUrl;

// 创建 Bundle 对象并填充要传递的数据
            Bundle bundle = new Bundle();

            bundle.putString("cloudPhoneIp", cloudPhoneIp);
            bundle.putString("cloudPhonePort", cloudPhonePort);
            bundle.putString("cloudPhoneSessionId", cloudPhoneSessionId);
            bundle.putString("cloudPhoneTicket", cloudPhoneTicket);
            bundle.putString("cloudPhoneAesKey", cloudPhoneAesKey);
            bundle.putString("cloudPhoneAuthTs", cloudPhoneAuthTs);
            bundle.putString("userId", userId);
            String code = call.argument("code");
            String icon = call.argument("icon");
            String deviceName = call.argument("deviceName");
            String id = call.argument("id");
            String token = call.argument("token");
            Log.e("kkk", "传来的 token");
            String uphoneId = call.argument("uphoneId");
            bundle.putString("token", token);
            bundle.putString("icon", icon);
            bundle.putString("code", code);
            bundle.putString("id", id);

            bundle.putString("deviceName", deviceName);
            bundle.putString("uphoneId", uphoneId);

            bundle.putString("supplierCode", supplierCode);
            // Like the Zj branch, this one starts LoginActivity and then replies "success" without
            // waiting.
            ActivityUtils.startActivity(bundle, LoginActivity.class);

// 在这里，'bundle' 包含了所有需要传递的数据

// 触发成功回调
            result.success("success");

        }


    }

    /**
     * Cuts the string off at its first character that is not a letter or digit.
     */
    public String replaceLM(String str) {
        // length starts at the full length, so a string with no stop character comes back whole;
        // an empty string gives an empty string, and null throws.
        int length = str.length();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each character is wrapped as a one-character String so isAlphanumeric can test it;
            // e.g. "ab-c" stops at i = 2 and returns "ab".
            String character = String.valueOf(c);
            if (!isAlphanumeric(character)) {
                length = i;
                break;
            }

        }

        return str.substring(0, length);
    }


    /**
     * True only when the whole string is non-empty and made of ASCII letters and digits; an empty
     * string or a letter such as "é" gives false. The pattern is compiled again on every call.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    private String decodeAES(String data) {
        try {
            String key = "AES_KEY_16_BYTES"; // AES密钥（16字节）
            String iv = "70099b7519e83693";  // 初始化向量（16字节）

            // 创建密钥和IV的参数
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());

            // 创建Cipher对象并设置为解密模式
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] encryptedBytes = Base64.decode(data, Base64.DEFAULT);
            // 解密数据
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            // 返回解密后的数据
            String de = new String(decryptedBytes, Charsets.UTF_8);
            return de;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The request code sent with the storage-permission request, so a permission result handler
     * can tell this request apart.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 102;

    /**
     * Loads the order for cloudId, then starts the preset-app install and a screenshot side by
     * side. The install outcome is only logged. result gets the screenshot, or an empty string
     * when the order or the screenshot fails.
     */
    public void presetApp(String UCID, int cloudId, String token, MethodChannel.Result result) {

        // token is whatever the caller passes; getPic passes an empty string.
        DdyOrderHelper.getInstance().requestOrderDetail(cloudId, UCID, token, "", new DdyOrderContract.TCallback<DdyOrderInfo>() {

            @Override
            public void onSuccess(DdyOrderInfo info) {
                // The install request is only fired off; its callbacks just log, and the
                // screenshot below is requested right away in the same callback.
                DdyDeviceCommandHelper.getInstance().setPresetApp(info, UCID, new DdyDeviceCommandContract.Callback<String>() {
                    @Override
                    public void success(String txt) {
                        //预装成功
                        Log.e("kkk", "预装成功》》》》》》");

                    }

                    @Override
                    public void failuer(DdyDeviceErrorConstants errorConstants, String error) {
                        //预装失败
                        Log.e("kkk", "预装失败》》》》》》");

                    }
                });
                // The capture is as wide as the local screen and 184 dp tall in pixels, e.g. 552
                // px on a screen with density 3.0.
                DdyDeviceCommandHelper.getInstance().screencap(info, ScreenUtils.getScreenWidth(), ConvertUtils.dp2px(184),
                        new DdyDeviceCommandContract.ScreenCap.IView() {
                            @Override
                            public void updateScreenCap(long cmNo, byte[] bitmapBytes) {
                                String imageBase64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
                                // Base64.DEFAULT wraps its output with line breaks, and removing
                                // them gives Dart a single-line string.
                                String imageBase64Formats = imageBase64.replaceAll("\n", "");
                                result.success(imageBase64Formats);

                            }

                            @Override
                            public void updateScreenCapFailure(long cmNo, DdyDeviceErrorConstants errorConstants, String error) {
                                // A failed capture answers with the same empty string as a failed
                                // login or order lookup, so Dart cannot tell these cases apart.
                                result.success("");
                            }
                        });
            }

            @Override
            public void onFail(DdyOrderErrorConstants errorConstants, String error) {
                Log.e("kkk", "requestOrderDetail预装失败》》》》》》");
                result.success("");
            }
        });
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Log.e("kkk", "onAttachedToEngineonAttachedToEngineonAttachedToEngine:::");
        // The plugin binding gives the application context, cast here to Application.
        application = (Application) binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
