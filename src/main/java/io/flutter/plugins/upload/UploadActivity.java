/*
 * Lists installed apps in a four-column grid, lets the user pick several, and uploads each picked
 * APK through the SDK's file helper with the ucid from the SDK login in onResume. Apps are scanned
 * on a background thread and handed to the adapter on the UI thread. Starting an upload sets
 * isUpload, which blocks selection changes, and fires one upload per selected app at once. Every
 * result, whether success, failure or cancel, goes through the same onSuccess path that counts
 * finished files, and when that count reaches the batch size the path restores the idle screen and
 * clears all counters and selections.
 */
package io.flutter.plugins.upload;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.cyjh.ddy.thirdlib.lib_hwobs.UploadApkInfo;
import com.cyjh.ddysdk.ddyobs.ObsContract;
import com.cyjh.ddysdk.ddyobs.ObsFileHelper;
import com.cyjh.ddysdk.order.DdyOrderContract;
import com.cyjh.ddysdk.order.DdyOrderHelper;
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone;
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants;

import java.util.ArrayList;
import java.util.List;

public class UploadActivity  extends AppCompatActivity {
  LinearLayout llUploading,llBottom;
  ProgressBar loading_progress,progressBar;
  LinearLayout llUploadingSuccess;
  RecyclerView recyclerView;
  UploadAdapter adapter;
  List<AppInfo> appInfoList;
  TextView tvSelectCount,tvSelectSize;
  RelativeLayout rlUpload;
  TextView tvInfo;

  private static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 102;

