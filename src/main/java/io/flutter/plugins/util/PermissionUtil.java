/*
 * Checks runtime permissions for an Activity and asks the system only for those not yet granted.
 * requestPermissions filters its arguments through findDeniedPermissions and passes what remains
 * with the caller's request code, so the answer arrives through the Activity's permission result
 * callback. Every check catches exceptions and prints the stack trace instead of throwing.
 */
package io.flutter.plugins.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * Any exception from the check counts as not granted.
     */
    public static boolean isPermissionValid(Activity activity, String permission) {
        boolean ret = true;
        try {
            ret = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }catch (Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    /**
     * 是否所有权限都已授权
     * @param context
     * @param permissions 待判断的权限数组
     * @return 所有权限是否都已授权
     */
    public static boolean isPermissionValid(Activity context, String... permissions) {
        // Stops at the first permission not granted. An empty array leaves ret true, so asking
        // about no permissions reports them all as granted.
        boolean ret = true;
        try {
            for(int i = 0 ; i < permissions.length; i++){
                ret = ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED;
                if(!ret){
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 申请某些权限
     * @param context
     * @param requestCode
     * @param permissions 要申请的权限数组
     */
    public static void requestPermissions(Activity context, int requestCode, String... permissions) {
        if(permissions == null || permissions.length == 0) {
            return;
        }

        List<String> deniedPermissionList = findDeniedPermissions(context, Arrays.asList(permissions));
        // Nothing is requested when every permission is already granted, so this call then
        // triggers no permission result callback.
        if(deniedPermissionList != null && deniedPermissionList.size() > 0) {
            String[] denyPermission = new String[deniedPermissionList.size()];
            denyPermission = deniedPermissionList.toArray(denyPermission);
            context.requestPermissions(denyPermission, requestCode);
        }
    }

    /**
     * 找到未被授权的权限列表,包装到List数组返回
     * @param context
     * @param permissions 前需要判断是否授权的权限数组
     * @return 未被授权的权限数组
     */
    public static List<String> findDeniedPermissions(Activity context, List<String> permissions) {
        // Returns null, not an empty list, for null or empty input; callers must check for null,
        // as requestPermissions does.
        if(permissions == null || permissions.size() == 0) {
            return null;
        }

        List<String> needRequestPermissionList = new ArrayList<String>();

        for (String permission : permissions) {
            try {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(permission);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return needRequestPermissionList;
    }
}
