/*
 * Callback for state changes, each given as an int code together with an error message.
 */
package io.flutter.plugins.huawei;

public interface CasListener {
    void onStateChange(int state, String errorMsg);
}
