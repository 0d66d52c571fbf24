/*
 * Lets the user browse external storage, pick up to five files and start uploading them to a cloud
 * disk. FileUtils builds each directory listing with directories first, then by name, and
 * convertFiles turns it into AddFile rows in mFiles, ticking rows whose name matches a selection.
 * Tapping a file toggles it in mSelectedFiles, renaming names that carry text after ".apk", and
 * refreshes the size summary. The upload button runs checkFileIsUploaded on a worker thread. That
 * method hashes each file, asks the server whether it is already stored, reports stored files
 * through requestUploadSuccess and passes the rest to TransferListActivity.
 */
package io.flutter.plugins.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddFileFragment extends Fragment {

    /**
     * Value of the Authorization header on every request. onViewCreated reads it back from the
     * arguments, so it is set again after the framework recreates the fragment.
     */
    private String token;

    private RecyclerView mRecyclerView;
    private AddFileAdapter adapter;
    /**
     * The adapter holds this same list, so convertFiles clears and refills it in place instead of
     * replacing it.
     */
    private List<AddFile> mFiles=new ArrayList<>();
    /**
     * Files chosen for upload. They stay chosen across directory changes, the click handler caps
     * them at five, and they are matched against rows by file name only.
     */
    private List<AddFile> mSelectedFiles=new ArrayList<>();
    private TextView mTvPath;
    private LinearLayout mLLBackTop;
    private TextView mTvInfo;
    /**
     * Root of browsing. Going up from exactly this path is refused.
     */
    private String mExternalStoragePath;
    /**
     * Set once the first listing reaches the adapter, so onResume lists the root only once.
     */
    boolean mIsLoaded=false;

    /**
     * Newline-separated names of files found already stored. Each checkFileIsUploaded call
     * rebuilds it, and the confirm popup shows it.
     */
    String uploadedNames="";
    /**
     * Used by the framework when it recreates the fragment; the token comes back from the
     * arguments.
     */
    public AddFileFragment(){
    }

    /**
     * Stores the token both in the field and in the arguments bundle, because only the arguments
     * come back when the fragment is recreated.
     */
    AddFileFragment(String token){
        this.token=token;
        Bundle args=new Bundle();
        args.putString("token",token);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        token=requireArguments().getString("token");
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The adapter shares mFiles, so later edits to that list appear after
        // notifyDataSetChanged.
        adapter=new AddFileAdapter(mFiles);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                AddFile addFile = (AddFile) adapter.getData().get(position);
                File file = addFile.getFile();
                Log.e("filecheck","addfile 选择文件 => "+addFile.getFile().getAbsolutePath());
                // Opening a directory changes the path label and replaces the shown rows.
                // Selections stay in mSelectedFiles.
                if(FileUtils.isDir(file)){
                    mTvPath.setText(file.getAbsolutePath());
                    // Directories sort before files, then names follow String.compareTo, which is
                    // case-sensitive, e.g. "Music" comes before "docs".
                    List<File> files = FileUtils.listFilesInDir(file, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            if (o1.isDirectory() && o2.isFile())
                                return -1;
                            if (o1.isFile() && o2.isDirectory())
                                return 1;
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    convertFiles(files);
                }else{

                    if(!addFile.isSelected()){
                        // A sixth selection is refused with a toast. The limit counts the list, so
                        // deselecting a file frees a slot.
                        if(mSelectedFiles.size()==5){
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                            ToastUtils.showLong("一次最多上传5个文件");
                            return;
                        }
                        addFile.setSelected(true);
                        String fileName = file.getName();
                        // A name such as "game.apk.1" becomes "game.apk" before upload. Names
                        // without ".apk", and names already ending in lowercase ".apk", stay as
                        // they are.
                        String normalizeName = normalizeToApk(fileName);
                        if (!normalizeName.equals(fileName)) {
                            File renamedFile = new File(file.getParent(), normalizeName);
                            // A file that already has the normalized name is not replaced. The
                            // selected file then keeps its own name, as it does when the rename
                            // fails.
                            if (!renamedFile.exists() && file.renameTo(renamedFile)) {
                                Log.e("uploadfile", file.getAbsolutePath());
                                // The row now points at the renamed file, so the upload uses the
                                // new name and path.
                                addFile.setFile(renamedFile);
                            }
                        }
                        Log.e("filecheck","addfile1  => "+addFile.getFile().getAbsolutePath());
                        Log.e("filecheck","addfile2  => "+addFile.getFile().getName());
                        mSelectedFiles.add(addFile);
                        sumSizeAndCount();

                    }else{
                        // removeFile matches by name, so this drops every selected entry with this
                        // file's name.
                        removeFile(addFile);
                        addFile.setSelected(false);
                        sumSizeAndCount();
                    }
                    // Redraws the tick marker of every row.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        mTvPath=view.findViewById(R.id.tvPath);
        mLLBackTop=view.findViewById(R.id.llBackTop);
        mLLBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("filecheck","addfile 返回上一级 => ");
                // The path label also serves as the current directory, and the parent path is
                // derived from its text.
                String path=mTvPath.getText().toString().trim();

                // Exact string comparison with the root. A trailing slash or whitespace inside the
                // text would not match.
                if(path.equals(mExternalStoragePath)){
                    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                    ToastUtils.showShort("没有上层目录了");
                    return;
                }
                // "/storage/emulated/0/Download" splits into "", "storage", "emulated", "0" and
                // "Download". The loop rejoins all but the last part with "/", giving
                // "/storage/emulated/0".
                String[] splitPath=path.split("/");
                String upperPath="";
                for (int i = 0; i < splitPath.length-1; i++) {
                    if(i==splitPath.length-2){
                        upperPath=upperPath+splitPath[i];
                        continue;
                    }
                    upperPath=upperPath+splitPath[i]+"/";

                }
                mTvPath.setText(upperPath);
                List<File> files = FileUtils.listFilesInDir(upperPath, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.isDirectory() && o2.isFile())
                            return -1;
                        if (o1.isFile() && o2.isDirectory())
                            return 1;
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                convertFiles(files);
            }
        });

        RelativeLayout rlUpload=view.findViewById(R.id.rlUpload);
        rlUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedFiles.isEmpty()){
                    ToastUtils.showLong("请选择要上传的文件");
                    return;
                }
                // Disabled while the check runs, so a second tap cannot start a parallel check.
                // Both UI-thread branches below enable it again.
                rlUpload.setEnabled(false);
                // Runs on a worker thread because checkFileIsUploaded makes synchronous HTTP
                // calls. The popup and the button are handled back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("filecheck","addfile 点击上传按钮 => ");
                        // Blocks this worker thread for one request per selected file, plus one
                        // report per file found already stored.
                        ArrayList<AppInfo> fileInfos=checkFileIsUploaded();
                        // A 401 has logged out; nothing is uploaded.
                        if(fileInfos==null){
                            return;
                        }

                        // Fewer queued entries than selections means some files were already on
                        // the cloud disk (and listed in uploadedNames). If anything is left,
                        // confirming opens the transfer list; otherwise it finishes the activity.
                        if(fileInfos.size()!=mSelectedFiles.size()){
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rlUpload.setEnabled(true);
                                    new XPopup.Builder(requireActivity())
                                            .dismissOnTouchOutside(false)
                                            .dismissOnBackPressed(false)
                                            .asConfirm("提示", uploadedNames+"上传成功！", null, "确认", new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    if(fileInfos.size()>0){
                                                        Intent intent = new Intent(requireActivity(), TransferListActivity.class);
                                                        intent.putExtra("apps",fileInfos);
                                                        intent.putExtra("type",1);
                                                        intent.putExtra("token",token);
                                                        ActivityUtils.startActivity(intent);
                                                    }else{
                                                        requireActivity().finish();
                                                    }
                                                }
                                            }, null, true)
                                            .show();
                                }
                            });
                            return;
                        }
                        // Every selected file still needs uploading, so the transfer list opens at
                        // once with type 1.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rlUpload.setEnabled(true);
                                Intent intent = new Intent(requireActivity(), TransferListActivity.class);
                                intent.putExtra("apps",fileInfos);
                                intent.putExtra("type",1);
                                intent.putExtra("token",token);
                                ActivityUtils.startActivity(intent);
                            }
                        });

                    }
                }).start();

            }
        });

        mTvInfo=view.findViewById(R.id.tvInfo);
    }
    /**
     * Returns true when the text holds at least one character in the CJK Unified Ideographs range
     * U+4E00 to U+9FA5, and false for text such as "abc". The pattern is compiled on every call.
     */
    public boolean checkCountName(String countName){
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(countName);
        if(m.find()){
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lists the storage root only until the first listing finishes. Later resumes keep the
        // current directory and the selection.
        if(!mIsLoaded)
            initData();
    }

    /**
     * Queries the cloud disk for each selected file and returns the AppInfo entries that still
     * need uploading. Files already stored are reported with requestUploadSuccess, and their names
     * are collected in uploadedNames. Uses blocking requests, so call it off the main thread. A
     * 401 logs out and returns null at once. A file whose check fails (another code, an unparsable
     * reply or no answer) is queued for upload too.
     */
    private ArrayList checkFileIsUploaded() {
        // Cleared first, so the popup lists only files found during this run.
        uploadedNames="";
        ArrayList<AppInfo> appInfos = new ArrayList<>();

        for (int i = 0; i < mSelectedFiles.size(); i++) {
            AddFile addFile=mSelectedFiles.get(i);
            // Files are checked one blocking request at a time, in selection order.
            RequestParams params = new RequestParams(Config.HOST + "cloudDisk/getCloudDiskFile");
            params.addHeader("Authorization", token);
            params.addHeader("language",IntlUtil.getLanguageCode());
            // The name sent is the MD5 hex plus the file's own extension, e.g. "<md5>.apk" for
            // "a.apk". The file is hashed again for each of these uses. If hashing fails, string
            // concatenation puts the text "null" in the hash's place.
            params.addParameter("fileName",getFileMD5(addFile.getFile())+"."+ FileUtils.getFileExtension(addFile.getFile().getName()));
            params.addParameter("fileMd5",getFileMD5(addFile.getFile()));
            Log.e("filecheck","addfile fileName => "+getFileMD5(addFile.getFile())+"."+ FileUtils.getFileExtension(addFile.getFile().getName()));
            Log.e("uploadfile", params.toString());
            try {
                String sync = x.http().getSync(params,String.class);
                try {
                    JSONObject jsonObject = new JSONObject(sync);

                    // Logs out through the Flutter channel, finishes every activity except
                    // MainActivity unless a cloud phone screen runs, and posts LogoutMessage.
                    if (jsonObject.getInt("code")==401){
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", sync);
                        List<Activity> activityList = ActivityUtils.getActivityList();
                        if(ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class)||ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class)||ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class)){

                        }
                        else{
                            for (int j = 0; j < activityList.size(); j++) {
                                Activity activity = activityList.get(j);
                                if (activity instanceof MainActivity) continue;
                                activity.finish();
                            }
                        }
                        EventBus.getDefault().post(new LogoutMessage());
                        return null;
                    }

                    if(jsonObject.getInt("code") == 200) {

                        String data = jsonObject.getString("data");

                        Log.e("filecheck","addfile 没有上传过file => "+addFile.getFile().getAbsolutePath());

                        // Already on the cloud disk: report it directly instead of uploading again
                        if(!data.equals("null") && !jsonObject.getJSONObject("data").getString("hwFileUrl").equals("null")){
                            uploadedNames=uploadedNames+addFile.getFile().getName()+"\n";

                            JSONObject record = new JSONObject(data);

                            // Sends file type "2", empty store, version and logo, and the server
                            // record's URL, size, hash, name and version code. The call is
                            // synchronous, so it finishes before the next file is checked.
                            requestUploadSuccess(addFile.getFile().getName(),"","","",record.getString("fileUrl"),record.getInt("storage"),"2",record.getString("fileMd5"),
                                    record.getString("fileName"),record.getInt("versionCode"),jsonObject.getJSONObject("data").getString("hwFileUrl"));
                            // Skips the add below, so stored files never reach the transfer list.
                            continue;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("kkk", e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } catch (Throwable throwable) {
                Log.e("kkk", throwable.getLocalizedMessage());
                throwable.printStackTrace();
            }
            // Built from the file's current name, path and length, which may be the renamed file.
            appInfos.add(new AppInfo(addFile.getFile().getName(),addFile.getFile().getAbsolutePath(),"","",false,addFile.getFile().length(),0L,"",""));

        }
        return appInfos;
    }

    /**
     * Reports an already uploaded file to the user's cloud disk.
     */
    private void requestUploadSuccess(String appName, String appStore, String appVersion, String appLogo, String fileUrl, long size, String type, String md5 , String fileName, int versionCode, String hwFileUrl) {
        // Body parameters go out as JSON because setAsJsonContent is set below.
        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/userFile");
        requestParams.addHeader("Authorization",token);
        requestParams.addHeader("language",IntlUtil.getLanguageCode());
        requestParams.addBodyParameter("appName",appName);
        requestParams.addBodyParameter("appStore",appStore);
        requestParams.addBodyParameter("versionName",appVersion);
        requestParams.addBodyParameter("imgUrl",appLogo);
        requestParams.addBodyParameter("fileUrl",fileUrl);
        requestParams.addBodyParameter("storage",size);
        requestParams.addBodyParameter("fileType",type);
        requestParams.addBodyParameter("fileMd5",md5);
        requestParams.addBodyParameter("fileName",fileName);
        requestParams.addBodyParameter("versionCode",versionCode);
        requestParams.addBodyParameter("hwFileUrl",hwFileUrl);
        requestParams.setAsJsonContent(true);

        String result = null;
        try {
            result = x.http().postSync(requestParams, String.class);
            JSONObject jsonObj = new JSONObject(result);
            // Logs out the same way as checkFileIsUploaded, but posts no LogoutMessage here.
            if (jsonObj.getInt("code")==401){
                MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                List<Activity> activityList = ActivityUtils.getActivityList();
                if(ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class)||ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class)||ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class)){

                }
                else{
                    for (int i = 0; i < activityList.size(); i++) {
                        Activity activity = activityList.get(i);
                        if (activity instanceof MainActivity) continue;
                        activity.finish();
                    }
                }
                return;
            }
            if (jsonObj.getInt("code")==200){
                // MyMessage is posted only for code 200. Other codes and errors are only logged.
                EventBus.getDefault().post(new MyMessage());
            }
        } catch (Throwable throwable) {
            Log.e("kkk","上传信息上报结果异常:"+throwable.getLocalizedMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * Removes every entry with the same file name and steps the index back after each removal, so
     * the element that moves into that slot is not skipped. Equal names from different folders are
     * removed together.
     */
    private void removeFile(AddFile addFile){
        for (int i = 0; i < mSelectedFiles.size(); i++) {
            if(addFile.getFile().getName().equals(mSelectedFiles.get(i).getFile().getName())){
                mSelectedFiles.remove(i);
                i--;
            }
        }

    }

    /**
     * Recounts from scratch each time by summing File.length over the selections. For example, two
     * 1024-byte files give 2048 bytes, shown in the unit ConvertUtils picks.
     */
    private void sumSizeAndCount(){
        long size=0;
        for (AddFile addFile:mSelectedFiles){
            size=size+addFile.getFile().length();
        }
        mTvInfo.setText("上传("+mSelectedFiles.size()+"项，共"+ConvertUtils.byte2FitMemorySize(size)+")");


    }
/**
 * Lists the storage root on a new thread, then sets the label and rows on the UI thread.
 */
private void initData() {
    new Thread(new Runnable() {
        @Override
        public void run() {
            mExternalStoragePath = PathUtils.getExternalStoragePath();
            List<File> files = FileUtils.listFilesInDir(mExternalStoragePath, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    return o1.getName().compareTo(o2.getName());
                }
            });
            // The path label and the adapter's list are changed on the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvPath.setText(mExternalStoragePath);
                    convertFiles(files);
                }
            });
        }
    }).start();

}

    /**
     * Rebuilds the rows for a listing. A row is ticked when any selected file has the same name,
     * even one from another folder. Every caller runs it on the UI thread, which matters because
     * it changes the adapter's list.
     */
    private void convertFiles(List<File> files) {
        mFiles.clear();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            AddFile addFile=new AddFile(false,file);
            for (int j = 0; j < mSelectedFiles.size(); j++) {
                if(file.getName().equals(mSelectedFiles.get(j).getFile().getName())){
                    addFile.setSelected(true);
                }
            }
            mFiles.add(addFile);
        }
        // The adapter refresh and the mIsLoaded flag run on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // Set only after the rows are shown, so onResume lists again if it runs before
                // this.
                mIsLoaded=true;
            }
        });

    }

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns 32 lowercase hex
     * characters. It returns null for a path that is not a regular file, or on a read error, after
     * closing the stream quietly.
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
            while((len = in.read(buffer, 0, 1024)) != -1) {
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
     * Writes each byte as two lowercase hex digits, padding one-digit values with 0, e.g. bytes
     * 0x0A and 0xFF give "0aff". Null or empty input gives null.
     */
    public static  String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps negative bytes into 0 to 255, e.g. -1 becomes 255.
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
     * Cuts the name after its first ".apk", found case-insensitively, and appends a lowercase
     * ".apk". For example, "Game.APK(1)" gives "Game.apk" and "a.apk.apk" gives "a.apk". Null or
     * empty input is returned unchanged.
     */
    public static String normalizeToApk(String originalName) {
        if (TextUtils.isEmpty(originalName)) {
            return originalName;
        }
        String lower = originalName.toLowerCase();
        int apkIndex = lower.indexOf(".apk");
        if (apkIndex == -1) {
            return originalName;
        }

        return originalName.substring(0, apkIndex) + ".apk";
    }
}
