/*
 * The constructor keeps nothing from the activity it is given.
 */
package io.flutter.plugins;

import android.app.Activity;

/**
 * The page's "Android" object; the page calls none of its methods yet.
 */
public class JSAndroid {
    public JSAndroid(Activity activity) {
    }
}
