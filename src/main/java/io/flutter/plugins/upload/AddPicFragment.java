/*
 * Work runs on plain background threads and comes back through ThreadUtils.runOnUiThread, so
 * mFiles, the adapter and the views are only changed on the UI thread. On the first resume,
 * initData collects the image files under DCIM and Pictures, subfolders included. Taps move
 * entries in and out of the selection, capped at five. The upload button runs checkPicIsUploaded
 * on a worker thread and then opens TransferListActivity with what is left, first showing a
 * confirm popup when some pictures were already stored. A 401 at any step goes through logout.
 */
package io.flutter.plugins.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.lxj.xpopup.XPopup;

import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Picture tab of AddActivity. It lists the pictures under DCIM and Pictures, lets the user select
 * up to five, and checks each against the cloud disk by MD5 like AddFileFragment: pictures already
 * stored are registered again, the rest go to the transfer list as type 2.
 */
public class AddPicFragment extends Fragment {

    /**
     * Matched against the lower-cased extension, so both IMG_1.JPG and a.Png count as pictures.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private String token;

    private AddPicAdapter adapter;
    private List<AddFile> mFiles = new ArrayList<>();
    private List<AddFile> mSelectedFiles = new ArrayList<>();
    private TextView mTvInfo;
    /**
     * Set on the first onResume, so the folders are listed once per fragment instance. Returning
     * to the tab keeps mFiles as it is instead of adding duplicates.
     */
    boolean mIsLoaded = false;

    /**
     * Newline-separated names of pictures found already stored; it is rebuilt on each check and
     * shown in the confirm popup.
     */
    String uploadedNames = "";

    /**
     * Used by the framework when it recreates the fragment; the token comes back from the
     * arguments.
     */
    public AddPicFragment() {
    }

