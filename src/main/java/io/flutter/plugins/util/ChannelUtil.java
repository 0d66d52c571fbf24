/*
 * Reads the UMENG_CHANNEL meta-data value from the app's manifest, using the current top activity
 * as the Context for the package lookup.
 */
package io.flutter.plugins.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.ActivityUtils;

public class ChannelUtil {
    /**
     * 获取应用的渠道名称（UMENG_CHANNEL）
     */
    public static String getChannelName() {
        // Without a foreground activity there is no Context to query, so null is returned.
        if (ActivityUtils.getTopActivity() == null) {
            return null;
        }

        String channelName = null;
        PackageManager packageManager = ActivityUtils.getTopActivity().getPackageManager();
        if (packageManager != null) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(ActivityUtils.getTopActivity().getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf turns an absent key's null into the string "null", so a null
                // result means no activity or a failed lookup.
                channelName = String.valueOf(applicationInfo.metaData.get("UMENG_CHANNEL"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channelName;
    }
}
