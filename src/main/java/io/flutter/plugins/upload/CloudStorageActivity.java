package io.flutter.plugins.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;

import io.flutter.plugins.util.IntlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @desc 云储存
 */
public class CloudStorageActivity extends AppCompatActivity {
    /**
     * Text and bar for the used and total space; both are filled in only from getStorageSpace's
     * reply.
     */
    TextView mTvSpace;
    ProgressBar mPbSpace;

    /**
     * Tab titles, index-aligned with fragments; the navigator's getCount and getTitleView read
     * this list, so its size sets how many tabs appear.
     */
    List<String> mTitleDataList = new ArrayList<>();
    ViewPager mViewPager;
    /**
     * Pages of the pager, indexed by mPage; the delete button, page changes and MyMessage events
     * cast entries to SpaceFragment, so each entry must be one.
     */
    private List<Fragment> fragments;
    /**
     * Sent as the Authorization header on every request here and passed on to TransferListActivity
     * and to each SpaceFragment.
     */
    private String token;
    private String codes;
    /**
     * Set by the picker-opening methods just before launch; the result callback tests
     * isPickingImages first, then isPickingFiles, and treats neither being set as an APK pick.
     */
    private boolean isPickingImages = false;
    private boolean isPickingFiles = false; // 标志是否正在选择文件
    /**
     * Filled by handleSelectedApk and cleared at the start of each APK result, so it holds only
     * the latest pick.
     */
    private List<AppInfo> selectedApks = new ArrayList<>();
    private List<AddFile> addFileList = new ArrayList<>();
    private List<AddFile> showFileList = new ArrayList<>();
    /**
     * Cleared and refilled for each image or document result; checkFileIsUploaded reads it on a
     * worker thread, and the upload starters compare its size with the count still to be sent.
     */
    private List<AddFile> mSelectedFiles = new ArrayList<>(); // 存储选中的文件
    /**
     * Besides the picker kind, this picks the key naming in getAwsWebSign and the staging branch
     * after a PUT, and it becomes fileType as mType + 1 in uploadIcon (1 app, 2 file, 3 image).
     */
    int mType = 0; //0应用 1文件 2图片
    /**
     * Written when the icon's signing reply arrives and read by uploadIcon for app records, so the
     * icon must be signed before the package's own record is sent.
     */
    String iconUrl = ""; //图标地址
    /**
     * Queue for the sign-and-PUT path: index 0 is the item in flight, and requestUploadSuccess
     * removes it before signing the next.
     */
    List<AppInfo> appInfoList;
    TransferListAdapter adapter;
    /**
     * Reset at the start of each check; it gains one line per file the server already holds and
     * forms the body of the success dialog.
     */
    String uploadedNames = ""; //已上传的文件名列表
    /**
     * Index of the visible page, kept in step by onPageSelected; it starts at 0, matching the
     * pager's first page.
     */
    private int mPage = 0;
    // 文件选择器启动器
    private ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Reads the language and session values from the Intent, applies the locale, then builds the
     * pickers and views; the locale step has to come before super.onCreate and setContentView to
     * affect them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        
        String languageCd = getIntent().getStringExtra("languageCd");

        // A language in the Intent wins; saved preferences are the fallback, and if both are empty
        // the device locale is left as it is.
        if(TextUtils.isEmpty(languageCd)){
            languageCd = SPUtils.getInstance().getString("languageCd", "");
        }

        if(!TextUtils.isEmpty(languageCd)){
            // Runs before the layout is inflated and before initView calls getString, so those
            // strings resolve in the chosen language.
            setAppLocale(languageCd);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);
        // Both values come from the launching Intent's extras; token is then shared with every
        // request and screen this activity starts.
        token = getIntent().getExtras().getString("token");
        codes = getIntent().getExtras().getString("codes");
        // Registering here lets onMessageEvent and onOpenAddActivityEvent receive events for the
        // whole life of the activity; onDestroy undoes it.
        EventBus.getDefault().register(this);
        