    AddPicFragment(String token) {
        this.token = token;
        Bundle args = new Bundle();
        args.putString("token", token);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read back from the arguments because, after recreation, the framework has used the empty
        // constructor and the field is null.
        token = requireArguments().getString("token");
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new AddPicAdapter(mFiles);
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 4));
        recyclerView.setAdapter(adapter);

        // A selected entry is always deselected. An unselected entry is refused with a toast while
        // five are selected, so a sixth tap changes neither list nor the summary.
        adapter.setOnItemClickListener((a, v, position) -> {
            AddFile addFile = mFiles.get(position);
            if (addFile.isSelected()) {
                // AddFile does not override equals, so this removes the very object taken from
                // mFiles.
                mSelectedFiles.remove(addFile);
                addFile.setSelected(false);
            } else {
                if (mSelectedFiles.size() == 5) {
                    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showLong("一次最多上传5张图片");
                    return;
                }
                addFile.setSelected(true);
                mSelectedFiles.add(addFile);
            }
            adapter.notifyItemChanged(position);
            sumSizeAndCount();
        });
        // The pictures are listed flat, so the file tab's directory bar is not used.
        view.findViewById(R.id.llBackTop).setVisibility(View.GONE);
        mTvInfo = view.findViewById(R.id.tvInfo);

        RelativeLayout rlUpload = view.findViewById(R.id.rlUpload);
        rlUpload.setOnClickListener(v -> {
            if (mSelectedFiles.isEmpty()) {
                ToastUtils.showLong("请选择要上传的图片");
                return;
            }
            // Stays disabled until the check returns, so a second tap cannot start a parallel
            // check over the same selection.
            rlUpload.setEnabled(false);
            // checkPicIsUploaded makes blocking HTTP calls.
            new Thread(() -> {
                ArrayList<AppInfo> picInfos = checkPicIsUploaded();
                ThreadUtils.runOnUiThread(() -> {
                    rlUpload.setEnabled(true);
                    // null means a 401 has already started logout, so nothing more is shown.
                    if (picInfos == null) {
                        return;
                    }
                    // Some pictures were already on the cloud disk: name them first.
                    if (picInfos.size() != mSelectedFiles.size()) {
                        // The sizes differ only when stored pictures were left out. For example, 3
                        // selected with 1 stored gives 2 entries, so the popup names one picture
                        // and confirming queues the other 2.
                        new XPopup.Builder(requireActivity())
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asConfirm("提示", uploadedNames + "上传成功！", null, "确认", () -> {
                                    // When every picture was already stored the queue is empty,
                                    // and confirming closes the host activity instead.
                                    if (picInfos.size() > 0) {
                                        toTransferList(picInfos);
                                    } else {
                                        requireActivity().finish();
                                    }
                                }, null, true)
                                .show();
                        return;
                    }
                    toTransferList(picInfos);
                });
            }).start();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsLoaded) {
            mIsLoaded = true;
            initData();
        }
    }

    private void initData() {
        // The directory walk runs off the UI thread. The list is handed back and added in one
        // pass, DCIM entries first and then Pictures.
        new Thread(() -> {
            FileFilter filter = file -> IMAGE_EXTENSIONS.contains(FileUtils.getFileExtension(file).toLowerCase());
            List<File> files = FileUtils.listFilesInDirWithFilter(PathUtils.getExternalDcimPath(), filter, true);
            files.addAll(FileUtils.listFilesInDirWithFilter(PathUtils.getExternalPicturesPath(), filter, true));
            ThreadUtils.runOnUiThread(() -> {
                for (File file : files) {
                    mFiles.add(new AddFile(false, file));
                }
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void sumSizeAndCount() {
        // Sums File.length() over the selection. For example, 1,048,576 and 524,288 bytes give 2
        // items totalling 1,572,864 bytes, shown in a fitting unit; a file deleted since listing
        // adds 0.
        long size = 0;
        for (AddFile addFile : mSelectedFiles) {
            size = size + addFile.getFile().length();
        }
        mTvInfo.setText("上传(" + mSelectedFiles.size() + "项，共" + ConvertUtils.byte2FitMemorySize(size) + ")");
    }

    private void toTransferList(ArrayList<AppInfo> picInfos) {
        Intent intent = new Intent(requireActivity(), TransferListActivity.class);
        // The list goes across whole as a Serializable extra, which is why AppInfo implements
        // Serializable.
        intent.putExtra("apps", picInfos);
        intent.putExtra("type", 2);
        intent.putExtra("token", token);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Returns the selected pictures that still need uploading, those whose check fails included,
     * and registers the ones the cloud disk already has (their names go to uploadedNames). Returns
     * null after a 401. Blocking, so call it off the main thread.
     */
    private ArrayList<AppInfo> checkPicIsUploaded() {
        // Reset so that one run's popup never lists names from an earlier run.
        uploadedNames = "";
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        for (AddFile addFile : mSelectedFiles) {
            File file = addFile.getFile();
            String md5 = AddFileFragment.getFileMD5(file);
            RequestParams params = new RequestParams(Config.HOST + "cloudDisk/getCloudDiskFile");
            params.addHeader("Authorization", token);
            params.addHeader("language", IntlUtil.getLanguageCode());
            // The server is asked by content: a picture photo.JPG with hash h is looked up as
            // h.JPG, and the extension keeps its case.
            params.addParameter("fileName", md5 + "." + FileUtils.getFileExtension(file));
            params.addParameter("fileMd5", md5);
            try {
                // Blocking GET. Any exception, including a JSON error, is logged below, and the
                // picture is then queued as if it were new.
                String sync = x.http().getSync(params, String.class);
                JSONObject jsonObject = new JSONObject(sync);
                // A 401 ends the whole check at once. Pictures registered earlier in the loop stay
                // registered, and nothing is queued.
                if (jsonObject.getInt("code") == 401) {
                    logout(sync);
                    return null;
                }
                // org.json reads a JSON null as the text "null".
                if (jsonObject.getInt("code") == 200 && !jsonObject.getString("data").equals("null") && !jsonObject.getJSONObject("data").getString("hwFileUrl").equals("null")) {
                    uploadedNames = uploadedNames + file.getName() + "\n";
                    requestUploadSuccess(file.getName(), jsonObject.getJSONObject("data"));
                    continue;
                }
            } catch (Throwable throwable) {
                Log.e("kkk", "" + throwable.getLocalizedMessage());
            }
            // Not stored yet, or the check failed: the picture is queued for upload.
            appInfos.add(new AppInfo(file.getName(), file.getAbsolutePath(), "", "", false, file.length(), 0L, "", ""));
        }
        return appInfos;
    }

    /**
     * Adds a picture the cloud disk already stores to the user's files, from its stored record.
     */
    private void requestUploadSuccess(String appName, JSONObject data) throws JSONException {
        // POSTs the stored record's fields as a JSON body, so the new entry points at the already
        // stored file instead of a fresh upload.
        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/userFile");
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        requestParams.addBodyParameter("appName", appName);
        requestParams.addBodyParameter("appStore", "");
        requestParams.addBodyParameter("versionName", "");
        requestParams.addBodyParameter("imgUrl", data.getString("imgUrl"));
        requestParams.addBodyParameter("fileUrl", data.getString("fileUrl"));
        requestParams.addBodyParameter("storage", data.getLong("storage"));
        // 3 is the picture kind, matching CloudFile's fileType codes.
        requestParams.addBodyParameter("fileType", "3");
        requestParams.addBodyParameter("fileMd5", data.getString("fileMd5"));
        requestParams.addBodyParameter("fileName", data.getString("fileName"));
        // optInt gives 0 when versionCode is absent. The get calls above throw JSONException to
        // the caller when their key is missing.
        requestParams.addBodyParameter("versionCode", data.optInt("versionCode"));
        requestParams.addBodyParameter("hwFileUrl", data.getString("hwFileUrl"));
        requestParams.setAsJsonContent(true);
        try {
            String result = x.http().postSync(requestParams, String.class);
            int code = new JSONObject(result).getInt("code");
            if (code == 401) {
                logout(result);
                return;
            }
            // Only a 200 posts MyMessage; any other code is ignored here.
            if (code == 200) {
                EventBus.getDefault().post(new MyMessage());
            }
        } catch (Throwable throwable) {
            Log.e("kkk", "上传信息上报结果异常:" + throwable.getLocalizedMessage());
        }
    }

    /**
     * Logs out through the Flutter channel and, unless a cloud phone screen is running, closes every
     * screen but MainActivity.
     */
    private void logout(String result) {
        // Posted to the UI thread because callers run on the worker thread, and Flutter channel
        // calls and activity work belong on the main thread.
        ThreadUtils.runOnUiThread(() -> {
            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
            // With a cloud phone screen anywhere in the stack, no activity is finished here; the
            // LogoutMessage below is still posted.
            if (!ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class)
                    && !ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class)
                    && !ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class)) {
                for (Activity activity : ActivityUtils.getActivityList()) {
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }
            }
            EventBus.getDefault().post(new LogoutMessage());
        });
    }
}
