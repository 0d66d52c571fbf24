// Stand-in for Alipay's auth task (the Alipay SDK is not served to this build and the service cannot be
// reached): it answers resultCode (4001, not authorised) unless a test sets another code and bizResult.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public static int resultCode = 4001;
    public static Bundle bizResult = new Bundle();
    public static Map<String, String> lastParams;

    public enum BizType { AccountAuth }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bizResult);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean showLoading) {
        lastParams = params;
        int code = resultCode;
        Bundle result = bizResult;
        // Unlike the Alipay SDK, this opens no auth page and ignores scheme, bizType and
        // showLoading.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, code == 9000 ? "" : "not authorised", result));
    }
}
