/*
 * Exposes key-value storage through SPUtils to Dart over a named method channel. registerWith
 * attaches a new handler to the engine's Dart executor, and each call is dispatched by method name
 * to read a boolean, read a string or save a string.
 */
package io.flutter.plugins;

import com.blankj.utilcode.util.SPUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SharedPreferencesPlugin implements MethodChannel.MethodCallHandler,FlutterPlugin {
    public static final String CHANNEL = "com.chuanchuanyun.android/sharedpreferences_plugin";


    public static void registerWith(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(new SharedPreferencesPlugin());
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Both arguments are read for every method, though putvalue matters only for saveString.
        String key = call.argument("key");
        String putString = call.argument("putvalue");
        if(call.method.equals("getBoolean")){
            // A key that was never stored yields false.
            result.success(SPUtils.getInstance().getBoolean(key,false));
        }else if(call.method.equals("getString")){
            // A key that was never stored yields the empty string.
            result.success(SPUtils.getInstance().getString(key,""));
        }else if(call.method.equals("saveString")){
            SPUtils.getInstance().put(key,putString);
            // Replies with null so the Dart side's future completes once the value is stored.
            result.success(null);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
