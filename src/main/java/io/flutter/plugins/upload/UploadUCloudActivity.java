/*
 * Shows the device's installed apps in a four-column selectable grid and passes the chosen ones,
 * with the session token and ids from the launching intent, to UploadProgressActivity. onCreate
 * reads the extras, initView wires the views and click listeners, and initData scans installed
 * packages on a background thread before handing the list to the adapter on the UI thread. Each
 * AppInfo in appInfoList carries its own selection flag: an item click toggles it, and the upload
 * button reads and then clears it. Two xUtils POST helpers call Config.HOST endpoints and share
 * one 401 sequence: notify Flutter over the logout channel, close the non-main activities when no
 * cloud-phone activity is open, and post a LogoutMessage.
 */
package io.flutter.plugins.upload;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;

import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadUCloudActivity extends AppCompatActivity {
    RecyclerView recyclerView;

    RelativeLayout rlUpload;
    UploadAdapter adapter;
    List<AppInfo> appInfoList;

    LinearLayout llUploading;
    ProgressBar loading_progress;
    LinearLayout llUploadingSuccess;
    ProgressBar progressBar;
    LinearLayout llBottom;

    private static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * Session token sent as the Authorization header on requests and forwarded unchanged to
     * UploadProgressActivity along with the three ids below.
     */
    private String token;
    private int userId;
    private int cloudId;
    private int uphoneId;
    private boolean isUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // getExtras() is null when the intent carries no extras, so the caller must supply a
        // Bundle; absent int keys read as 0 and an absent token as null.
        token = getIntent().getExtras().getString("token");
        uphoneId = getIntent().getExtras().getInt("uphoneId");
        userId = getIntent().getExtras().getInt("userId");
        cloudId = getIntent().getExtras().getInt("cloudId");
        // initView must run first, because initData uses loading_progress, llBottom and adapter,
        // which initView assigns.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.tvSelectCount).setVisibility(View.GONE);
        findViewById(R.id.tvSelectSize).setVisibility(View.GONE);
        llUploading = findViewById(R.id.llUploading);
        // The spinner is looked up by an id from the com.chad.library resources, so
        // activity_upload must contain a view with that id.
        loading_progress = findViewById(com.chad.library.R.id.loading_progress);
        llUploadingSuccess = findViewById(R.id.llUploadingSuccess);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        llBottom = findViewById(R.id.llBottom);
        appInfoList = new ArrayList<>();
        adapter = new UploadAdapter(appInfoList);
        // The lambda's adapter parameter shadows the field; a tap flips that app's flag and
        // notifyDataSetChanged rebinds every cell so the grid shows the new state.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            boolean selected = appInfoList.get(position).isSelected();
            appInfoList.get(position).setSelected(!selected);
            adapter.notifyDataSetChanged();
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        rlUpload = findViewById(R.id.rlUpload);
        TextView tvInfo = findViewById(R.id.tvInfo);
        tvInfo.setText("上传应用");
        // Collects the selected apps in list order; with none selected it only shows a toast and
        // starts nothing.
        findViewById(R.id.rlUpload).setOnClickListener(view -> {
            List<AppInfo> data = adapter.getData();
            List<AppInfo> uploadData = new ArrayList<>();
            for (AppInfo d : data) {
                if (d.isSelected()) {
                    uploadData.add(d);
                }
            }
            if (uploadData.size() < 1) {
                ToastUtils.showLong("请选择要上传的应用");
            } else {
                Intent intent = new Intent(UploadUCloudActivity.this, UploadProgressActivity.class);
                // uploadData is an ArrayList, so the Serializable cast holds; its AppInfo elements
                // must also be serializable for the intent extras to be written.
                intent.putExtra("apps", (Serializable) uploadData);
                intent.putExtra("token", token);
                intent.putExtra("uphoneId", uphoneId);
                intent.putExtra("userId", userId);
                intent.putExtra("cloudId", cloudId);
                ActivityUtils.startActivity(intent);
                // Deselects every app once the progress screen has been started, so the grid is
                // reset when the user comes back.
                for (int i = 0; i < appInfoList.size(); i++) {
                    appInfoList.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();

            }
        });
        findViewById(R.id.rlBack).setOnClickListener(view -> {
            finish();
        });
    }

    private void initData() {
        //动态请求写sd内存文件
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        loading_progress.setVisibility(View.VISIBLE);
        //异步线程去遍历安装app
        new Thread(() -> {
            List<AppInfo> apps = new ArrayList<>();
            List<AppUtils.AppInfo> appsInfo = AppUtils.getAppsInfo();
            for (int i = 0; i < appsInfo.size(); i++) {
                AppUtils.AppInfo appInfo = appsInfo.get(i);
                // size is the readable size string of the APK at the package path, and length is
                // the same file's raw byte count; every entry starts unselected.
                String size = FileUtils.getSize(appInfo.getPackagePath());
                long length = FileUtils.getFileByPath(appInfo.getPackagePath()).length();
                apps.add(new AppInfo(appInfo.getName(), appInfo.getPackagePath(), size, appInfo.getPackageName(), false, length, 0, appInfo.getVersionName(), appInfo.getVersionCode() + ""));
            }
            // Views and the adapter may only be changed on the main thread, so the finished list
            // is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bottom bar appears only once the list has loaded, and at the same moment
                    // the spinner is hidden.
                    llBottom.setVisibility(View.VISIBLE);
                    loading_progress.setVisibility(View.GONE);
                    // Copies the apps into appInfoList, the adapter's own list, on the UI thread.
                    adapter.setList(apps);
                }
            });
        }).start();
    }

    /**
     * POSTs to getQiniuToken with the token and language headers, then, unless the reply is 401,
     * reads the reply's data field and creates a File for this app's package path.
     */
    private void uploadApp(AppInfo appInfo) {
        RequestParams params = new RequestParams(Config.HOST + "getQiniuToken");
        params.addHeader("Authorization", token);
        params.addHeader("language", IntlUtil.getLanguageCode());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        // requireNonNull makes a missing logout channel throw
                        // NullPointerException, which the JSONException catch below does not
                        // handle.
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        List<Activity> activities = ActivityUtils.getActivityList();
                        // Activities other than MainActivity are closed only when none of the
                        // Baidu, Huawei or Zijie cloud-phone activities is on the stack;
                        // LogoutMessage is posted either way.
                        if (!ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class)
                                && !ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class) && !ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class)) {
                            for (int i = 0; i < activities.size(); i++) {
                                Activity activity = activities.get(i);
                                if (!(activity instanceof MainActivity)) {
                                    activity.finish();
                                }
                            }
                        }
                        EventBus.getDefault().post(new LogoutMessage());

                        // Returning here skips reading the data field.
                        return;
                    }
                    // getString throws JSONException when data is absent, and the catch below only
                    // prints it.
                    String data = jsonObject.getString("data");
                    File file = new File(appInfo.getPackagePath());
                    long timestamp = System.currentTimeMillis();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged, with no message shown to the user.
                Log.e("kkk", "onError=" + ex.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //上传文件地址到我们的服务器
    private void uploadUCloudUrl(int uphoneId, String fileName, String fileUrl) {
        // productId is taken from the uphoneId argument, not from the field of the same name.
        RequestParams params = new RequestParams(Config.HOST + "phone/upload");
        params.addHeader("Authorization", token);
        params.addHeader("language", IntlUtil.getLanguageCode());
        params.addParameter("productId", uphoneId);
        params.addParameter("fileName", fileName);
        params.addParameter("fileUrl", fileUrl);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        List<Activity> activities = ActivityUtils.getActivityList();
                        if (!ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class)
                                && !ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class) && !ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class)) {
                            for (int i = 0; i < activities.size(); i++) {
                                Activity activity = activities.get(i);
                                if (!(activity instanceof MainActivity)) {
                                    activity.finish();
                                }
                            }
                        }
                        EventBus.getDefault().post(new LogoutMessage());

                        return;
                    }
                    // code is read again after the 401 check: 200 resets the screen for another
                    // upload, and any other code shows msg and closes the activity.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        llUploading.setVisibility(View.GONE);
                        llUploadingSuccess.setVisibility(View.VISIBLE);
                        //两秒后消失
                        new Handler().postDelayed(() -> llUploadingSuccess.setVisibility(View.GONE), 2000);
                        // The upload state is cleared: the progress bar is hidden and set back to
                        // 0, and the upload button is shown again.
                        isUpload = false;
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                        rlUpload.setVisibility(View.VISIBLE);
                        // Clears every selection so the next upload starts from an empty choice.
                        List<AppInfo> data = adapter.getData();
                        for (AppInfo d : data) {
                            d.setSelected(false);
                        }
                        adapter.notifyDataSetChanged();


                    } else {
                        ToastUtils.showShort(msg);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or server error shows its message and then closes the activity, as a
                // non-200 code does.
                ToastUtils.showShort(ex.getLocalizedMessage());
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

}
