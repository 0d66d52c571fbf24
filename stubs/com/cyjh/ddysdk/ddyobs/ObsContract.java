// Stand-in for the cloud-phone SDK's upload callbacks (the SDK is not published to a registry).
package com.cyjh.ddysdk.ddyobs;

public interface ObsContract {
    interface UploadCallback<T> {
        void onSuccess(T t);

        void onFail(long taskId, int code, String msg);

        void onCancel(long taskId);
    }

    interface UploadListener {
        void onProgress(String path, long taskId, long current, long total);
    }
}
