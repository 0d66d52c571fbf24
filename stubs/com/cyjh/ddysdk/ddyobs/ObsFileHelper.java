// Stand-in for the cloud-phone SDK's file upload to the phone's storage (the SDK is not published to a
// registry; no storage can be reached): an existing file sent with a UCID is taken, and listed in uploads.
package com.cyjh.ddysdk.ddyobs;

import android.os.Handler;
import android.os.Looper;

import com.cyjh.ddy.thirdlib.lib_hwobs.UploadApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ObsFileHelper {
    private static final ObsFileHelper instance = new ObsFileHelper();
    public final List<String> uploads = new ArrayList<>();
    private ObsContract.UploadListener listener;
    private long taskId;

    public static ObsFileHelper getInstance() {
        return instance;
    }

    public void setOnUploadListener(ObsContract.UploadListener listener) {
        this.listener = listener;
    }

    public void uploadFile(String path, String ucid, ObsContract.UploadCallback<UploadApkInfo> callback) {
        long id = ++taskId;
        File file = new File(path);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ucid == null || ucid.isEmpty()) {
                callback.onFail(id, 401, "not logged in");
            } else if (!file.isFile()) {
                callback.onFail(id, 404, "no such file: " + path);
            } else {
                uploads.add(path);
                if (listener != null) {
                    listener.onProgress(path, id, file.length(), file.length());
                }
                callback.onSuccess(new UploadApkInfo(path, file.length()));
            }
        });
    }
}