  /**
   * Filled only by a successful SDK login in onResume and passed to every upload; it is null until
   * then.
   */
  private String ucid;
  private int userId = 0;
  private boolean isUpload = false;
  // Set when a file of the running batch fails or is cancelled; the batch then ends without the
  // success banner.
  private boolean uploadFailed = false;
  /**
   * Files of the running batch that have finished in any way; reaching uploadTotalCount ends the
   * batch.
   */
  private int uploadCount = 0;
  private int uploadTotalCount = 0;
  /**
   * Bytes of files that uploaded successfully, while showUploadTotalSize holds the bytes of all
   * selected files as summed by sumSizeAndCount.
   */
  private long uploadTotalSize = 0;
  private long showUploadTotalSize = 0;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload);
    // Without the extra, userId stays 0 and the login below is sent as "0".
    userId = getIntent().getIntExtra("userId", 0);
    initView();
    initData();

    // The progress listener does nothing, so the bar only moves by whole files in uploadApp.
    ObsFileHelper.getInstance().setOnUploadListener((path, taskId, current, total) -> {});
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The login runs on every resume; a failure is ignored and ucid keeps whatever it held before.
    DdyOrderHelper.getInstance().requestSDKLogin("" + userId, new DdyOrderContract.TCallback<SdkLoginRespone>() {
      @Override
      public void onSuccess(SdkLoginRespone loginResponse) {
        //SDK请求登录
        ucid = loginResponse.UCID;
      }

      @Override
      public void onFail(DdyOrderErrorConstants errorConstants, String msg) {
      }
    });
  }

  private void initView() {
    llUploading = findViewById(R.id.llUploading);
    loading_progress = findViewById(com.chad.library.R.id.loading_progress);
    llUploadingSuccess = findViewById(R.id.llUploadingSuccess);
    recyclerView = findViewById(R.id.recyclerView);
    progressBar = findViewById(R.id.progressBar);
    llBottom = findViewById(R.id.llBottom);

    appInfoList = new ArrayList<>();
    adapter = new UploadAdapter(appInfoList);
    // Taps toggle selection only while no batch is running, then recompute the totals and redraw
    // the whole grid.
    adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
      if (isUpload) {
        ToastUtils.showLong(getString(R.string.Uploading_no_opt, "正在上傳，請勿操作。"));
        return;
      }
      AppInfo appInfo = (AppInfo) baseQuickAdapter.getData().get(position);
      appInfo.setSelected(!appInfo.isSelected());
      sumSizeAndCount();
      baseQuickAdapter.notifyDataSetChanged();
    });
    recyclerView.setLayoutManager(new GridLayoutManager(this,4));
    recyclerView.setAdapter(adapter);

    tvSelectCount = findViewById(R.id.tvSelectCount);
    tvSelectSize = findViewById(R.id.tvSelectSize);
    rlUpload = findViewById(R.id.rlUpload);
    tvInfo = findViewById(R.id.tvInfo);
    findViewById(R.id.rlUpload).setOnClickListener(view -> {
      List<AppInfo> data = adapter.getData();
      List<AppInfo> selectAppInfos = new ArrayList<>();
      for (AppInfo appInfo : data) {
        if (appInfo.isSelected()) {
          selectAppInfos.add(appInfo);
        }
      }
      // With nothing selected, a toast is shown and no batch starts.
      if (selectAppInfos.size() < 1) {
        ToastUtils.showLong("请选择要上传的应用");
        return;
      }
      isUpload = true;
      llUploading.setVisibility(View.VISIBLE);
      uploadTotalCount = selectAppInfos.size();
      progressBar.setVisibility(View.VISIBLE);
      // The bar counts files, not bytes: with 3 selected its max is 3, and each finished file adds
      // one.
      progressBar.setMax(uploadTotalCount);
      //上传apk
      rlUpload.setVisibility(View.GONE);
      // All uploads start in this loop without waiting for one another, so their callbacks may
      // arrive in any order.
      for (int i = 0; i < selectAppInfos.size(); i++) {
        AppInfo appInfo = selectAppInfos.get(i);
        uploadApp(appInfo);
      }
    });
    findViewById(R.id.rlBack).setOnClickListener(view -> {
      finish();
    });
  }

  private void uploadApp(AppInfo appInfo) {
    ObsFileHelper.getInstance().uploadFile(appInfo.getPackagePath(), ucid, new ObsContract.UploadCallback<UploadApkInfo>() {
      @Override
      public void onSuccess(UploadApkInfo response) {
        // Recomputes showUploadTotalSize from the current selection before counting this success.
        // With 3 selected, the first success shows "共3/1". A failed or cancelled file comes here
        // with no response: it counts as finished but adds no size.
        sumSizeAndCount();
        uploadCount++;
        if (response != null) {
          uploadTotalSize += appInfo.getFileSize();
        }
        progressBar.setProgress(uploadCount);
        tvSelectCount.setText("共"+uploadTotalCount+"/" +uploadCount);
        tvSelectSize.setText(ConvertUtils.byte2FitMemorySize(showUploadTotalSize)+"/"
          + ConvertUtils.byte2FitMemorySize(uploadTotalSize));
        // The reset runs when every file in the batch has finished, failed and cancelled ones
        // included.
        if (uploadCount == uploadTotalCount) {
          llUploading.setVisibility(View.GONE);
          // The success banner shows only if no file failed or was cancelled, and it is hidden
          // again 2000 ms later.
          llUploadingSuccess.setVisibility(uploadFailed ? View.GONE : View.VISIBLE);
          new Handler().postDelayed(() -> llUploadingSuccess.setVisibility(View.GONE), 2000);
          isUpload = false;
          uploadFailed = false;
          // Zeroing the counters here lets the next batch count from scratch against its own
          // uploadTotalCount.
          uploadCount = 0;
          uploadTotalCount = 0;
          uploadTotalSize = 0;
          showUploadTotalSize = 0;
          tvSelectCount.setText("共0/0");
          tvSelectSize.setText("0MB/0MB");
          tvInfo.setText("上传应用(0)(0MB)");
          progressBar.setVisibility(View.GONE);
          progressBar.setProgress(0);
          rlUpload.setVisibility(View.VISIBLE);
          // Clearing every selection matches the reset labels, which show zero apps and zero
          // bytes.
          for (AppInfo appInfo : adapter.getData()) {
            appInfo.setSelected(false);
          }
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFail(long taskId, int code, String msg) {
        Log.e("kkk", "上传失败===" + taskId + ";" + code + ";" + msg);
        ToastUtils.showLong(getString(R.string.Upload_failed, "上傳失敗，請稍後再試"));
        // The flag must be set before onSuccess(null), which reads it when this was the last file
        // of the batch.
        uploadFailed = true;
        onSuccess(null);
      }

      @Override
      public void onCancel(long taskId) {
        Log.e("kkk", "上传取消===" + taskId);
        uploadFailed = true;
        onSuccess(null);
      }
    });
  }

  private void initData() {
    // The permission request is asynchronous; the scan below starts at once without waiting for
    // the answer.
    ActivityCompat.requestPermissions(UploadActivity.this,
      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
    // The spinner stays visible until the scan's results reach the UI thread.
    loading_progress.setVisibility(View.VISIBLE);
    // Scanning apps and sizing files run off the main thread; the adapter copies the found apps into
    // appInfoList, its own list, only inside runOnUiThread.
    new Thread(() -> {
      List<AppInfo> apps = new ArrayList<>();
      List<AppUtils.AppInfo> list = AppUtils.getAppsInfo();
      for (int i = 0; i < list.size(); i++) {
        AppUtils.AppInfo appInfo = list.get(i);
        // size is the display text shown by UploadAdapter, and fileSize in bytes feeds the
        // selected and uploaded totals.
        String size = FileUtils.getSize(appInfo.getPackagePath());
        long fileSize = FileUtils.getFileByPath(appInfo.getPackagePath()).length();
        // Each scanned app starts unselected.
        apps.add(new AppInfo(appInfo.getName(), appInfo.getPackagePath(), size, appInfo.getPackageName(), false, fileSize,
          0, appInfo.getVersionName(), appInfo.getVersionCode()+""));
      }

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          llBottom.setVisibility(View.VISIBLE);
          loading_progress.setVisibility(View.GONE);
          // setList replaces the adapter's data with the scanned apps.
          adapter.setList(apps);
          tvSelectSize.setText("0MB/0MB");
          tvSelectCount.setText("0/0");
        }
      });
    }).start();
  }

  /**
   * 计算已选择的应用大小和数量
   */
  private void sumSizeAndCount() {
    // Sums the bytes of the selected apps into showUploadTotalSize and writes the labels with the
    // uploaded part as zero. For example, two selected apps of 1000 and 2500 bytes give 3500 and
    // "共2/0".
    List<AppInfo> data = adapter.getData();
    List<AppInfo> selectAppInfos = new ArrayList<>();
    long sumSize = 0;
    for (AppInfo appInfo : data) {
      if (appInfo.isSelected()) {
        selectAppInfos.add(appInfo);
        sumSize += appInfo.getFileSize();
      }
    }
    showUploadTotalSize = sumSize;
    String sumSizeText = ConvertUtils.byte2FitMemorySize(sumSize);
    tvSelectCount.setText("共" + selectAppInfos.size() + "/0");
    tvSelectSize.setText(sumSizeText + "/0MB");
    tvInfo.setText("上传应用(" + selectAppInfos.size() + ")(" + sumSizeText + ")");
  }
}