        // 初始化文件选择器
        initPicker();
        // initPicker has already run by now, so any click wired in initView finds
        // filePickerLauncher registered. registerForActivityResult must be called before the
        // activity is started, which is why it sits in onCreate and not in a click handler.
        initView();
    }

    /**
     * Turns a code such as "zh_CN" into language zh with country CN, and "en" into language en
     * with no country. It then sets that locale as the process default and writes it into this
     * activity's resource configuration.
     */
    private void setAppLocale(String languageCode) {
        // 支持格式：zh_CN, en_US, id
        String language;
        String country = "";
        
        // A bare "id" gets country ID added; other one-part codes keep an empty country.
        if (languageCode.equals("id")) {
            // Indonesian 只有语言代码
            language = "id";
            country = "ID"; // 设置默认国家为 Indonesia
        } else {
            // "en_US" splits into ["en", "US"], giving language en and country US.
            String[] parts = languageCode.split("_");
            language = parts[0];
            if (parts.length > 1) {
                country = parts[1];
            }
            // With three parts the last one wins: "zh_Hant_TW" ends with country TW, and the
            // middle part is dropped.
            if (parts.length > 2) {
                country = parts[2];
            }
        }

        Locale locale = new Locale(language, country);
        // The default locale also steers number formatting elsewhere; with "id" active, the
        // DecimalFormat in getStorageSpace prints 1.5 as "1,50".
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Updating the existing Configuration of this activity's Resources makes later getString
        // calls use the new locale without recreating the activity.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
    
    /**
     * 初始化文件选择器
     */
    private void initPicker() {
        // 初始化文件选择器
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled pick or a missing result Intent does nothing; since clearing
                    // happens only inside the branches, the previous selection lists stay as they
                    // were.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        // Branches on the flags set by the picker that was opened last; the flags
                        // stay set until another picker method changes them.
                        if (isPickingImages) {
                            // 处理图片选择
                            mSelectedFiles.clear();
                            
                            // Multiple selection comes back as ClipData, and a single pick usually
                            // only in getData, so both are checked in that order.
                            if (data.getClipData() != null) {
                                // 多选图片
                                int count = Math.min(data.getClipData().getItemCount(), 5);
                                if (data.getClipData().getItemCount() > 5) {
                                    ToastUtils.showShort("最多选择5张图片");
                                }
                                
                                for (int i = 0; i < count; i++) {
                                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                                    // Each copy that fails is skipped inside handleSelectedImage,
                                    // so mSelectedFiles may end up shorter than the number picked.
                                    handleSelectedImage(imageUri);
                                }
                            } else if (data.getData() != null) {
                                // 单选图片
                                Uri imageUri = data.getData();
                                handleSelectedImage(imageUri);
                            }
                            
                            // 显示确认弹窗
                            if (!mSelectedFiles.isEmpty()) {
                                // The dialog appears only if at least one copy reached the cache;
                                // if none did, the pick ends silently.
                                showImageConfirmDialog();
                            }
                        } else if (isPickingFiles) {
                            // 处理文件选择
                            mSelectedFiles.clear();
                            Log.e("filecheck","CloudStorageActivity filePickerLauncher isPickingFiles => 选择好了文件");
                            
                            if (data.getClipData() != null) {
                                // 多选文件
                                int count = data.getClipData().getItemCount();
                                
                                for (int i = 0; i < count; i++) {
                                    Uri fileUri = data.getClipData().getItemAt(i).getUri();
                                    handleSelectedFile(fileUri);
                                }
                            } else if (data.getData() != null) {
                                // 单选文件
                                Uri fileUri = data.getData();
                                handleSelectedFile(fileUri);
                            }
                            
                            // 显示确认弹窗
                            if (!mSelectedFiles.isEmpty()) {
                                showFileConfirmDialog();
                            }
                        } else {
                            // 处理APK选择
                            selectedApks.clear();
                            
                            if (data.getClipData() != null) {
                                // 多选APK
                                int count = data.getClipData().getItemCount();
                                
                                for (int i = 0; i < count; i++) {
                                    Uri apkUri = data.getClipData().getItemAt(i).getUri();
                                    handleSelectedApk(apkUri);
                                }
                            } else if (data.getData() != null) {
                                // 单选APK
                                Uri apkUri = data.getData();
                                handleSelectedApk(apkUri);
                            }
                            
                            // 显示确认弹窗
                            if (!selectedApks.isEmpty()) {
                                // As with the other kinds, there is no dialog when every copy
                                // failed.
                                showApkConfirmDialog();
                            }
                        }
                    }
                }
        );
    }

    //检查是否存在未上传的文件
    private ArrayList checkFileIsUploaded() {
        // Asks the server, file by file, whether each selected file is already stored, using its
        // MD5 and extension. Stored ones are recorded at once through the eleven-argument
        // requestUploadSuccess, and their names are added to uploadedNames. The return value holds
        // AppInfo entries for the files still to upload. Both network calls block, so this must
        // run off the main thread, as both starters do.
        ArrayList notUploaded = new ArrayList();
        // Cleared on each run so the dialog lists only this batch.
        uploadedNames="";
        for (int i = 0; i < mSelectedFiles.size(); i++) {
            AddFile selectedFile = mSelectedFiles.get(i);
            // One blocking request per file; ten files mean ten round trips before the transfer
            // screen can open.
            RequestParams appInfoRequestParams = new RequestParams(Config.HOST + "cloudDisk/getCloudDiskFile");
            appInfoRequestParams.addHeader("Authorization", token);
            appInfoRequestParams.addHeader("language", IntlUtil.getLanguageCode());
            // The name sent is the MD5 plus the original extension: "photo.jpg" becomes
            // "<md5>.jpg". getFileMD5 reads the whole file each time, and it is called twice here.
            appInfoRequestParams.addParameter("fileName",getFileMD5(selectedFile.getFile())+"."+FileUtils.getFileExtension(selectedFile.getFile().getName()));
            appInfoRequestParams.addParameter("fileMd5",getFileMD5(selectedFile.getFile()));
            Log.e("uploadpic", appInfoRequestParams.toString());
            try {
                // getSync returns the body or throws; a throw lands in the outer catch, which
                // queues the file for upload.
                String result = x.http().getSync(appInfoRequestParams, String.class);

                try {
                    Log.e("uploadpic", "result => " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A 401 ends the whole check, however many files are left.
                    if (jsonObject.getInt("code") == 401) {
                        // The check runs on a worker thread; the channel is called on the UI thread.
                        runOnUiThread(() -> MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result));

                        // Logout handling: the Flutter channel is told first. All activities other
                        // than MainActivity are finished only when none of the three cloud-phone
                        // activities is on the stack; otherwise the stack is left as it is.
                        // LogoutMessage is posted either way.
                        List<Activity> activityList = ActivityUtils.getActivityList();
                        if (ActivityUtils.isActivityExistsInStack(io.flutter.plugins.baidu.BaiduCloudPhoneActivity.class)
                                || ActivityUtils.isActivityExistsInStack(io.flutter.plugins.huawei.HWCloudPhoneActivity.class) || ActivityUtils.isActivityExistsInStack(io.flutter.plugins.zijie.ZjCloudPhoneActivity.class)) {
                        } else {
                            for (int a = 0; a < activityList.size(); a++) {
                                Activity activity = activityList.get(a);
                                if (!(activity instanceof MainActivity)) {
                                    activity.finish();
                                }
                            }
                        }

                        EventBus.getDefault().post(new LogoutMessage());
                        // The empty list differs in size from a non-empty selection, so the caller
                        // shows the success dialog with the names gathered before the 401, and its
                        // confirm launches nothing.
                        return new ArrayList();
                    } else if (jsonObject.getInt("code") == 200) {
                        // org.json returns the text "null" for JSON null, so this holds only when
                        // data exists and its hwFileUrl is a real value; a missing data key throws
                        // and is caught below.
                        if (!jsonObject.getString("data").equals("null") && !jsonObject.getJSONObject("data").getString("hwFileUrl").equals("null")) {
                            Log.e("kkk", "上传过 => " + selectedFile.getFile().getAbsolutePath());
                            Log.e("filecheck","addfile 上传过 => "+selectedFile.getFile().getAbsolutePath());
                            // Names are joined with newlines so the dialog shows one per line.
                            uploadedNames =uploadedNames+selectedFile.getFile().getName()+"\n";
                             JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                            // Records the stored copy using the server's own storage, fileMd5,
                            // fileName and versionCode; fileType is "3" for images and "2"
                            // otherwise. The call blocks this worker thread in postSync.
                            requestUploadSuccess(selectedFile.getFile().getName(), "", "", dataObject.getString("imgUrl"), dataObject.getString("fileUrl"),
                                    dataObject.getInt("storage"), mType == 2 ? "3" : "2", dataObject.getString("fileMd5"), dataObject.getString("fileName"), dataObject.getInt("versionCode"),jsonObject.getJSONObject("data").getString("hwFileUrl"));
                        } else {
                            Log.e("kkk", "没有上传过 => " + selectedFile.getFile().getAbsolutePath());
                            Log.e("filecheck","addfile 没有上传过file => "+selectedFile.getFile().getAbsolutePath());
                            // Only name, path and byte length matter here; TransferListActivity
                            // receives this entry under "apps".
                            notUploaded.add(new AppInfo(selectedFile.getFile().getName(),selectedFile.getFile().getAbsolutePath(), "", "", false, selectedFile.getFile().length(),0,"",""));
                        }
                    } else {
                        // Any other reply, like a failed check below, sends the file on to the transfer list.
                        notUploaded.add(new AppInfo(selectedFile.getFile().getName(),selectedFile.getFile().getAbsolutePath(), "", "", false, selectedFile.getFile().length(),0,"",""));
                    }
                } catch (JSONException ex) {
                    // A malformed reply drops the file from both outcomes: it is neither recorded
                    // nor queued, so the size check in the caller sees a mismatch.
                    Log.e("kkk", "" + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
            } catch (Throwable ex) {
                Log.e("kkk", "" + ex.getLocalizedMessage());
                ex.printStackTrace();
                // A network or request failure counts as not yet uploaded, so the file is still
                // offered to the transfer screen.
                notUploaded.add(new AppInfo(selectedFile.getFile().getName(),selectedFile.getFile().getAbsolutePath(), "", "", false, selectedFile.getFile().length(),0,"",""));
            }
        }
        // The list is never null; it is empty when every file was found, when a 401 arrived, or
        // when every reply was malformed.
        return notUploaded;
    }


    
    /**
     * 显示APK确认弹窗
     */
    private void showApkConfirmDialog() {
        // Builds a header from the localized "chosen" text, the count and the "files" text, then
        // one line per APK with its stored size string. getString's second argument is the text
        // used when the resource is missing.
        StringBuilder message = new StringBuilder(getString(R.string.HAD_CHOOSE,
                "已選擇")+ selectedApks.size()+" "+
                getString(R.string.HAD_CHOOSE_files,
                        "個檔案")+"：\n");
        
        // 构建文件列表
        for (AppInfo apk : selectedApks) {
            message.append("• ").append(apk.getName()).append(" (").append(apk.getSize()).append(")\n");
        }
        
        // Cancelling passes a null listener, so it only closes the dialog; confirming starts the
        // upload.
        new XPopup.Builder(this)
                .asConfirm(getString(R.string.Confirm_Upload,"確認上傳"), message.toString(), getString(R.string.Cancel,"取消"), getString(R.string.Confirm,"確認"), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startApkUpload();
                    }
                }, null, true)
                .show();
    }
    
    /**
     * 显示图片确认弹窗
     */
    private void showImageConfirmDialog() {
        // Same layout as the APK dialog, but sizes are computed now from each cached copy's
        // length, for example 1536000 bytes shown by byte2FitMemorySize.
        StringBuilder message = new StringBuilder(getString(R.string.HAD_CHOOSE,
                "已選擇")+ mSelectedFiles.size()+" "+
                getString(R.string.HAD_CHOOSE_images,
                        "张图片")+"：\n");
        
        // 构建文件列表
        for (AddFile image : mSelectedFiles) {
            File imageFile = image.getFile();
            message.append("• ").append(imageFile.getName()).append(" (").append(
                    ConvertUtils.byte2FitMemorySize(imageFile.length())
            ).append(")\n");
        }
        
        new XPopup.Builder(this)
                .asConfirm(getString(R.string.Confirm_Upload,"確認上傳"), message.toString(), getString(R.string.Cancel,"取消"), getString(R.string.Confirm,"確認"), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm leads to the background existence check; nothing is uploaded
                        // before that check finishes.
                        startImageUpload();
                    }
                }, null, true)
                .show();
    }
    
    /**
     * 开始APK上传流程
     */
    private void startApkUpload() {
        // 转跳到上传列表界面，上传这些选中的APK文件
         Intent intent=new Intent(CloudStorageActivity.this, TransferListActivity.class);
         // Copied into a fresh ArrayList because putExtra needs a Serializable value. The copy
         // also leaves the Intent untouched when the next APK pick clears selectedApks.
         intent.putExtra("apps", new ArrayList<>(selectedApks));
         intent.putExtra("token", token);
         // The type extra tells TransferListActivity the kind: 0 APK, 1 document, 2 image,
         // matching mType.
         intent.putExtra("type", 0); // 0表示APK上传
         ActivityUtils.startActivity(intent);
    }
    
    /**
     * 开始图片上传流程
     */
    private void startImageUpload() {
        // A plain Thread is used because checkFileIsUploaded blocks on the network; every UI step
        // afterwards is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList files = checkFileIsUploaded();
                // Sizes differ when some files were already stored. For example, three images with
                // one already on the server return two, so the dialog lists that one name and its
                // confirm opens the transfer screen for the other two.
                if(files.size()!= mSelectedFiles.size()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new XPopup.Builder(CloudStorageActivity.this).dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asConfirm("提示", uploadedNames+"上传成功！", null, "确认", new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // When every file was already stored the list is
                                            // empty, and confirming only closes the dialog.
                                            if (files.size() > 0) {
                                                // 转跳到上传列表界面，上传未上传过的图片
                                                Intent intent = new Intent(CloudStorageActivity.this, TransferListActivity.class);
                                                intent.putExtra("apps", files);
                                                intent.putExtra("type", 2);
                                                intent.putExtra("token", token);
                                                ActivityUtils.startActivity(intent);
                                            }
                                        }
                                    }, null, true)
                                    .show();
                        }
                    });
                    return;
                }
                // Equal sizes mean no file was found on the server, so the transfer screen opens
                // at once with every selected image.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 转跳到上传列表界面，上传这些选中的图片
                        Intent intent = new Intent(CloudStorageActivity.this, TransferListActivity.class);
                        intent.putExtra("apps", files);
                        intent.putExtra("type", 2);
                        intent.putExtra("token", token);
                        ActivityUtils.startActivity(intent);
                    }
                });
            }
        }).start();
    }
    
    /**
     * 打开APK文件选择器
     */
    private void openApkPicker() {
        // Clearing both flags is what routes the result to the APK branch; mType 0 also makes
        // later signing use MD5-based keys.
        isPickingImages = false;
        isPickingFiles = false;
        mType = 0;
        // ACTION_OPEN_DOCUMENT with the APK MIME type limits the system picker to package files,
        // and EXTRA_ALLOW_MULTIPLE lets the result carry ClipData.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        
        filePickerLauncher.launch(intent);
    }
    
    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // The image flag is checked first in the callback, so it wins even if isPickingFiles were
        // still set.
        isPickingImages = true;
        isPickingFiles = false;
        mType = 2;
        // ACTION_PICK on the external images collection, wrapped in a chooser titled "选择图片"; the
        // result may carry either ClipData or a single Uri.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        
        filePickerLauncher.launch(Intent.createChooser(intent, "选择图片"));
    }

    /**
     * 打开文件选择器
     */
    private void openFilePicker() {
        Log.e("filecheck","CloudStorageActivity openFilePicker => ");
        isPickingImages = false;
        // Only this picker sets isPickingFiles; the other two clear it.
        isPickingFiles = true;
        mType = 1; // 文件类型为1
        
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // 支持所有类型文件
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // 支持多选
        
        filePickerLauncher.launch(Intent.createChooser(intent, "选择文件"));
    }
    
    /**
     * 处理选中的APK文件
     * 1. 从Uri获取文件信息
     * 2. 将Uri内容复制到本地文件
     * 3. 创建AppInfo对象并添加到列表中
     */
    private void handleSelectedApk(Uri apkUri) {
        // Copies one picked APK into the cache directory and adds an AppInfo for it to
        // selectedApks. Any exception skips the item after printing its stack trace, so the list
        // may be shorter than the pick.
        try {
            // 1. 从Uri获取文件信息
            String originalName = "unknown.apk";
            long fileSize = 0;
            
            // The provider's DISPLAY_NAME and SIZE columns are optional; a missing column or empty
            // cursor keeps the defaults "unknown.apk" and 0.
            Cursor cursor = getContentResolver().query(apkUri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                
                if (cursor.moveToFirst()) {
                    if (nameIndex >= 0) {
                        originalName = cursor.getString(nameIndex);
                    }
                    if (sizeIndex >= 0) {
                        fileSize = cursor.getLong(sizeIndex);
                    }
                }
                cursor.close();
            }
            
            // Keeps only the last path segment, so the copy always lands directly in
            // getCacheDir().
            originalName = toCacheFileName(originalName, "unknown.apk");

            // 2. 将Uri内容复制到本地文件
            InputStream inputStream = getContentResolver().openInputStream(apkUri);
            if (inputStream == null) {
                return;
            }
            
            // Two picks with the same display name map to one cache file: the later copy
            // overwrites the earlier, and both entries point at the same path.
            File tempFile = new File(getCacheDir(), originalName);
            
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Copies in 8 KB chunks until read returns -1; a 20 MB APK takes about 2560 reads.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            
            // 3. 如果无法获取文件大小，使用本地文件大小
            if (fileSize == 0) {
                // A SIZE of 0 is treated as unknown, so the copied file's length is used in its
                // place.
                fileSize = tempFile.length();
            }
            
            // 4. 构建文件大小字符串
            String sizeString = ConvertUtils.byte2FitMemorySize(fileSize);
            
            // 5. 创建AppInfo对象并添加到选中列表
            AppInfo appInfo = new AppInfo(originalName, tempFile.getAbsolutePath(), sizeString, originalName, false, fileSize,0,"","0");
            selectedApks.add(appInfo);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 处理选中的图片文件
     * 1. 从Uri获取图片信息
     * 2. 将Uri内容复制到本地文件
     * 3. 创建AddFile对象并添加到列表中
     */
    private void handleSelectedImage(Uri imageUri) {
        // Same copy steps as handleSelectedApk, but the fallback name is "image.jpg" and the size
        // is left for the dialog to read from the file.
        try {
            // 1. 从Uri获取文件信息
            String originalName = "image.jpg";
            
            Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                
                // Both conditions must hold, or the fallback name stays.
                if (cursor.moveToFirst() && nameIndex >= 0) {
                    originalName = cursor.getString(nameIndex);
                }
                cursor.close();
            }
            
            originalName = toCacheFileName(originalName, "image.jpg");

            // 2. 将Uri内容复制到本地文件
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            if (inputStream == null) {
                return;
            }
            
            // Same-named images in one pick overwrite each other's cache copy, as with APKs.
            File tempFile = new File(getCacheDir(), originalName);
            
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            
            // 3. 创建AddFile对象并添加到列表
            mSelectedFiles.add(new AddFile(false,tempFile));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 处理选中的文件
     * 1. 从Uri获取文件信息
     * 2. 将Uri内容复制到本地文件
     * 3. 创建AddFile对象并添加到列表中
     */
    private void handleSelectedFile(Uri fileUri) {
        try {
            // 1. 从Uri获取文件信息
            String originalName = "file";
            
            // Copies one picked document into the cache. Unlike the image path, the display name
            // first goes through normalizeToApk, so "game.apk.1" is saved as "game.apk".
            Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                
                if (cursor.moveToFirst() && nameIndex >= 0) {
                    originalName = cursor.getString(nameIndex);

                    // Only names read from the provider are normalized; the fallback "file" is
                    // left as it is.
                    originalName=normalizeToApk(originalName);
                }
                cursor.close();
            }

            Log.e("filecheck","CloudStorageActivity handleSelectedFile => uri "+fileUri.toString());
            Log.e("filecheck","CloudStorageActivity handleSelectedFile => displayName "+originalName);
            
            // Applied after normalization, so a name such as "dir/x.apk.tmp" becomes "x.apk".
            originalName = toCacheFileName(originalName, "file");

            // 2. 将Uri内容复制到本地文件
            InputStream inputStream = getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                return;
            }
            
            File tempFile = new File(getCacheDir(), originalName);
            
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            
            // 3. 创建AddFile对象并添加到列表
            mSelectedFiles.add(new AddFile(false,tempFile));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示文件确认弹窗
     */
    private void showFileConfirmDialog() {
        // The count is surrounded by spaces here, and the message ends with a localized question
        // before the buttons.
        StringBuilder message = new StringBuilder(getString(R.string.HAD_CHOOSE,
                "已選擇") +" "+mSelectedFiles.size() +" "+
                getString(R.string.HAD_CHOOSE_files,
                        "個檔案")+"：\n");

        // 构建文件列表
        for (AddFile addFile : mSelectedFiles) {
            File file = addFile.getFile();
            String sizeString = ConvertUtils.byte2FitMemorySize(file.length());
            message.append("• ").append(file.getName()).append(" (").append(sizeString).append(")\n");
        }
        message.append("\n"+getString(R.string.Confirm_upload_files,
                "確認上傳這些檔案嗎？"));
        new XPopup.Builder(this)
                .asConfirm(getString(R.string.Confirm_Upload,"確認上傳"), message.toString(), getString(R.string.Cancel,"取消"), getString(R.string.Confirm,"确认"), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm starts the same background check as images, but with type 1 for
                        // the transfer screen.
                        startFileUpload();
                    }
                }, null, true)
                .show();
    }
    
    /**
     * 开始文件上传
     */
    private void startFileUpload() {
        // Same flow as startImageUpload; only the dialog texts are localized and the type extra is
        // 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList files = checkFileIsUploaded();
                // Three documents with two already stored return one entry: the dialog lists the
                // two names, and confirm opens the transfer screen with the one left.
                if(files.size()!= mSelectedFiles.size()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new XPopup.Builder(CloudStorageActivity.this).dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asConfirm(getString(R.string.Tip,"提示"), uploadedNames+getString(R.string.Upload_success,"上传成功！"), null,
                                            getString(R.string.Confirm,"确认"),
                                            new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            Log.e("filecheck","CloudStorageActivity startFileUpload => 开始上传文件");
                                            if (files.size() > 0) {
                                                // 转跳到上传列表界面，上传未上传过的文件
                                                Intent intent = new Intent(CloudStorageActivity.this, TransferListActivity.class);
                                                intent.putExtra("apps", files);
                                                intent.putExtra("type", 1);
                                                intent.putExtra("token", token);
                                                ActivityUtils.startActivity(intent);
                                            }
                                        }
                                    }, null, true)
                                    .show();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 转跳到上传列表界面，上传这些选中的文件
                        Intent intent = new Intent(CloudStorageActivity.this, TransferListActivity.class);
                        intent.putExtra("apps", files);
                        intent.putExtra("type", 1);
                        intent.putExtra("token", token);
                        ActivityUtils.startActivity(intent);
                    }
                });
            }
        }).start();

    }

    //请求存储空间
    private void getStorageSpace() {
        // Fetches the used and total storage asynchronously and fills the text and progress bar;
        // onResume and every MyMessage call it.
        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/sumStorage");
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        Log.e("kkk", "requestParams：" + requestParams.getUri());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("kkk", "cloudDisk/sumStorage==" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A 401 runs the same logout handling as checkFileIsUploaded. Here the
                    // callback already runs on the main thread, so the channel is called directly.
                    if (jsonObject.getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);

                        List<Activity> activityList = ActivityUtils.getActivityList();
                        if (ActivityUtils.isActivityExistsInStack(io.flutter.plugins.baidu.BaiduCloudPhoneActivity.class)
                                || ActivityUtils.isActivityExistsInStack(io.flutter.plugins.huawei.HWCloudPhoneActivity.class)
                                || ActivityUtils.isActivityExistsInStack(io.flutter.plugins.zijie.ZjCloudPhoneActivity.class)) {

                        } else {
                            for (int i = 0; i < activityList.size(); i++) {
                                Activity activity = activityList.get(i);
                                if (!(activity instanceof MainActivity)) {
                                    activity.finish();
                                }

                            }
                        }


                        EventBus.getDefault().post(new LogoutMessage());

                        return;
                    }
                    // A reply without data, or with non-integer fields, throws JSONException and
                    // leaves the previous figures on screen.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    int size = dataObj.getInt("storage");
                    int total = dataObj.getInt("storageTotal");
                    // Dividing by 1024 twice and labelling the result GB means the server values
                    // are read as KB: a storage of 1572864 shows "1.50", and a total of 10485760
                    // shows "10" by integer division.
                    String sizeStr = new DecimalFormat("0.00").format((float) size / 1024 / 1024);
                    mTvSpace.setText(sizeStr + "GB/" + total / 1024 / 1024 + "GB");
                    // The bar uses the raw values, so its fill fraction is storage/storageTotal
                    // whatever the unit.
                    mPbSpace.setMax(total);
                    mPbSpace.setProgress(size);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, leaving the last shown figures.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }


    /**
     * Gets a signed upload URL for either the app's icon or the file itself, then hands it to
     * uploadToSignUrl. With isIcon true the icon is rendered to a PNG and hashed; the package is
     * signed later, once the icon PUT succeeds.
     */
    private void getAwsWebSign(File fileOrigin, AppInfo info, Boolean isIcon) {
        String[] split;
        String fileMd5;
        File file;
        // The icon comes from the installed package named by getPackageName, so this path needs
        // that package to resolve.
        if (isIcon) {
            Drawable applicationIcon = AppUtils.getAppIcon(info.getPackageName());
            file = drawableToFile(applicationIcon);
            split = file.getAbsolutePath().split("\\.");
            fileMd5 = getFileMD5(file);
        } else {
            file = fileOrigin;
            // Outside the icon case, the extension comes from the stored path, not from the File
            // passed in.
            split = info.getPackagePath().split("\\.");
            fileMd5 = getFileMD5(file);
        }
        // For APKs the key is built from the MD5 and the path's last dot segment; for images and
        // documents from the display name's extension. Both go through getKey, so "a.b.jpg" gives
        // "files/<md5>.jpg".
        String fileName = getKey(mType == 0 ? fileMd5 + "." + split[split.length - 1] : info.getName(), fileMd5);
        // The key is appended to the query string as it is, with no encoding.
        RequestParams requestParams = new RequestParams(Config.HOST + "aws/web/files?fileName=" + fileName);
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        Log.e("kkk", "requestParams：" + requestParams.getUri());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 200 goes on; any other code, a parse failure, or onError ends the
                    // chain silently for this item.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String uploadUrl = dataObject.getString("uploadUrl");
                        String fileUrl = dataObject.getString("fileUrl");
                        if (isIcon) {
                            // Stored before the PUT begins, so uploadIcon can use it once the
                            // package itself finishes.
                            iconUrl = fileUrl;
                        }

                        uploadToSignUrl(file,uploadUrl,info,fileUrl,isIcon,fileOrigin);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });


    }

    /**
     * Drawable 转 File
     *
     * @param drawable The drawable to convert.
     * @return 保存后的 png 文件
     */
    public File drawableToFile(Drawable drawable) {
        // Renders the drawable to a bitmap and writes it as PNG under filesDir/ccyIcons, creating
        // the folder when needed.
        Bitmap bitmap = ConvertUtils.drawable2Bitmap(drawable);
        String filesDir = getFilesDir().getAbsolutePath() + "/" + "ccyIcons"; // 获取文件夹路径

        File dir = new File(filesDir); // 创建文件夹的 File 对象
        if (!dir.exists()) { // 检查文件夹是否存在，如果不存在则创建
            dir.mkdirs();
        }

        // Named by the current time in milliseconds; two icons saved in the same millisecond share
        // one file.
        String filePath = filesDir + "/" + System.currentTimeMillis() + ".png"; // 拼接文件路径
        File file = new File(filePath);
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 20 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, fo);
            //刷新
            fo.flush();
            //关闭
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The File is returned even after a write failure, so callers may get an empty or missing
        // file.
        return file;
    }
    
    /**
     * 创建默认的APK图标文件
     */
    private File createDefaultApkIcon() {
        // Renders the platform's default app icon through drawableToFile for packages whose icon
        // cannot be loaded.
        try {
            // 创建一个默认的Android应用图标
            Drawable defaultIcon = getResources().getDrawable(android.R.drawable.sym_def_app_icon );
            return drawableToFile(defaultIcon);
        } catch (Exception e) {
            Log.e("CloudStorageActivity", "Failed to create default APK icon", e);
            // 如果都失败了，返回一个未创建的文件路径
            String filesDir = getFilesDir().getAbsolutePath() + "/" + "ccyIcons";
            File dir = new File(filesDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Fallback path with a "default_apk_" prefix; nothing is written there, so the file
            // does not exist on disk.
            String filePath = filesDir + "/default_apk_" + System.currentTimeMillis() + ".png";
            return new File(filePath);
        }
    }

    // 获取文件的 MD5 值
    public static String getFileMD5(File file) {
        // Returns null for a directory or a missing path, and also when reading fails.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        // Feeds the digest in 1 KB reads; the result is the 16-byte MD5 as 32 lowercase hex
        // characters.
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
     * Lowercase hex with two characters per byte; null or empty input returns null, not "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into its unsigned value: -1 becomes 255,
            // printed "ff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // A single hex digit is padded: byte 10 gives "a", written as "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 使用OkHttp以PUT请求上传文件到指定的签名URL
     * file 要上传的文件
     * uploadUrl 签名URL
     */
    public void uploadToSignUrl(File file, String uploadUrl, AppInfo info, String fileUrl, boolean isIcon, File fileOrigin) {
        // PUTs the file to the signed URL with OkHttp and reports progress for non-icon uploads.
        // When the upload succeeds, an icon continues to the package's own signing, and a package
        // continues to uploadIcon and the record request.
        Log.d("gouzi===>", "uploadToSignUrl---file:" + file.getAbsolutePath() + " upload:" + uploadUrl);
        OkHttpClient client = new OkHttpClient();
        Request request;
        // 创建带进度回调的RequestBody
        ProgressRequestBody body = new ProgressRequestBody(file, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long uploadedBytes) {
                runOnUiThread(() -> {
                });
                Log.d("gouzi===>", "onProgress--totalBytes=" + totalBytes + " uploadedBytes=" + uploadedBytes);

                // Icon uploads do not move the bar; only the package upload updates the queue
                // head's percentage.
                if (!isIcon) {
                    // Percentage of the head item, done in long arithmetic before the cast: 512 of
                    // 2048 bytes gives 25.
                    runOnUiThread(() -> {
                        // 更新进度条
                        appInfoList.get(0).setProgressSize((int) (uploadedBytes * 100 / totalBytes));
                        adapter.notifyDataSetChanged();
                    });
                }
            }
        });
        // 使用PUT请求直接上传文件
        request = new Request.Builder()
                .url(uploadUrl)
                .put(body)
                .build();

        // enqueue runs the request on OkHttp's own threads, so both callbacks run off the main
        // thread.
        try {
            // 发送异步请求
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure shows a toast and closes this activity, leaving the rest
                    // of the queue.
                    Log.d("gouzi===>", "上传失败");
                    ToastUtils.showShort(getString(R.string.Upload_failed, "上傳失敗，請稍後再試"));
                    finish();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status takes the else branch below, with the same toast and
                    // finish.
                    if (response.isSuccessful()) {
                        Log.d("gouzi===>", "上传成功");
                        // 处理成功响应
                        String responseData = response.body().string();
                        System.out.println("上传成功: " + responseData);
                        // After a successful icon PUT, the same item is signed again with isIcon
                        // false, this time for the package file.
                        if (isIcon) {
                            // 获取该应用其他信息
                            getAwsWebSign(fileOrigin, info, false);
                        } else {
                            {
                                Log.e("kkk", "file => " + file.getAbsolutePath());
                                String[] split = info.getPackagePath().split("\\.");
                                // The uploaded file is hashed again here, and that MD5 names the
                                // staged copy and the record.
                                String fileMd5 = getFileMD5(file);
                                // Documents and images are staged and tarred before the record is
                                // sent; APKs go straight to uploadIcon.
                                if (mType == 1 || mType == 2) {
                                    Log.e("kkk", "=> " + "/data/media/0/DCIM/");
                                    Log.e("kkk", "=> " + "/data/media/0/DCIM/".split("/")[1]);
                                    // Staging happens under the app's external files directory, in
                                    // folders created and emptied within this callback.
                                    String path = PathUtils.getExternalAppFilesPath();
                                    if (mType == 1) {
                                        // Mirrors the file under a fixed device-like path: for MD5
                                        // m and a .pdf source this is
                                        // path/hwFilePath//data/media/0/Download/m.pdf.
                                        String filePath = path + "/hwFilePath/" + "/data/media/0/Download/" + fileMd5 + "." + split[split.length - 1];
                                        FileUtils.createOrExistsDir(filePath);
                                        // 将源文件中内容复制到新文件中
                                        FileUtils.copy(file.getAbsolutePath(), filePath);
                                        String tarDirectoryPath = path + "/hwFilePath2/";
                                        FileUtils.createOrExistsDir(tarDirectoryPath);
                                        String tarFilePath = tarDirectoryPath + fileMd5 + ".tar";
                                        // "/data/media/0/Download/".split("/") yields ["", "data",
                                        // "media", "0", "Download"], so index 1 is "data" and the
                                        // tar is built from path/hwFilePath/data/, with entries
                                        // starting at "data". compressDirectoryToTar throws if
                                        // that directory is missing, and the exception leaves this
                                        // callback.
                                        compressDirectoryToTar(path + "/hwFilePath/" + "/data/media/0/Download/".split("/")[1] + "/", tarFilePath);
                                        PutObjectRequest tarRequest = new PutObjectRequest("xcyobs", "files/" + fileMd5 + ".tar", new File(tarFilePath));
                                        // Both staging folders are emptied after the tar step, so
                                        // the next item starts from clean folders.
                                        FileUtils.deleteAllInDir(path + "/hwFilePath/");
                                        FileUtils.deleteAllInDir(path + "/hwFilePath2");

                                        // Builds an object-storage request for the original file
                                        // under fileUrl, whose listener writes the percentage into
                                        // info and refreshes the list on the main thread.
                                        PutObjectRequest fileRequest = new PutObjectRequest("xcyobs", fileUrl, new File(file.getAbsolutePath()));
                                        fileRequest.setProgressListener(new ProgressListener() {
                                            @Override
                                            public void progressChanged(ProgressStatus status) {

                                                info.setProgressSize(status.getTransferPercentage());
                                                runOnUiThread(() -> {
                                                    adapter.notifyDataSetChanged();
                                                });
                                            }
                                        });
                                        // 每上传1MB的数据反馈上传进度。
                                        fileRequest.setProgressInterval(1024 * 1024L);
                                        // iconName and fileMd5 are both the MD5, so the record's
                                        // fileName becomes the MD5 plus the extension of fileUrl.
                                        uploadIcon(info, fileUrl, fileMd5, fileMd5);

                                    } else {
                                        // Image variant of the staging above: the mirror path ends
                                        // in DCIM, and createOrExistsFile is used in place of
                                        // createOrExistsDir.
                                        String filePath = path + "/hwImgPath" + "/data/media/0/DCIM/" + fileMd5 + "." + split[split.length - 1];
                                        FileUtils.createOrExistsFile(filePath);
                                        // 将源文件中内容复制到新文件中
                                        FileUtils.copy(file.getAbsolutePath(), filePath);
                                        String tarDirectoryPath = path + "/hwImgPath2/";
                                        FileUtils.createOrExistsDir(tarDirectoryPath);
                                        String tarFilePath = tarDirectoryPath + fileMd5 + ".tar";
                                        // The same split gives "data", so the tar is taken from
                                        // path/hwImgPath/data/.
                                        compressDirectoryToTar(path + "/hwImgPath/" + "/data/media/0/DCIM/".split("/")[1] + "/", tarFilePath);
                                        PutObjectRequest tarRequest = new PutObjectRequest("xcyobs", "files/" + fileMd5 + ".tar", new File(tarFilePath));
                                        FileUtils.deleteAllInDir(path + "/hwImgPath2/");
                                        FileUtils.deleteAllInDir(path + "/hwImgPath");

                                        PutObjectRequest fileRequest = new PutObjectRequest("xcyobs", fileUrl, new File(file.getAbsolutePath()));
                                        fileRequest.setProgressListener(new ProgressListener() {
                                            @Override
                                            public void progressChanged(ProgressStatus status) {
                                                info.setProgressSize(status.getTransferPercentage());
                                                runOnUiThread(() -> {
                                                    adapter.notifyDataSetChanged();
                                                });
                                            }
                                        });
                                        fileRequest.setProgressInterval(1024 * 1024L);
                                        uploadIcon(info, fileUrl, fileMd5, fileMd5);
                                    }
                                } else {
                                    // APK packages skip staging and go straight to the record
                                    // step.
                                    uploadIcon(info, fileUrl, fileMd5, fileMd5);
                                }
                            }

                        }
                    } else {
                        // 处理失败响应
                        System.out.println("上传失败: " + response.message());
                        // Runs on an OkHttp thread, like onFailure; the activity is closed and the
                        // queue is left unfinished.
                        ToastUtils.showShort(getString(R.string.Upload_failed, "上傳失敗，請稍後再試"));
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the text after the last dot as the extension: "a.b.jpg" with MD5 m gives
     * "files/m.jpg", while a name without any dot is used whole after "files/m.".
     */
    private String getKey(String filename, String fileMd5) {
        String[] split = filename.split("\\.");
        return "files/" + fileMd5 + "." + split[split.length - 1];
    }

    /**
     * Builds the record fields for the item just uploaded and sends them through the ten-argument
     * requestUploadSuccess, which also advances the queue. For APKs it first renders the app icon,
     * falling back to the default icon.
     */
    private void uploadIcon(AppInfo info, String fileUrl, String iconName, String fileMd5) {
        File file;
        
        // The icon lookup is wrapped because it can fail for a package that cannot be resolved; a
        // null drawable and a throw both use the default icon.
        if (mType == 0) { // APK类型
            try {
                Drawable applicationIcon = AppUtils.getAppIcon(info.getPackageName());
                if (applicationIcon != null) {
                    file = drawableToFile(applicationIcon);
                } else {
                    // 如果无法获取应用图标，使用默认图标
                    file = createDefaultApkIcon();
                }
            } catch (Exception e) {
                Log.e("CloudStorageActivity", "Failed to get app icon for package: " + info.getPackageName(), e);
                // 如果获取应用图标失败，使用默认图标
                file = createDefaultApkIcon();
            }
        } else if (mType == 2) { // 图片类型
            file = new File(info.getPackagePath());
        } else { // 文件类型
            file = new File(info.getPackagePath());
        }
        
        // The record's file name is iconName plus the extension of fileUrl: ".../files/m.png" with
        // iconName m gives "m.png".
        String[] split = fileUrl.split("\\.");
        String filename = iconName + "." + split[split.length - 1];
        // Documents send an empty imgUrl and versionCode, while images reuse fileUrl as their
        // imgUrl.
        if (mType == 1) {
            File packageFile = new File(info.getPackagePath());
            // fileType is mType + 1, so documents send "2", images "3" and APKs "1".
            requestUploadSuccess(info.getName(), info.getPackageName(), info.getVersionName(), "", fileUrl, packageFile.length(), "" + (mType + 1), fileMd5, filename, "");
        } else if (mType == 2) {
            String packagePath = info.getPackagePath();
            File packageFile = new File(packagePath);
            requestUploadSuccess(info.getName(), info.getPackageName(), info.getVersionName(), fileUrl, fileUrl, packageFile.length(), "" + (mType + 1), fileMd5, filename, "");
        } else {
            String packagePath = info.getPackagePath();
            File packageFile = new File(packagePath);
            // APKs send the iconUrl saved during icon signing and the package's own versionCode.
            requestUploadSuccess(info.getName(), info.getPackageName(), info.getVersionName(), iconUrl, fileUrl, packageFile.length(), "" + (mType + 1), fileMd5, filename, info.getVersionCode());

        }

    }

    /**
     * Archives a whole directory tree into a TAR file at outputFilePath. The source must be an
     * existing directory, or IllegalArgumentException is thrown before any file is created.
     * try-with-resources closes the tar stream first, which finishes the archive, and then the
     * file stream.
     */
    private void compressDirectoryToTar(String sourceDirPath, String outputFilePath) throws IOException {
        // 创建一个文件对象，表示要压缩的目录
        File directory = new File(sourceDirPath);
        if (!directory.exists() || !directory.isDirectory()) {
            throw new IllegalArgumentException("Source directory does not exist or is not a directory: " + sourceDirPath);
        }
        // 创建一个输出文件对象
        try (FileOutputStream fos = new FileOutputStream(outputFilePath);
             TarArchiveOutputStream taos = new TarArchiveOutputStream(fos)) {
            // 递归添加文件到 TAR 包中
            addFilesToTar(taos, directory, "");
        }
    }

    /**
     * Posts the metadata of an item uploaded in this screen, then advances the appInfoList queue
     * on the main thread. postSync blocks, so this must be called off the main thread; here it
     * runs on OkHttp's callback thread.
     */
    private void requestUploadSuccess(String appName, String appStore, String versionName, String imgUrl, String fileUrl, long storage, String fileType, String fileMd5, String fileName, String versionCode) {

        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/userFile");
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        requestParams.addBodyParameter("appName", appName);
        requestParams.addBodyParameter("appStore", appStore);
        requestParams.addBodyParameter("versionName", versionName);
        requestParams.addBodyParameter("imgUrl", imgUrl);
        requestParams.addBodyParameter("fileUrl", fileUrl);
        // storage arrives in bytes and is sent in KB by integer division: 5242880 bytes give 5120,
        // and anything under 1024 bytes gives 0.
        requestParams.addBodyParameter("storage", (int) (storage / 1024));
        requestParams.addBodyParameter("fileType", fileType);
        requestParams.addBodyParameter("fileMd5", fileMd5);
        requestParams.addBodyParameter("fileName", fileName);
        requestParams.addBodyParameter("versionCode", versionCode);
        // hwFileUrl repeats fileUrl here, while the other overload takes it as a separate value.
        requestParams.addBodyParameter("hwFileUrl", fileUrl);

        // 打印参数以便调试
        Log.e("kkkqq", "requestUploadSuccess params:");
        Log.e("kkkqq", "URL: " + requestParams.getUri());
        for (KeyValue kv : requestParams.getBodyParams()) {
            Log.e("kkkqq", "Body Parameter: " + kv.key + " = " + kv.value);
        }

        // Sends the body parameters as JSON, not as a form.
        requestParams.setAsJsonContent(true);
        try {
            // Any throw here, from the network or from parsing, is only printed, and the queue
            // does not advance.
            String result = x.http().postSync(requestParams, String.class);
            JSONObject jsonObject = new JSONObject(result);
            // The 401 path returns before the queue step, so remaining items are not uploaded.
            if (jsonObject.getInt("code") == 401) {
                MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);

                List<Activity> activityList = ActivityUtils.getActivityList();
                if (ActivityUtils.isActivityExistsInStack(io.flutter.plugins.baidu.BaiduCloudPhoneActivity.class)
                        || ActivityUtils.isActivityExistsInStack(io.flutter.plugins.huawei.HWCloudPhoneActivity.class)
                        || ActivityUtils.isActivityExistsInStack(io.flutter.plugins.zijie.ZjCloudPhoneActivity.class)
                            ) {

                } else {
                    for (int i = 0; i < activityList.size(); i++) {
                        Activity activity = activityList.get(i);
                        if (!(activity instanceof MainActivity)) {
                            activity.finish();
                        }

                    }
                }


                EventBus.getDefault().post(new LogoutMessage());

                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removing the head first means the size check right after sees only the items
                    // left: with two queued, the first success leaves one and signs it; the next
                    // leaves zero, posts MyMessage and "closeAddActivity", then finishes.
                    appInfoList.remove(0);
                    //上传结束
                    if (appInfoList.size() < 1) {
                        EventBus.getDefault().post(new MyMessage());
                        EventBus.getDefault().post("closeAddActivity"); // 通知关闭 AddActivity

                        // 自己关闭自己
                        finish();

                    } else {
                        // APKs restart with isIcon true so their icon is signed and uploaded
                        // before the package.
                        AppInfo appInfo = appInfoList.get(0);
                        // 获取web端的签名，用来上传
                        getAwsWebSign(new File(appInfo.getPackagePath()), appInfo, mType == 0);
                    }

                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a file the server already holds, found during checkFileIsUploaded. Unlike the
     * ten-argument overload, storage and hwFileUrl are sent as the server returned them,
     * versionCode is an int, and no queue is touched. It blocks the calling worker thread.
     */
    private void requestUploadSuccess(String appName, String appStore, String versionName, String imgUrl, String fileUrl, long storage, String fileType, String fileMd5, String fileName, int versionCode, String hwFileUrl) {

        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/userFile");
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        requestParams.addBodyParameter("appName", appName);
        requestParams.addBodyParameter("appStore", appStore);
        requestParams.addBodyParameter("versionName", versionName);
        requestParams.addBodyParameter("imgUrl", imgUrl);
        requestParams.addBodyParameter("fileUrl", fileUrl);
        // No division here: the server's own storage value is sent back unchanged.
        requestParams.addBodyParameter("storage", storage);
        requestParams.addBodyParameter("fileType", fileType);
        requestParams.addBodyParameter("fileMd5", fileMd5);
        requestParams.addBodyParameter("fileName", fileName);
        requestParams.addBodyParameter("versionCode", versionCode);
        requestParams.addBodyParameter("hwFileUrl", hwFileUrl);

        requestParams.setAsJsonContent(true);

        // 打印参数列表
        Log.e("kkkqq", "requestUploadSuccess params:");
        Log.e("kkkqq", "URL: " + requestParams.getUri());
        for (KeyValue kv : requestParams.getBodyParams()) {
            Log.e("kkkqq", "Body Parameter: " + kv.key + " = " + kv.value);
        }

        try {
            // Any failure is logged and skipped, so the file is missing from both the dialog's
            // result and the transfer list, although its name is already in uploadedNames.
            String result = x.http().postSync(requestParams, String.class);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("code") == 401) {
                // Called from the file check's worker thread; the channel is called on the UI thread.
                runOnUiThread(() -> MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result));

                List<Activity> activityList = ActivityUtils.getActivityList();
                if (ActivityUtils.isActivityExistsInStack(io.flutter.plugins.baidu.BaiduCloudPhoneActivity.class)
                        || ActivityUtils.isActivityExistsInStack(io.flutter.plugins.huawei.HWCloudPhoneActivity.class)
                        ||ActivityUtils.isActivityExistsInStack(io.flutter.plugins.zijie.ZjCloudPhoneActivity.class)) {

                } else {
                    for (int i = 0; i < activityList.size(); i++) {
                        Activity activity = activityList.get(i);
                        if (!(activity instanceof MainActivity)) {
                            activity.finish();
                        }

                    }
                }


                EventBus.getDefault().post(new LogoutMessage());

                return;
            }
            // Any reply other than 401, even an error code, posts MyMessage, which refreshes the
            // current page and storage on the main thread.
            EventBus.getDefault().post(new MyMessage());
        } catch (Throwable e) {
            Log.e("kkk", "上传信息上报结果异常:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes one entry named parent plus the file's name, then recurses into directories with
     * entryName + "/" as the new parent. Called with parent "", a tree data/media/x.pdf gives
     * entries "data", "data/media" and "data/media/x.pdf".
     */
    private static void addFilesToTar(TarArchiveOutputStream taos, File file, String parent) throws IOException {
        // 创建 TarArchiveEntry
        String entryName = parent + file.getName();
        // This constructor takes size and type from the file on disk, so a file's header size must
        // match the bytes copied after it.
        TarArchiveEntry tarEntry = new TarArchiveEntry(file, entryName);
        taos.putArchiveEntry(tarEntry);

        // Anything that is neither a file nor a directory gets a header but is never closed.
        if (file.isFile()) {
            // 如果是文件，则将文件内容写入 TAR 包
            try (FileInputStream fis = new FileInputStream(file)) {
                org.apache.commons.compress.utils.IOUtils.copy(fis, taos); // 使用 IOUtils 来复制内容
            }
            taos.closeArchiveEntry();
        } else if (file.isDirectory()) {
            // 如果是目录，则递归处理
            taos.closeArchiveEntry(); // 首先关闭当前目录的条目
            // listFiles returns null for an unreadable directory, which then adds an empty
            // directory entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addFilesToTar(taos, child, entryName + "/"); // 递归添加子文件
                }
            }
        }
    }

    /**
     * Wires the header buttons, builds four SpaceFragment pages with matching tab titles, and
     * binds a MagicIndicator tab strip to the ViewPager so taps and swipes stay in sync.
     */
    private void initView() {
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The transfer entry has an empty click handler.
        findViewById(R.id.llTransfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.llAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is matched by its localized text, not by position, so these strings
                // must match those in the if tests below.
                String[] selectList = new String[]{getString(R.string.App,"App"), getString(R.string.File,"檔案"), getString(R.string.Image,"图片")};
                new XPopup.Builder(CloudStorageActivity.this).asBottomList(null, selectList, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        if (getString(R.string.App,"App").equals(text)) {
                            openApkPicker();
                        } else if (getString(R.string.File,"檔案").equals(text)) {
                            openFilePicker();
                        } else if (getString(R.string.Image,"图片").equals(text)) {
                            openImagePicker();
                        }
                    }
                }).show();
            }
        });
        // Delegates to the visible page's showRemove, using mPage to find it.
        findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpaceFragment) fragments.get(mPage)).showRemove();
            }
        });
        mTvSpace = findViewById(R.id.tvSpace);
        mPbSpace = findViewById(R.id.pbSpace);
        // Four titles for four pages; index i names the page at fragments index i.
        mTitleDataList.add(getString(R.string.All, "上傳"));
        mTitleDataList.add(getString(R.string.App, "APP"));
        mTitleDataList.add(getString(R.string.File, "檔案"));
        mTitleDataList.add(getString(R.string.Image, "图片"));

        mViewPager = findViewById(R.id.viewPager);
        // Keeps one page on each side alive, so at most three pages are attached at once.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the visible page for the delete button and MyMessage refreshes, and
                // reloads the page that was just selected.
                mPage = position;
                ((SpaceFragment) fragments.get(position)).refreshState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置数据
        fragments = new ArrayList<>();
        // Page kinds 0 to 3 line up with the tab titles; each page gets the token and the codes
        // from the Intent.
        fragments.add(new SpaceFragment(0, token,codes));
        fragments.add(new SpaceFragment(1, token,codes));
        fragments.add(new SpaceFragment(2, token,codes));
        fragments.add(new SpaceFragment(3, token,codes));
        // After a restore the pager shows the fragments the system recreated, so act on those.
        for (int i = 0; i < fragments.size(); i++) {
            // This tag format is how FragmentPagerAdapter names the fragments it adds, keyed by
            // the pager's view id and the page position.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            if (restored != null) {
                fragments.set(i, restored);
            }
        }
        // The adapter gets the same list that mPage indexes, so the pages shown and the ones
        // refreshed are the same objects.
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);

        MagicIndicator magicIndicator = findViewById(R.id.magicIndicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Selected titles turn bold, 14sp and teal; deselected ones go back to normal,
                // 12sp and dark grey.
                SimplePagerTitleView titleView = new SimplePagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        setTextSize(14);
                        setTextColor(Color.parseColor("#01BEBE"));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        setTextSize(12);
                        setTextColor(Color.parseColor("#333333"));
                    }
                };
                titleView.setText(mTitleDataList.get(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager, and onPageSelected then updates mPage.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The indicator line has a fixed 25dp width, converted to pixels for this screen's
                // density.
                indicator.setRoundRadius(ConvertUtils.dp2px(2));
                indicator.setColors(Color.parseColor("#01BEBE"));
                indicator.setLineHeight(ConvertUtils.dp2px(3));
                indicator.setLineWidth(ConvertUtils.dp2px(25));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Runs on the main thread after any record succeeds, including those posted from worker or
     * OkHttp threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyMessage event) {
        //刷新页面
        ((SpaceFragment) fragments.get(mPage)).refreshState();
        //刷新存储
        getStorageSpace();

    }

    /**
     * Lets other screens open a picker here: type 0 shows the same three-item list as the add
     * button, and 1, 2 and 3 open the APK, document and image pickers. Any other type is only
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenAddActivityEvent(OpenAddActivityEvent event) {
        int action = event.getType();
        Log.e("CloudStorageActivity", "Received OpenAddActivityEvent with type: " + action);

        if (action == 0) {
            String[] selectList = new String[]{getString(R.string.App, "App"), getString(R.string.File, "檔案"), getString(R.string.Image, "图片")};
            new XPopup.Builder(CloudStorageActivity.this).asBottomList(null, selectList, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    if (getString(R.string.App, "App").equals(text)) {
                        openApkPicker();
                    } else if (getString(R.string.File, "檔案").equals(text)) {
                        openFilePicker();
                    } else if (getString(R.string.Image, "图片").equals(text)) {
                        openImagePicker();
                    }
                }
            }).show();
        } else if (action == 1) {
            openApkPicker();
        } else if (action == 2) {
            openFilePicker();
        } else if (action == 3) {
            openImagePicker();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register in onCreate, so no further events reach this
        // activity after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so figures refresh after the transfer screen closes.
        getStorageSpace();
    }

    /**
     * 如果文件名包含 .apk，保留到 .apk 并丢弃之后的内容
     * 否则返回原始文件名
     *
     * @param fileName 含“.apk”且可能带有额外后缀的文件名
     * @return 标准化后的文件名（以“.apk”结尾）
     */
    public static String normalizeToApk(String fileName) {
        // 检查空值或空字符串
        if (TextUtils.isEmpty(fileName)) {
            // An empty or null name comes back unchanged.
            return fileName; // 原样返回
        }

        // 将文件名转换为小写以进行不区分大小写的搜索
        String lowerFileName = fileName.toLowerCase();
        // The search ignores case and finds the first ".apk" anywhere: "Game.APK (1)" matches at
        // index 4.
        int apkIndex = lowerFileName.indexOf(".apk");

        // 如果未找到“.apk”，原样返回
        if (apkIndex == -1) {
            return fileName; // 保持原始大小写
        }

        // 提取直到“.apk”的子字符串，并确保后缀小写
        // 这样可以保持主文件名的原始大小写，同时标准化后缀
        String fileNameWithoutExtension = fileName.substring(0, apkIndex);
        // Everything from the match on is replaced by a lowercase ".apk": "Game.APK (1)" gives
        // "Game.apk", and "notes.apkg" gives "notes.apk".
        return fileNameWithoutExtension + ".apk";
    }

    /**
     * 取显示名称的最后一段作为缓存目录中的文件名
     */
    private static String toCacheFileName(String displayName, String fallback) {
        // Reduces a provider display name to a single path segment for use inside getCacheDir(),
        // with the fallback used for empty names.
        if (TextUtils.isEmpty(displayName)) {
            return fallback;
        }
        // File.getName keeps the text after the last separator: "a/b/c.jpg" gives "c.jpg".
        String name = new File(displayName).getName();
        // ".", ".." or an empty last segment would name a directory, not a file, so the fallback
        // is used.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return fallback;
        }
        return name;
    }
}
