/*
 * Bridges a Flutter method channel to the Alipay OpenAuthTask so Dart can obtain an account-auth
 * code. registerWith binds a new handler to the engine's Dart executor under CHANNEL; the binding
 * hooks are empty, so that is the only place it is attached. Any incoming call, whatever its
 * method name or arguments, starts the auth flow, and the SDK callback later answers that call's
 * pending result.
 */
package io.flutter.plugins;

import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.blankj.utilcode.util.ActivityUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class AlipayPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public final static String CHANNEL = "com.chuanchuanyun.android/alipay_plugin";

    public static void registerWith(FlutterEngine engine) {
        MethodChannel channel = new MethodChannel(engine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(new AlipayPlugin());
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        openAuthScheme(result);
    }

    /**
     * 拉起唤醒授权码
     */
    public void openAuthScheme(MethodChannel.Result result) {
        // The callback captures this call's channel result, so the reply is sent later, when the
        // SDK reports back, not when openAuthScheme returns.
        OpenAuthTask.Callback callback = new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle bundle) {
                // Status 9000 replies the auth code, read from the "auth_code" bundle entry.
                // Any other status replies an empty string.
                if (resultCode == 9000) {
                    String authCode = bundle.get("auth_code").toString();
                    result.success(authCode);
                } else {
                    result.success("");
                }
            }
        };
        Map<String, String> authInfoMap = new HashMap<>();
        // OpenAuthTask reads the auth page address from the "url" entry; its query carries
        // auth_type, app_id, scope and state.
        authInfoMap.put("url",
                "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init");
        String scheme = "YOUR_ALIPAY_APP_SCHEME";
        // The task is built on whichever activity ActivityUtils reports as topmost at call time.
        OpenAuthTask task = new OpenAuthTask(ActivityUtils.getTopActivity());
        task.execute(
                scheme,
                OpenAuthTask.BizType.AccountAuth,
                authInfoMap,
                callback,
                true);
    }

    /**
     * Bundle转换成字符串
     */
    private static String bundleToString(Bundle bundle) {
        // A null bundle gives the text "null" instead of failing.
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // Each key adds one key=>value line, so a bundle holding only auth_code=abc gives
        // "auth_code=>abc\n", and an empty bundle gives "".
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }
}
