/*
 * One static timestamp is shared by every caller.
 */
package io.flutter.plugins.util;

/**
 * Guards against repeated clicks: a click is valid when the last valid one is older than the
 * interval.
 */
public class ClickUtil {
    public static boolean isClickCloudPhone;
    private static long lastClickTime;

    public static boolean validClick() {
        return validClick(500);
    }

    public static boolean validClick(long ms) {
        long now = System.currentTimeMillis();
        // With 500 ms, a click 300 ms after a valid one fails and leaves the timestamp unchanged;
        // a click at 600 ms passes.
        if (lastClickTime > 0 && now - lastClickTime < ms) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
