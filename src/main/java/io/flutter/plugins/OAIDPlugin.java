/*
 * Fetches the device OAID through DemoHelper and returns it to Dart asynchronously over a method
 * channel. onMethodCall checks the method name and the channel name from ChannelUtil, starts
 * DemoHelper's lookup against the top activity, and keeps the channel Result in mResult. This
 * instance is handed to DemoHelper as its AppIdsUpdater, and onIdsValid completes the kept Result
 * once and then clears it. The FlutterPlugin hooks only log or do nothing.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.util.ChannelUtil;
import io.flutter.plugins.util.DemoHelper;

/**
 * Serves as both the channel handler and the AppIdsUpdater target, so the pending Result and the
 * arriving id meet in one instance.
 */
public class OAIDPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, DemoHelper.AppIdsUpdater{
  public static final String CHANNEL = "com.chuanchuanyun.android/oaid_plugin";
  /**
   * Result of the call waiting for an OAID, or null when none is pending. It holds one call at a
   * time, so a second call made before the id arrives replaces the first.
   */
  MethodChannel.Result mResult;

  /** Plugin registration. */
  public static void registerWith(FlutterEngine flutterEngine) {
    // Registers a fresh instance on the engine's Dart executor under CHANNEL, which the Dart side
    // must use too.
    MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
    channel.setMethodCallHandler(new OAIDPlugin());
  }


  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    Log.d("hahah","sss");
  }

  @Override
  public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
    // Every alternative requires the same method name, so any other call starts no lookup and is
    // never answered. The channel name from ChannelUtil is also checked, either against the listed
    // names or, in the last alternative, by inequality.
    if(
      (call.method.equals("") && ChannelUtil.getChannelName().equals("vivo"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("oppo"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg01"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg02"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg03"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg04"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg05"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg06"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg07"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("gdt"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg08"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("xiaomi"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg10"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg11"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg12"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg17"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("tg23"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("honor"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("xzz"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("panzhi"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("xingtu"))
      || (call.method.equals("") && ChannelUtil.getChannelName().equals("lanzou"))
      || (call.method.equals("") && !ChannelUtil.getChannelName().equals(""))
    ) {

      // The lookup runs against whichever activity is on top at the moment of the call.
      DemoHelper demo = new DemoHelper(this,"msaoaidsec");
      demo.getDeviceIds(ActivityUtils.getTopActivity());
      // Kept so that onIdsValid can answer this call later.
      mResult = result;
    }
  }

  @Override
  public void onIdsValid(String oaid) {
    Log.e("kkk", "OAID => " + oaid);
    // Answers the pending call once and clears the field. A later onIdsValid with no new request
    // is then ignored rather than replying to the same Result twice.
    if(mResult!=null){mResult.success(oaid);mResult = null;}
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

  }



}
