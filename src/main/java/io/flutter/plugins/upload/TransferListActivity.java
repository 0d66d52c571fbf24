/*
 * Uploads a queue of apps or files, handed in by intent, to storage URLs that a backend signs,
 * then registers each upload with the backend and shows progress in a list. A worker thread starts
 * the chain for the head of appInfoList: getAwsWebSign asks the backend for a signed URL,
 * uploadToSignUrl PUTs the file there, uploadIcon works out the metadata, and requestUploadSuccess
 * posts it. After a successful post, the head item is removed and the chain restarts on the next
 * item until the list is empty. In mode 0 the app icon goes up first and its URL is kept in
 * iconUrl for the later post. Any failure shows a toast and closes the screen.
 */
package io.flutter.plugins.upload;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.lxj.xpopup.XPopup;
import com.obs.services.model.PutObjectRequest;

import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TransferListActivity extends AppCompatActivity {

    /**
     * Shows appInfoList through TransferListAdapter, which receives the same list instance, so
     * changes to an item's progress appear after notifyDataSetChanged.
     */
    RecyclerView recyclerView;
    TransferListAdapter adapter;

    /**
     * Works as the upload queue: index 0 is always the item in progress. Progress updates write to
     * it and requestUploadSuccess removes it before starting the next.
     */
    List<AppInfo> appInfoList;

    private LinearLayout mLLEmpty;
    /**
     * Sent as the Authorization header on every backend request made here.
     */
    private String token;
    /**
     * Taken from the "type" extra. 0 uploads an icon before each file and names the object by MD5.
     * 1 and 2 name by the item's display name and stage non-APK files into a tar.
     */
    int mType = 0;

    /**
     * Set when an icon upload gets its signed URL, or by the synchronous icon upload in
     * uploadIcon. It is read only when the final post for an APK-style item is built.
     */
    String iconUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_list);

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackDialog();
            }
        });

        // The "apps" extra must be a serializable List of AppInfo. initObs reads element 0 without
        // checking, so an empty list makes the worker thread log an error and upload nothing.
        appInfoList = (List) getIntent().getSerializableExtra("apps");
        mType = getIntent().getIntExtra("type", 0);
        // Reads from getExtras(), so the intent must carry an extras bundle.
        token = getIntent().getExtras().getString("token");

        recyclerView = findViewById(R.id.recyclerView);
        mLLEmpty = findViewById(R.id.llNoFile);

        // Binds the list before initObs runs, so the first progress callback has an adapter to
        // notify.
        adapter = new TransferListAdapter(appInfoList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Starts the chain off the main thread; the first network request is asynchronous anyway,
        // and the thread ends after starting it.
        initObs();
    }

    private void showBackDialog () {
        // An empty list finishes at once, because the loop never finds an unfinished item.
        List<AppInfo> data = adapter.getData();

        for (int i = 0; i < data.size(); i++) {
            // Any item below 100 percent, including items still waiting in the queue, asks for
            // confirmation once and returns, so the dialog opens at most one time per back press.
            if (data.get(i).getProgressSize() < 100) {
                new XPopup.Builder(this).asConfirm(getString(R.string.Tip,"提示"), getString(R.string.Exiting_tips1, "退出介面會導致上傳中斷，") + "\n" + getString(R.string.Exiting_tips2, "是否退出？"), () -> {
                            finish();
                        }).setCancelText(getString(R.string.Cancel,"取消"))
                        .setConfirmText(getString(R.string.Confirm,"確認")).show();
                return;
            }
        }

        finish();
    }

    /**
     * Created in initObs, which onCreate always calls, so onDestroy can interrupt it without a
     * null check.
     */
    private Thread thread;
    /**
     * Holds only the latest PUT; each uploadToSignUrl call overwrites it, so onDestroy can cancel
     * just that one.
     */
    private Call uploadCall;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread only starts the first request. Leaving stops the upload: the PUT in flight
        // is cancelled, and uploadToSignUrl starts no other once the screen is gone.
        thread.interrupt();
        thread = null;
        if (uploadCall != null) {
            uploadCall.cancel();
        }
    }

    /**
     * 1.请求api获取上传地址
     * 2.把文件上传到上传地址
     */
    private void getAwsWebSign(File tempFile,  AppInfo item, Boolean isIcon) {

        // The split on "\\." keeps the text after the last dot; a path with no dot gives the whole
        // path as endName.
        File file;
        String endName, fileMd5 = "";
        if (isIcon) {
            // For an icon, the installed app's icon is written to a new PNG named by the current
            // time, so its extension is always "png".
            file = drawableToFile(AppUtils.getAppIcon(item.getPackageName()));
            String[] split = file.getAbsolutePath().split("\\.");
            endName = split[split.length - 1];
            fileMd5 = getFileMD5(file);
        } else {
            file = tempFile;
            String[] split = item.getPackagePath().split("\\.");
            endName = split[split.length - 1];
            fileMd5 = getFileMD5(file);
        }

        // Mode 0 example: MD5 "m" and extension "apk" give endName "m.apk". Other modes use the
        // display name, for example "clip.mp4", and only its extension matters to getKey.
        if (mType == 0) {
            endName = fileMd5 + "." + endName;
        } else {
            endName = item.getName();
        }

        // Either way the object key becomes "files/" + MD5 + "." + extension, e.g. "files/m.mp4".
        // So identical content with the same extension maps to one key.
        String fileName = getKey(endName, fileMd5);


        RequestParams requestParams = new RequestParams(Config.HOST + "aws/web/files?fileName=" + fileName);
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        String key  = "filecheck";
        Log.e(key, "TransferListActivity fileName => " + fileName);
        Log.e(key, "TransferListActivity requestParams res => " + requestParams.toString());

        // Asynchronous: the result arrives on an xUtils callback, so this method returns before
        // the upload starts. onCancelled and onFinished add nothing.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    Log.e(key, "TransferListActivity onSuccess res => " + result);
                    // Only code 200 continues the chain. Other codes, request errors and JSON
                    // failures end it as a failed upload does: a toast, and the screen closes.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String uploadUrl = data.getString("uploadUrl");
                        String fileUrl = data.getString("fileUrl");

                        // Keeps the icon's public URL before the icon PUT begins, ready for the
                        // later post of its package.
                        if (isIcon) {
                            iconUrl = fileUrl;
                        }

                        // Passes tempFile along as well, so that once the icon succeeds the same
                        // item can restart here with isIcon false.
                        uploadToSignUrl(file, uploadUrl, item, fileUrl, isIcon, tempFile);
                    } else {
                        ToastUtils.showShort(getString(R.string.Upload_failed,"上傳失敗，請稍後再試"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(getString(R.string.Upload_failed,"上傳失敗，請稍後再試"));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(getString(R.string.Upload_failed,"上傳失敗，請稍後再試"));
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*上传文件*/
    public void uploadToSignUrl (File file, String signUrl, AppInfo item, String fileUrl, boolean isIcon, File tempFile) {

        // Both the xUtils success callback and the OkHttp chain reach here, so this check covers
        // either path after the screen is gone.
        if (isDestroyed()) {
            return;
        }
        String key = "filecheck";
        Log.d(key, "TransferListActivity uploadToSignUrl---file:" + file.getAbsolutePath() + " upload:" + signUrl);
        // A new client per upload; the Call is stored in uploadCall so onDestroy can cancel it.
        OkHttpClient client = new OkHttpClient();

        ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long total, long progress) {
                // Icon uploads report no progress, so the bar tracks only the package or file
                // itself.
                if (!isIcon) {
                    runOnUiThread(() -> {
                        appInfoList.get(0).setProgressSize((int) (progress * 100 / total));
                        adapter.notifyDataSetChanged();
                    });
                }
            }
        });

        Request request = new Request.Builder()
                .url(signUrl)
                .put(requestBody)
                .build();
        try {
            uploadCall = client.newCall(request);
            // Callbacks run on an OkHttp worker thread. That is why the UI work further down is
            // posted with runOnUiThread and the backend post can block.
            uploadCall.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.d(key, "TransferListActivity 上传失败" + e.toString());
                    ToastUtils.showShort(getString(R.string.Upload_failed,"上傳失敗，請稍後再試"));
                    finish();//上传失败，退出上传界面，
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response)
                        throws IOException {
                    // Any non-2xx status takes the failure branch below, which toasts and closes
                    // like a transport failure.
                    if (response.isSuccessful()) {
                        Log.d(key, "TransferListActivity 上传成功");
                        // string() reads and closes the body, so this branch needs no explicit
                        // close.
                        String responseData = response.body().string();
                        Log.d(key, "TransferListActivity responseData" + responseData);
                        // 处理上传成功的响应结果
                        System.out.println("上传成功: " + responseData);

                        // Finishing the icon starts the signed-URL request for the real file; the
                        // item is not registered until that second upload finishes.
                        if (isIcon) {
                            getAwsWebSign(tempFile, item, false);
                            return;
                        }

                        Log.e(key, "TransferListActivity file22 => " + file.getAbsolutePath());

                        String[] split = item.getPackagePath().split("\\.");
                        String endName = split[split.length - 1];
                        // The MD5 is worked out again from the uploaded file, so it matches the
                        // MD5 used for the object key.
                        String fileMd5 = getFileMD5(file);
                        int fileType = mType;
                        // An ".apk" extension forces type 0 whatever the mode, so an APK picked in
                        // mode 1 or 2 is registered as an app and skips tar staging.
                        if (endName.equals("apk")) {
                            fileType = 0;
                        }
                        if (fileType == 1 || fileType == 2) {

                                String packagePath;
                                String tarPath;
                                // The split of "/data/media/0/DCIM/" starts with an empty element,
                                // so index 1 is "data", the folder compressed below.
                                String[] parts = "/data/media/0/DCIM/".split("/");
                                String folderPath = parts[1];
                                Log.e(key, "TransferListActivity qw=> /data/media/0/DCIM/");
                                Log.e(key, "TransferListActivity qq=> " + folderPath); // 输出: data
                                    // Staging lives under the app's external files directory. The
                                    // device path is copied in beneath it, so the tar entries
                                    // begin at "data/media/0/...".
                                    String internalDir = PathUtils.getExternalAppFilesPath();

                                    if (mType == 1) {

                                        // Mode 1 copies into a mirror of
                                        // "/data/media/0/Download/"; the copy is named by MD5 with
                                        // the original extension.
                                        packagePath = internalDir + "/hwFilePath/" + "/data/media/0/Download/" + fileMd5 + "." + split[split.length - 1];
                                        FileUtils.createOrExistsDir(packagePath);
                                        FileUtils.copy(file.getAbsolutePath(), packagePath);

                                        String directoryPath2 = internalDir + "/hwFilePath2/";
                                        FileUtils.createOrExistsDir(directoryPath2);
                                        // The tar is written to a separate directory, so
                                        // compressing the staging tree doesn't pick up the archive
                                        // itself.
                                        tarPath = directoryPath2 + fileMd5 + ".tar";
                                        // 压缩目录
                                        compressDirectoryToTar(internalDir + "/hwFilePath/" + ("/data/media/0/Download/").split("/")[1] + "/", tarPath);
                                        new PutObjectRequest("xcyobs", "files/" + fileMd5 + ".tar", new File(tarPath));
                                        // Both staging directories are emptied after compression,
                                        // so the next item starts from an empty mirror.
                                        FileUtils.deleteAllInDir(internalDir + "/hwFilePath/");
                                        FileUtils.deleteAllInDir(internalDir + "/hwFilePath2");
                                        PutObjectRequest putRequest = new PutObjectRequest("xcyobs", fileUrl, new File(file.getAbsolutePath()));
                                        putRequest.setProgressListener(progressStatus -> {

                                            // 获取上传进度百分比
                                            int progress = progressStatus.getTransferPercentage();
                                            item.setProgressSize(progress);
                                            runOnUiThread(() -> adapter.notifyDataSetChanged());
                                        });
                                        putRequest.setProgressInterval(1024 * 1024L);
                                        // Registers the item with mType as its type. On this
                                        // branch mType equals fileType, since the file is not an
                                        // APK.
                                        uploadIcon(item, fileUrl, fileMd5, fileMd5, mType);
                                    } else {
                                        // Mode 2 mirrors "/data/media/0/DCIM/" instead. The
                                        // destination is created as a file before FileUtils copies
                                        // over it.
                                        packagePath = internalDir + "/hwImgPath/data/media/0/DCIM/" + fileMd5 + "." + split[split.length - 1];
                                        FileUtils.createOrExistsFile(packagePath);
                                        FileUtils.copy(file.getAbsolutePath(), packagePath);

                                        String directoryPath2 = internalDir + "/hwImgPath2/";
                                        FileUtils.createOrExistsDir(directoryPath2);
                                        tarPath = directoryPath2 + fileMd5 + ".tar";
                                        // 压缩目录
                                        compressDirectoryToTar(internalDir + "/hwImgPath/" + ("/data/media/0/DCIM/").split("/")[1] + "/", tarPath);
                                        new PutObjectRequest("xcyobs", "files/" + fileMd5 + ".tar", new File(tarPath));
                                        FileUtils.deleteAllInDir(internalDir + "/hwImgPath2/");
                                        FileUtils.deleteAllInDir(internalDir + "/hwImgPath");
                                        PutObjectRequest putRequest = new PutObjectRequest("xcyobs", fileUrl, new File(file.getAbsolutePath()));
                                        putRequest.setProgressListener(progressStatus -> {

                                            // 获取上传进度百分比
                                            int progress = progressStatus.getTransferPercentage();
                                            item.setProgressSize(progress);
                                            runOnUiThread(() -> adapter.notifyDataSetChanged());
                                        });
                                        putRequest.setProgressInterval(1024 * 1024L);
                                        // The registration call is the same as in the mode 1
                                        // branch; only the staging folder names differ.
                                        uploadIcon(item, fileUrl, fileMd5, fileMd5, mType);
                                    }
                        } else {

                            // Type 0 (an APK, or anything in mode 0) goes to registration without
                            // staging.
                            uploadIcon(item, fileUrl, fileMd5, fileMd5, fileType);

                        }
                    } else {
                        Log.e(key, "TransferListActivity 上传失败 res => " + response.toString());
                        System.out.println("上传失败: " + response.message());
                        // The body is not read on this branch, so the response is closed
                        // explicitly before finishing.
                        response.close();
                        ToastUtils.showShort(getString(R.string.Upload_failed,"上傳失敗，請稍後再試"));
                        finish();
                    }
                }
            });

        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws; no toast is shown and the
            // screen stays open.
            Log.e(key, "TransferListActivity Exception res => " + e.toString());
            e.printStackTrace();
        }
    }

    private void initObs() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts only the head item; the rest of the queue is driven by
                    // requestUploadSuccess.
                    AppInfo item = appInfoList.get(0);
                    File file = new File(item.getPackagePath());
                    // Mode 0 begins with the icon, so each app costs two signed-URL requests and
                    // two PUTs.
                    getAwsWebSign(file, item, mType == 0);
                } catch (Throwable e) {
                    // Catches any Throwable, including an empty list or a missing extra, so the
                    // thread never crashes the app.
                    Log.e("kkk", e.getMessage() + ";");
                }
            }
        });

        thread.start();
    }

    /*压缩文件*/
    private void compressDirectoryToTar(String sourceDirPath, String tarFilePath) throws IOException {
        File sourceDir = new File(sourceDirPath);
        // Raises an unchecked exception for a missing source; it is not an IOException, so it
        // passes out through onResponse.
        if (!sourceDir.exists() || !sourceDir.isDirectory()) {
            throw new IllegalArgumentException("Source directory does not exist or is not a directory: " + sourceDirPath);
        }

        try (FileOutputStream fos = new FileOutputStream(tarFilePath);
             TarArchiveOutputStream taos = new TarArchiveOutputStream(fos)) {
            // An empty base makes the source directory itself the top entry, e.g. "data".
            addFilesToTar(taos, sourceDir, "");
        }
    }

    private static void addFilesToTar(TarArchiveOutputStream taos, File file, String base) throws IOException {
        String entryName = base + file.getName();
        // TarArchiveEntry takes size and type from the file itself, so the entry header matches
        // what is copied next.
        taos.putArchiveEntry(new TarArchiveEntry(file, entryName));

        if (file.isFile()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                IOUtils.copy(fis, taos);
            }
            // A file entry closes only after its bytes are written; a directory entry closes
            // before its children are added, because tar entries are flat and cannot nest.
            taos.closeArchiveEntry();
        } else if (file.isDirectory()) {
            taos.closeArchiveEntry();
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error or for a non-directory; such a directory is
            // kept as an empty entry.
            if (children != null) {
                for (File child : children) {
                    // Children get the parent's entry name plus "/", so "data" yields
                    // "data/media", then "data/media/0".
                    addFilesToTar(taos, child, entryName + "/");
                }
            }
        }
    }

    public File drawableToFile (Drawable drawable) {
        // Every call writes a new file named by the current millisecond into files/ccyIcons under
        // internal storage.
        Bitmap bitmap = ConvertUtils.drawable2Bitmap(drawable);
        String name = System.currentTimeMillis() + ".png"; //以时间作为文件名

        File dir = new File(getFilesDir().getAbsolutePath() + "/ccyIcons");
        //首先判断是否存在 ccyIcons 目录，如果不存在则创建该目录
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String iconFilePath = getFilesDir().getAbsolutePath() + "/ccyIcons" + "/" + name;
        File iconFile = new File(iconFilePath);
        try {
            iconFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(iconFile);
            // PNG is lossless, so the quality value 20 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iconFile;
    }

    private File createDefaultApkIcon() {
        try {
            // 使用系统默认APK图标作为占位符
            return drawableToFile(getResources().getDrawable(android.R.drawable.sym_def_app_icon));
        } catch (Exception e) {
            Log.e("TransferListActivity", "Failed to create default APK icon", e);
            // 如果系统图标也无法获取，创建一个简单的占位符文件
            String name = "default_apk_" + System.currentTimeMillis() + ".png";
            File dir = new File(getFilesDir().getAbsolutePath() + "/ccyIcons");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String iconFilePath = getFilesDir().getAbsolutePath() + "/ccyIcons" + "/" + name;
            File iconFile = new File(iconFilePath);
            // On the exception path the File is returned for a path where nothing has been
            // written.
            return iconFile;
        }
    }

    private void requestUploadSuccess(String appName,
                                      String packageName,
                                      String versionName,
                                      String imgUrl,
                                      String fileUrl,
                                      long size,
                                      String type,
                                      String filemd5,
                                      String filename,
                                      String versioncode
    ) {
        // A synchronous call: the caller's thread blocks until the backend answers.
        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/userFile");
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        requestParams.addBodyParameter("appName", appName);
        requestParams.addBodyParameter("appStore", packageName);
        requestParams.addBodyParameter("versionName", versionName);
        requestParams.addBodyParameter("imgUrl", imgUrl);
        requestParams.addBodyParameter("fileUrl", fileUrl);
        // Storage is sent in whole kilobytes, rounded down: 5,000,000 bytes becomes 4882.
        requestParams.addBodyParameter("storage", (int) (size / 1024));
        requestParams.addBodyParameter("fileType", type);
        requestParams.addBodyParameter("fileMd5", filemd5);
        requestParams.addBodyParameter("fileName", filename);
        requestParams.addBodyParameter("versionCode", versioncode);
        // hwFileUrl carries the same URL as fileUrl.
        requestParams.addBodyParameter("hwFileUrl", fileUrl);
        Log.e("kkkqqr", "requestUploadSuccess params:");
        Log.e("kkkqqr", "URL: " + requestParams.getUri());

// 获取所有的Body参数
        List<KeyValue> bodyParams = requestParams.getBodyParams();
        for (KeyValue param : bodyParams) {
            Log.e("kkkqqr", "Body Parameter: " + param.key + " = " + param.value);
        }
        // Set after the parameters are added; xUtils then sends them as a JSON body, not as a
        // form.
        requestParams.setAsJsonContent(true);
        Log.e("filecheck", "TransferListActivity requestUploadSuccess params  => " + requestParams.toString());

        try {
            String res = x.http().postSync(requestParams, String.class);

            JSONObject jsonObject = new JSONObject(res);
            Log.e("filecheck", "TransferListActivity requestUploadSuccess res => " + res);
            // Only code 401 counts as logged out. Any other code, not just 200, is treated as
            // success and moves on to the next item.
            if (jsonObject.getInt("code") == 401) {
                //LogOut, on the UI thread: this runs on the OkHttp callback thread
                runOnUiThread(() -> Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", res));

                //在此处销毁所有除MainActivity之外的页面，
                List<Activity> activityList = ActivityUtils.getActivityList();
                // Other screens are closed only when no cloud-phone activity is in the stack. The
                // logout event below is posted either way.
                if ((!ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class)) &&
                        (!ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class)) &&
                        (!ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class))
                ) {
                    for (int i = 0; i < activityList.size(); i++) {
                        Activity activity = activityList.get(i);
                        if (activity instanceof MainActivity) {
                            continue;
                        }
                        activity.finish();
                    }
                }
                //发送登出通知
                EventBus.getDefault().post(new LogoutMessage());
            } else {
                // 更新UI的代码
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the finished head on the UI thread, the same thread the adapter
                        // reads the list from.
                        appInfoList.remove(0);
                        if (appInfoList.size() < 1) {
                            // When the queue is empty, observers get a refresh message and the
                            // "closeAddActivity" string before this screen closes.
                            EventBus.getDefault().post(new MyMessage());
                            EventBus.getDefault().post("closeAddActivity");
                            finish();
                        } else {
                            AppInfo item = appInfoList.get(0);
                            File file = new File(item.getPackagePath());
                            // Restarts the chain for the new head. getAwsWebSign is asynchronous,
                            // so calling it on the UI thread doesn't block.
                            getAwsWebSign(file, item, mType == 0);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.showShort(getString(R.string.Upload_failed,"上傳失敗，請稍後再試"));
            finish();
        }
    }

    /**
     * Works out the name, package and version fields for the file type and then registers the
     * upload. The "fileType" sent is fileType + 1, evaluated as int addition before concatenation:
     * 2 becomes "3", not "21".
     */
    private void uploadIcon(AppInfo item, String url, String fileName, String fileMd5, int fileType) {
        // These default to the values held in the item and are replaced only on the path that
        // reads an APK archive.
        String packageNameNew = item.getPackageName();
        String versionNameNew = item.getVersionName();
        String versionCodeNew = item.getVersionCode();
        
        if (fileType == 0 && mType == 0) {
            // 对于APK文件，尝试从已安装的应用获取图标
            try {
                Drawable appIcon = AppUtils.getAppIcon(item.getPackageName());
                if (appIcon != null) {
                    drawableToFile(appIcon);
                } else {
                    // 如果获取不到图标，创建一个默认的APK图标
                    createDefaultApkIcon();
                }
            } catch (Exception e) {
                Log.e("TransferListActivity", "Failed to get app icon for package: " + item.getPackageName(), e);
                // 创建一个默认的APK图标
                createDefaultApkIcon();
            }
        } else if (fileType == 2) {
            File tempFile = new File(item.getPackagePath());
        } else if (fileType == 0 && mType != 0) {
            PackageManager pm = getPackageManager();
            // Reads package data straight from the APK file without installing it; null when the
            // file can't be parsed, and then the item values stay.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(item.getPackagePath(), PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                // packageName
                packageNameNew = packageInfo.packageName; // 包名

                // versionName
                versionNameNew = packageInfo.versionName; // 版本名称

                // versionCode
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 the long version code, which includes the major part, replaces
                    // the older int field.
                    versionCodeNew = String.valueOf(packageInfo.getLongVersionCode()); // 版本号
                } else {
                    versionCodeNew = String.valueOf(packageInfo.versionCode); // 版本号
                }

                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo != null) {
                    // Pointing both source paths at the archive lets loadIcon read the icon from
                    // the APK's own resources.
                    appInfo.sourceDir = item.getPackagePath();
                    appInfo.publicSourceDir = item.getPackagePath();
                }

                // 获取图标, and upload it as the type-0 path does, so that imgUrl below is set
                File iconFile = drawableToFile(appInfo.loadIcon(pm));
                String iconMd5 = getFileMD5(iconFile);
                RequestParams iconParams = new RequestParams(Config.HOST + "aws/web/files?fileName=" + getKey(iconFile.getName(), iconMd5));
                iconParams.addHeader("Authorization", token);
                iconParams.addHeader("language", IntlUtil.getLanguageCode());
                // Cleared first, so if the icon request or PUT fails the post goes out with an
                // empty imgUrl instead of an earlier item's icon.
                iconUrl = "";
                try {
                    // Blocks on this thread: the signed URL is fetched and the icon PUT with
                    // execute, both on the OkHttp callback thread that called in.
                    JSONObject data = new JSONObject(x.http().getSync(iconParams, String.class)).getJSONObject("data");
                    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(data.getString("uploadUrl")).put(new ProgressRequestBody(iconFile, (total, progress) -> { })).build()).execute()) {
                        if (response.isSuccessful()) {
                            iconUrl = data.getString("fileUrl");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // The extension comes from the uploaded file's URL. Example: url ".../files/m.mp4" turns
        // fileName "m" into "m.mp4".
        String[] split = url.split("\\.");
        fileName = fileName + "." + split[split.length - 1];

        if (fileType == 1) {
            File tempFile = new File(item.getPackagePath());
            // 记录日志
            Log.e("kkkqqr", "来源1");
            // Type 1 registers with no icon and type "2".
            requestUploadSuccess(item.getName(),
                    item.getPackageName(),
                    item.getVersionName(),
                    "", // 原始文件不需要图标
                    url,
                    tempFile.length(),
                    fileType + 1 + "",
                    fileMd5,
                    fileName,
                    "");
        } else if (fileType == 2){
            File tempFile = new File(item.getPackagePath());
            // 记录日志
            Log.e("kkkqqr", "来源2");
            // Type 2 registers with the file's own URL as its image and type "3".
            requestUploadSuccess(item.getName(),
                    item.getPackageName(),
                    item.getVersionName(),
                    url, // 使用文件URL作为图标URL
                    url,
                    tempFile.length(),
                    fileType + 1 + "",
                    fileMd5,
                    fileName,
                    "");
        } else {
            // 记录日志
            Log.e("kkkqqr", "来源3");
            // APK文件的处理逻辑
            File tempFile = new File(item.getPackagePath());
            // ".apk" is appended to the display name except when mType is 1 and the file is an
            // APK; a name that already ends in ".apk" keeps a single one.
            requestUploadSuccess(normalizeToApk(mType == 1 && fileType == 0 ? item.getName() : item.getName() + ".apk"),
                    packageNameNew,
                    versionNameNew,
                    iconUrl,
                    url,
                    tempFile.length(),
                    fileType + 1 + "",
                    fileMd5,
                    fileName,
                    versionCodeNew);
        }
    }

    /**
     * Returns null for a missing file, a directory or any read error, so callers can get null
     * where they expect an MD5.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            // Reads 1024 bytes at a time, so memory use stays flat whatever the file size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(in);
            return null;
        }

        // A 16-byte MD5 becomes a 32-character lowercase hex string.
        return bytesToHexString(digest.digest());
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null instead of an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns a signed byte into 0–255: byte -1 becomes 255, written as "ff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero: 10 becomes "0a", so each byte always takes
            // two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private String getKey(String name, String fileMd5) {
        String key = "filecheck";
        Log.e(key, "TransferListActivity getKey  " + name + " -- " + fileMd5);
        // Only the text after the last dot of name is kept: "clip.final.mp4" gives "mp4". A name
        // with no dot is used whole as the extension.
        String[] split = name.split("\\.");
        return "files/" + fileMd5 + "." + split[split.length - 1];
    }

    /*
    * 尝试将原文件的后缀标准化为.apk，如果原文件本来就是.apk则保持不变
    * parm path 原文件路径，e.g. "/data/local/tmp/kkk.apk.apk"
    * */
    public static String normalizeToApk(String path) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(path)) return path;

        // The match ignores case and takes the first ".apk". Example: "kkk.apk.apk" becomes
        // "kkk.apk", and "Game.APK" becomes "Game.apk".
        int idx = path.toLowerCase().indexOf(".apk");
        // A name with no ".apk" anywhere is returned unchanged.
        if (idx == -1) return path;

        return path.substring(0, idx) + ".apk";
    }

}
