/*
 * Sets up two Flutter channels on one engine: a method channel handled by this class and an event
 * channel whose stream handler keeps the Dart listener's sink in a static field. Both channels are
 * created only in registerWith, since the FlutterPlugin callbacks just log.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UmengPlugin implements MethodChannel.MethodCallHandler,FlutterPlugin {
    public static final String CHANNEL = "com.chuanchuanyun.android/umeng_plugin";
    public static final String EVENT_CHANNEL = "com.chuanchuanyun.android/eventchannel";
    /**
     * Static, so one sink is shared by every instance. It stays null until Dart starts listening
     * and is replaced on each later listen.
     */
    private static EventChannel.EventSink mEventSink;

    public static void registerWith(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(new UmengPlugin());
        // The event channel is bound to the same engine's Dart executor as the method channel.
        initChannel(flutterEngine);
    }

    private static void initChannel(FlutterEngine flutterEngine) {
        EventChannel eventChannel = new EventChannel(flutterEngine.getDartExecutor(), EVENT_CHANNEL);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                mEventSink = eventSink;
            }

            @Override
            public void onCancel(Object o) {

            }
        });
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Logs at error level under the tag kkk, so these lifecycle events show in logcat at every
        // filter level.
        Log.e("kkk","onAttachedToEngineonAttachedToEngine");
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        Log.e("kkk","onDetachedFromEngineonDetachedFromEngine");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    }
}
