/*
 * Shows and hides a permission popup over the current top activity in response to Flutter channel
 * calls. "show" builds the popup through DialogUtils with the int "type" argument and keeps the
 * returned view, and "dismiss" closes that kept view. Both reply null at once, without waiting for
 * the dialog.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.lxj.xpopup.core.BasePopupView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.util.DialogUtils;

public class PermissionPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin{
  public static final String CHANNEL = "com.chuanchuanyun.android/permission_plugin";
  /**
   * Holds the last popup shown. A later "show" replaces this reference, so "dismiss" only closes
   * the most recent popup.
   */
  BasePopupView basePopupView;
  /** Plugin registration. */
  public static void registerWith(FlutterEngine flutterEngine) {
    MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
    channel.setMethodCallHandler(new PermissionPlugin());
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {

  }

  /** 配置插件使能了哪些安卓代码.
   */
  @Override
  public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("show")) {
      int type = call.argument("type");
      basePopupView = DialogUtils.showPermissionPopDialog(ActivityUtils.getTopActivity(),type);
      result.success(null);
    }else if (call.method.equals("dismiss")){
      // A dismiss that comes before any show finds no popup and still replies with success.
      if(basePopupView!=null){
        basePopupView.dismiss();
      }
      result.success(null);
    }
  }



  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

  }
}
