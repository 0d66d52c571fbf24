/*
 * Defines how permissions are checked, requested and explained to the user, with results of a
 * request returned through PermissionCallback as the permissions and their grant results.
 */
package io.flutter.plugins.permission;

import android.app.Activity;
import android.content.Context;

public interface PermissionHandler {

  boolean hasPermission(Context context, String permission);

  void requestPermissions(
      Activity activity, String[] permissions, PermissionCallback permissionCallback);

  void showPermissionDialog(Activity activity, String[] permissions, String message);

  interface PermissionCallback {
    void onPermissionResult(String[] permissions, int[] grantResults);
  }
}
