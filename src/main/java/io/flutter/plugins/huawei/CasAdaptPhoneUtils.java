/*
 * One shared stateless instance, reached through getInstance.
 */
package io.flutter.plugins.huawei;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class CasAdaptPhoneUtils {
    private static final CasAdaptPhoneUtils INSTANCE = new CasAdaptPhoneUtils();

    public static CasAdaptPhoneUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Lets the window draw into the display cutout (notch) area.
     */
    public void adaptPhoneNotch(Activity activity, WindowManager.LayoutParams lp) {
        // layoutInDisplayCutoutMode exists from Android 9 (API 28); on older versions lp is
        // applied unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // This runs on every version, so the window always receives lp, whether it was changed or
        // not.
        activity.getWindow().setAttributes(lp);
    }
}
