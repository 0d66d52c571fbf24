package io.flutter.plugins;

import android.app.Activity;

/**
 * The page's "Android" object; the page calls none of its methods yet.
 */
public class JSAndroid {
    private final Activity mActivity;

    public JSAndroid(Activity activity) {
        mActivity = activity;
    }
}
