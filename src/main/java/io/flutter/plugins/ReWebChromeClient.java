/*
 * Works as a thin adapter: the WebView calls its overrides, and each one hands over to the
 * callback given at construction. The file chooser result is whatever
 * openFileChooserCallBackAndroid5 returns, which tells the WebView whether the callback took over
 * filePathCallback. Alerts pass on only their message text.
 */
package io.flutter.plugins;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file chooser and alert events to the activity.
 */
public class ReWebChromeClient extends WebChromeClient {
    private final WebChromeClientCallBack mCallBack;

    public ReWebChromeClient(WebChromeClientCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return mCallBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        mCallBack.onJsAlert(message);
        // Confirming at once lets the page's script continue, and returning true suppresses the
        // WebView's default dialog.
        result.confirm();
        return true;
    }

    public interface WebChromeClientCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams);

        void onJsAlert(String message);
    }
}
