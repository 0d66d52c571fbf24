/*
 * Replies at once to every call: call_native_method gets a fixed native reply text, and any other
 * method gets a fallback text, so callers never see notImplemented or an error from this handler.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handler of the call_native channel when it is registered without an activity (see
 * QuickLoginPlugin.registerWith): answers like QuickLoginPlugin's own handler, without the purchase.
 */
public class LoginPlugin implements MethodChannel.MethodCallHandler {
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("call_native_method")) {
            result.success("我是安卓原生回传回来的数据");
        } else {
            result.success("I don't know what you say");
        }
    }
}
