/*
 * Puts the custom permission popup behind a single static call.
 */
package io.flutter.plugins.util;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import io.flutter.plugins.baidu.PermissionCustomPopup;

public class DialogUtils {
    /**
     * Shows why a permission is asked for (types 0-7, see PermissionCustomPopup) and returns the
     * popup so the caller can dismiss it once the request is answered.
     */
    public static BasePopupView showPermissionPopDialog(Context context, int type) {
        // show() puts the popup on screen right away and returns the same view.
        return new XPopup.Builder(context).asCustom(new PermissionCustomPopup(context, type)).show();
    }
}
