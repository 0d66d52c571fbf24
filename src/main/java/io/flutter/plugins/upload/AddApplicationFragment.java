/*
 * Lets the user pick APK files, copy them into the app cache, select up to five and send them for
 * upload. Picked documents come back through pickApkLauncher; handlePickedApk copies each one into
 * appInfoList, which is shown in a four-column grid. Taps toggle entries in selectedApps, and
 * sumSizeAndCount refreshes the summary text. The upload button runs checkAppIsUploaded on a
 * worker thread: it asks the server by MD5 about each selected APK, registers those it already
 * holds through requestUploadSuccess, and returns the rest for TransferListActivity. A 401 reply
 * in either request logs the user out through MainActivity's logout method channel and an EventBus
 * LogoutMessage.
 */
package io.flutter.plugins.upload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddApplicationFragment extends Fragment {

    private static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 102;
    UploadAdapter adapter;
    List<AppInfo> appInfoList = new ArrayList<>();
    /**
     * Holds the same AppInfo objects as appInfoList. Membership here and each object's selected
     * flag are toggled together in initData's click listener.
     */
    List<AppInfo> selectedApps = new ArrayList<>(); // 已选中的app
    private TextView mTvInfo;
    LoadingDialog loadingDialog;
    private ActivityResultLauncher<Intent> pickApkLauncher;
    private RecyclerView mRecyclerView;
    /**
     * Names of apps the server already holds, one per line. Each checkAppIsUploaded run rebuilds
     * it, and the confirmation popup shows it.
     */
    String uploadedNames = "";//已上传
    private boolean initialized = false;
    private String token;

    /**
     * Used by the framework when it recreates the fragment; the token comes back from the
     * arguments.
     */
    public AddApplicationFragment() {
    }

    /**
     * The token is also stored in the arguments, so onViewCreated can read it back when the
     * framework recreates the fragment through the no-argument constructor.
     */
    AddApplicationFragment(String token) {
        this.token = token;
        Bundle args = new Bundle();
        args.putString("token", token);
        setArguments(args);
    }

    /**
     * addAll copies the references into this fragment's own list, so the AppInfo objects are
     * shared with the caller. A null list leaves appInfoList empty, which makes onViewCreated open
     * the picker.
     */
    AddApplicationFragment(String token, List<AppInfo> appInfoList) {
        this.token = token;
        Bundle args = new Bundle();
        args.putString("token", token);
        setArguments(args);
        if (appInfoList != null) {
            this.appInfoList.addAll(appInfoList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_application, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Reading the token from the arguments covers both constructors and recreation;
        // requireArguments throws if no arguments were ever set.
        token = requireArguments().getString("token");
        mRecyclerView = view.findViewById(R.id.recyclerView);
        adapter = new UploadAdapter(appInfoList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 4)); // 设置为四列的网格布局
        mRecyclerView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(requireActivity());
        RelativeLayout rlUpload = view.findViewById(R.id.rlUpload);
        rlUpload.setOnClickListener(v -> {
            // With nothing selected, only a toast is shown and no request is made.
            if (selectedApps.isEmpty()) {
                ToastUtils.showLong("请选择要上传的应用");
                return;
            }

            // checkAppIsUploaded makes blocking network calls, so it runs on this new thread, and
            // every UI change is posted back with runOnUiThread.
            new Thread(() -> {
                ThreadUtils.runOnUiThread(() -> {
                    // Disabling the button stops a second upload from starting while this one is
                    // checked; the branches below enable it again once a result is in.
                    rlUpload.setEnabled(false);
                    loadingDialog.setLoadingText("載入中，請稍後...");
                    loadingDialog.show();
                });
                ArrayList uploadApps = checkAppIsUploaded();
                ThreadUtils.runOnUiThread(() -> {
                    loadingDialog.close();
                });
                // A 401 has logged out; nothing is uploaded.
                if (uploadApps == null) {
                    return;
                }
                // Counts differ only when at least one selected app was already on the server and
                // was registered directly.
                if (uploadApps.size() != selectedApps.size()) {//已上传的 跟 选中的 数量不一致，表示只上传了部分内容
                    // Example: with 3 apps selected and 1 already on the server, uploadApps holds
                    // 2. The popup names the one found, and confirming opens the transfer list
                    // with the other 2.
                    ThreadUtils.runOnUiThread(() -> {
                        rlUpload.setEnabled(true);
                        new XPopup.Builder(requireActivity())
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asConfirm("提示", uploadedNames + "上传成功！", null, "确认", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // If every selected app was already on the server,
                                        // uploadApps is empty, and confirming finishes the host
                                        // activity instead of opening the transfer list.
                                        if (uploadApps.size() > 0) {
                                            Intent intent = new Intent(requireActivity(), TransferListActivity.class);
                                            intent.putExtra("apps", uploadApps);
                                            intent.putExtra("token", token);
                                            intent.putExtra("type", 0);
                                            ActivityUtils.startActivity(intent);
                                        } else {
                                            requireActivity().finish();
                                        }
                                    }
                                }, null, true)
                                .show();
                    });
                } else {
                    // Equal counts mean no selected app was registered directly, so the transfer
                    // list opens at once with all of them.
                    ThreadUtils.runOnUiThread(() -> {
                        rlUpload.setEnabled(true);
                        Intent intent = new Intent(requireActivity(), TransferListActivity.class);
                        intent.putExtra("apps", uploadApps);
                        intent.putExtra("token", token);
                        intent.putExtra("type", 0);
                        ActivityUtils.startActivity(intent);
                    });

                }
            }).start();


        });

        mTvInfo = view.findViewById(R.id.tvInfo);
        if (!initialized) {
            initData();
        }
        // Must be registered before openApkPicker launches it, which happens a few lines below or
        // when mTvInfo is tapped.
        pickApkLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancellation or a missing result leaves the list unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        // ClipData carries the items when several files were picked under
                        // EXTRA_ALLOW_MULTIPLE; a single pick may arrive only through getData.
                        if (data.getClipData() != null) { // 多个文件的场景
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                Uri uri = data.getClipData().getItemAt(i).getUri();
                                handlePickedApk(uri);
                            }
                        } else if (data.getData() != null) { // 单个文件的场景
                            Uri uri = data.getData();
                            handlePickedApk(uri);
                        }
                        // The adapter is refreshed once, after every picked file has been copied,
                        // rather than once per file.
                        adapter.setList(appInfoList);
                        sumSizeAndCount();
                    }

                });

        // With no preselected apps the picker opens straight away; otherwise the given apps are
        // shown first, and the picker is reached by tapping mTvInfo.
        if (appInfoList.isEmpty()) {
            openApkPicker();
        } else {
            adapter.setList(appInfoList);
            sumSizeAndCount();
        }

        mTvInfo.setOnClickListener(v -> {
            openApkPicker();
        });


    }


    /**
     * Reads the file in 1 KiB chunks into an MD5 digest and returns 32 lowercase hex characters. A
     * path that is not a regular file returns null, and so does any read error, after the stream
     * is closed quietly.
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
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            CloseUtils.closeIOQuietly(in);
            return null;
        }
        return bytesToHexString(digest.digest());
    }


    /**
     * Each byte is masked to 0..255 and written as two hex digits, with a leading zero when
     * needed: 0x0A becomes "0a" and -1 becomes "ff". Null or zero-length input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * Blocking; call only off the main thread. Returns the selected apps the server does not yet
     * hold, and resets and refills uploadedNames with those it does. On 401 it returns null at once.
     * An app whose check fails (another code, a bad reply or no answer) is returned for upload too.
     */
    private ArrayList checkAppIsUploaded() {
        // Cleared first, so names from an earlier attempt do not appear in this attempt's popup.
        uploadedNames = "";
        ArrayList appsToUpload = new ArrayList<AppInfo>();
        for (int i = 0; i < selectedApps.size(); i++) {
            AppInfo appInfo = selectedApps.get(i);
            Log.e("kkk", "versionCode => " + appInfo.getVersionCode());
            // One blocking query per selected app. Both parameters come from the file's MD5, so a
            // digest d is sent as fileMd5 d and fileName d.apk.
            RequestParams params = new RequestParams(Config.HOST + "cloudDisk/getCloudDiskFile");
            params.addHeader("Authorization", token);
            params.addHeader("language", IntlUtil.getLanguageCode());
            File file = new File(appInfo.getPackagePath());
            params.addParameter("fileMd5", getFileMD5(file));
            params.addParameter("fileName", getFileMD5(file) + ".apk");
            Log.i("uploadapp", params.toString());
            try {
                // getSync blocks, and a transport error lands in the outer catch, which queues the
                // app for upload.
                String resultJsonStr = x.http().getSync(params, String.class);
                Log.i("uploadapp", resultJsonStr);
                try {
                    //为了校验用户的token 是否有效
                    JSONObject userData = new JSONObject(resultJsonStr);
                    // An expired token triggers the Flutter logout channel and, unless a cloud phone
                    // screen is running, finishes every activity except MainActivity before returning.
                    if (userData.getInt("code") == 401) {
                        // If the channel is null, requireNonNull throws a NullPointerException
                        // that the inner catch does not handle. The outer catch then queues the
                        // app instead of returning null.
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", resultJsonStr);
                        List<Activity> activityList = ActivityUtils.getActivityList();
                        // Other activities are finished only when none of the three cloud phone
                        // activities is in the stack; the logout event is posted in either case.
                        if (!ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class) && !ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class) && !ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class)) {
                            for (int j = 0; j < activityList.size(); j++) {
                                if (!(activityList.get(j) instanceof MainActivity)) {
                                    activityList.get(j).finish();
                                }
                            }
                        }
                        EventBus.getDefault().post(new LogoutMessage());
                        return null;
                    } else if (userData.getInt("code") == 200) {
                        // data is compared as text. A JSON null reads back as the string "null",
                        // meaning the server holds no such file, and the app is queued.
                        if (!userData.getString("data").equals("null")) {//表示对应的数据已存在
                            // After the check above, this branch runs only when the record's
                            // hwFileUrl is not the text "null"; otherwise the app is queued for
                            // upload.
                            if (userData.getString("data").equals("null") || !userData.getJSONObject("data").getString("hwFileUrl").equals("null")) {
                                uploadedNames = uploadedNames + appInfo.getName() + "\n";
                                // getString throws JSONException if a key is absent, which sends
                                // the app to the catch below.
                                JSONObject jsonObject = new JSONObject(userData.getString("data"));
                                String appName = appInfo.getName() + ".apk";
                                // Empty server values for appStore, versionName and versionCode
                                // fall back to the local AppInfo's package name, version name and
                                // version code.
                                String appStore = TextUtils.isEmpty(jsonObject.getString("appStore")) ? appInfo.getPackageName() : jsonObject.getString("appStore");
                                String versionName = TextUtils.isEmpty(jsonObject.getString("versionName")) ? appInfo.getVersionName() : jsonObject.getString("versionName");
                                String imgUrl = jsonObject.getString("imgUrl");
                                String fileUrl = jsonObject.getString("fileUrl");
                                // storage is read as an int and widened to long for the request
                                // body.
                                long storage = jsonObject.getInt("storage");
                                String fileType = "1";
                                String fileMd5 = jsonObject.getString("fileMd5");
                                String fileName = jsonObject.getString("fileName");
                                String versionCode = TextUtils.isEmpty(jsonObject.getString("versionCode")) ? appInfo.getVersionCode() : jsonObject.getString("versionCode");
                                String hwFileUrl = userData.getJSONObject("data").getString("hwFileUrl");
                                // This makes a second blocking request, and its outcome does not
                                // change what this method returns.
                                requestUploadSuccess(appName, appStore, versionName, imgUrl, fileUrl, storage, fileType, fileMd5, fileName, versionCode, hwFileUrl);
                            } else {
                                appsToUpload.add(appInfo);
                            }

                        } else {
                            appsToUpload.add(appInfo);
                        }
                    } else {
                        appsToUpload.add(appInfo);
                    }

                } catch (JSONException e) {
                    Log.e("kkk", e.getLocalizedMessage());
                    e.printStackTrace();
                    appsToUpload.add(appInfo);
                }
            } catch (Throwable e) {
                Log.e("kkk", e.getLocalizedMessage());
                e.printStackTrace();
                appsToUpload.add(appInfo);
            }


        }

        return appsToUpload;
    }


    /**
     * Sends the server's own record fields back as a JSON body, and no file bytes are sent. A 200
     * reply posts MyMessage on EventBus, a 401 reply triggers logout, and other replies or errors
     * are only printed without reaching the caller.
     */
    private void requestUploadSuccess(String appName, String appStore, String versionName, String imgUrl, String fileUrl, long storage, String fileType, String fileMd5, String fileName, String versionCode, String hwFileUrl) {
        RequestParams params = new RequestParams(Config.HOST + "cloudDisk/userFile");
        params.addHeader("Authorization", token);
        params.addHeader("language", IntlUtil.getLanguageCode());
        params.addBodyParameter("appName", appName);
        params.addBodyParameter("appStore", appStore);
        params.addBodyParameter("versionName", versionName);
        params.addBodyParameter("versionCode", versionCode);
        params.addBodyParameter("imgUrl", imgUrl);
        params.addBodyParameter("fileUrl", fileUrl);
        params.addBodyParameter("storage", storage);
        params.addBodyParameter("fileType", fileType);
        params.addBodyParameter("fileMd5", fileMd5);
        params.addBodyParameter("fileName", fileName);
        params.addBodyParameter("hwFileUrl", hwFileUrl);
        params.setAsJsonContent(true);
        Log.e("upload3333", params.toString());

        try {
            String resultJsonStr = x.http().postSync(params, String.class);
            JSONObject userData = new JSONObject(resultJsonStr);
            // Unlike checkAppIsUploaded, this 401 path does not finish other activities.
            if (userData.getInt("code") == 401) {
                Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", resultJsonStr);
                EventBus.getDefault().post(new LogoutMessage());
                return;
            }
            if (userData.getInt("code") == 200) {
                EventBus.getDefault().post(new MyMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }


    /**
     * Attaches the tap handler to the adapter: a tap selects an unselected app while fewer than
     * five are selected, and a tap on a selected app always deselects it.
     */
    private void initData() {
        initialized = true;
        adapter.setList(appInfoList);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            AppInfo appInfo = (AppInfo) adapter.getData().get(position);
            if (!appInfo.isSelected()) {
                // Testing for exactly 5 is enough, because selection stops adding at 5.
                if (selectedApps.size() == 5) {
                    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showLong("一次最多上传5个应用");
                    return;
                }
                appInfo.setSelected(true);
                selectedApps.add(appInfo);
                sumSizeAndCount();
            } else {
                selectedApps.remove(appInfo);
                appInfo.setSelected(false);
                sumSizeAndCount();
            }
            // Redraws the whole grid so the tapped item's selected state is shown.
            adapter.notifyDataSetChanged();
        });

    }

    //选择apk
    private void openApkPicker() {
        // Opens the document picker filtered to the APK MIME type with multiple selection allowed;
        // the result arrives in pickApkLauncher's callback.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        pickApkLauncher.launch(intent);
    }


    //读取后缀为apk的文件
    private void handlePickedApk(Uri uri) {
        try {
            // Defaults used when the provider reports no display name or size; a size of 0 is
            // later replaced by the copied file's length.
            String fileName = "unknown.apk";
            long fileSize = 0;
            Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (cursor.moveToFirst()) {
                    if (nameIndex >= 0) {
                        fileName = cursor.getString(nameIndex);
                    }
                    if (sizeIndex >= 0) {
                        fileSize = cursor.getLong(sizeIndex);
                    }
                }
                cursor.close();
            }

            File cacheDir = requireContext().getCacheDir();
            // getName drops any directory part of the display name, so "../x.apk" becomes "x.apk".
            // The canonical check below skips a name like "..", which resolves to the cache's
            // parent rather than a file inside it.
            File outputFile = new File(cacheDir, new File(fileName).getName());
            if (!outputFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                return;
            }

            // Copies the picked document into the cache in 8 KiB chunks, so the AppInfo below
            // holds a plain file path.
            InputStream inputStream = requireContext().getContentResolver().openInputStream(uri);
            if (inputStream == null) return;

            OutputStream outputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();

            // Example: a reported size of 0 with a 2048-byte copy gives 2048; a non-zero reported
            // size is used as given.
            long actualSize = fileSize == 0 ? outputFile.length() : fileSize;
            String formattedSize = ConvertUtils.byte2FitMemorySize(actualSize);

            AppInfo appInfo = new AppInfo(
                    fileName,
                    outputFile.getAbsolutePath(),
                    formattedSize,
                    fileName,
                    false,
                    actualSize,
                    0,
                    "",
                    "0"
            );

            // Only files that were copied without error are added; any exception skips the file
            // and leaves the list unchanged.
            appInfoList.add(appInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //显示已选应用的总大小和数量
    private void sumSizeAndCount() {
        // The total is recomputed from selectedApps on each call, summed in raw bytes, and
        // formatted only once at the end.
        long sumSize = 0;
        for (AppInfo appInfo : selectedApps) {
            sumSize = sumSize + appInfo.getFileSize();
        }
        mTvInfo.setText("上传(" + selectedApps.size() + "项，共" + ConvertUtils.byte2FitMemorySize(sumSize) + ")");
    }

}
