/*
 * Hosts a WebView that loads one fixed page and connects the page's file-upload inputs to Android
 * pickers and the camera. ReWebChromeClient calls openFileChooserCallBack or
 * openFileChooserCallBackAndroid5, which store the page's ValueCallback and show a chooser dialog.
 * The choice either asks for a runtime permission first or starts a picker or camera activity
 * directly. Results come back through onRequestPermissionsResult and onActivityResult, which give
 * a Uri to whichever stored callback is set and then clear it. Every failure, cancel or non-OK
 * result goes through restoreUploadMsg, which answers with null so the WebView can open a chooser
 * again later.
 */
package io.flutter.plugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.cccloudphone.android.R;
import com.lxj.xpopup.core.BasePopupView;

import io.flutter.plugins.util.DialogUtils;
import io.flutter.plugins.util.FileUtil;
import io.flutter.plugins.util.ImageUtil;
import io.flutter.plugins.util.PermissionUtil;

import java.io.File;

/**
 * Serves as the callback target for ReWebChromeClient, so file-chooser requests and page alerts
 * from the WebView arrive in this activity.
 */
public class WebViewActivity extends AppCompatActivity implements ReWebChromeClient.WebChromeClientCallBack {

    private WebView webView;

    /**
     * Single-Uri callback from the legacy chooser path; held until a result or cancel arrives,
     * then set to null so it is answered only once.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Uri-array callback from the newer chooser path; when both callbacks are set, result delivery
     * in onActivityResult checks this one first.
     */
    private ValueCallback<Uri[]> mUploadMsgForAndroid5;
    /**
     * Output location given to the camera before launch; it is kept here because the camera result
     * often carries no data, so onActivityResult reads the photo from this Uri.
     */
    private Uri captureImageUri;
    /**
     * Kept because ImageUtil.getPickImageUri receives the launching intent together with the
     * result data.
     */
    private Intent pickImageIntent;
    /**
     * Explanatory popup shown while a permission request is pending; onRequestPermissionsResult
     * dismisses it.
     */
    BasePopupView basePopupView;
    private boolean firstOverrideUrl = true;

    /**
     * Permission request codes, matched only in onRequestPermissionsResult; each one resumes the
     * matching album, camera or file flow once access is granted.
     */
    private static final int REQUEST_PERMISSIONS_ALBUM = 0x101;
    private static final int REQUEST_PERMISSIONS_CAMERA = 0x102;
    private static final int REQUEST_PERMISSIONS_FILE = 0x103;

    /**
     * Activity request codes, matched only in onActivityResult to decide how the returned data
     * becomes a Uri.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_PICK_FILE = 3;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        // Every load bypasses the HTTP cache and goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // The page's JavaScript reaches the JSAndroid instance through a global object named
        // Android.
        webView.addJavascriptInterface(new JSAndroid(this), "Android");

        webView.setWebViewClient(new WebViewClient(){
            // Returning true means the activity handled the URL and the WebView does not load it;
            // returning false lets the WebView load it itself. For this scheme the URL goes to an
            // external app through ACTION_VIEW, and if starting it throws, the WebView gets the
            // URL back.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mqqwpa://")) {
                    try {
                        // 创建启动 QQ 应用的 Intent
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // This is a substring match anywhere in the URL, so any navigation whose URL
                // contains the text opens in an outside viewer instead of this WebView.
                if (url.contains("facebook")) {
                    //如果是重定向到Facebook应用链接的情况，就用系统应用打开
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Makes the view visible as soon as any page begins loading.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                TextUtils.isEmpty(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
                AlertDialog.Builder builder =  new AlertDialog.Builder(webView.getContext());
                builder.setMessage("SSL error, continue or not？");
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.proceed();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.cancel();
                    }
                });
                AlertDialog dialog =  builder.create();
                dialog.show();
            }
        });

        // Passing this activity lets the chrome client send chooser requests and alerts back
        // through the callback interface.
        webView.setWebChromeClient(new ReWebChromeClient(this));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test reports what lies under the long press. Phone, email and link hits
                // run selectAndCopyText and consume the event. Image links are consumed with no
                // action. Any other type returns false, so the WebView's default long-press
                // behaviour still runs.
                WebView.HitTestResult result = webView.getHitTestResult();
                int type = result.getType();
                result.getExtra();

                switch (type) {
                    case WebView.HitTestResult.PHONE_TYPE:
                        selectAndCopyText();
                        return true;
                    case WebView.HitTestResult.EMAIL_TYPE:
                        selectAndCopyText();
                        return true;
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        selectAndCopyText();
                        return true;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        return true;
                    default:
                        return false;
                }
            }
        });

        webView.loadUrl("https://www.facebook.com/profile.php?id=000000000000000");
    }

    public void selectAndCopyText() {

    }

    /**
     * Index 0 opens the album and any other index opens the camera. Picking an item dismisses the
     * dialog without a cancel, so the callback stays pending until the chosen flow answers it.
     * Back or an outside tap cancels, and the cancel listener then answers null.
     */
    public void showImageDialog(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("請選擇操作");
        builder.setItems(new String[]{"相簿", "拍照"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    requestPickImage();
                } else {
                    requestTakePhoto();
                }
            }
        }).show();
    }

    /**
     * Same as showImageDialog with a third item: index 0 opens the album, 1 the camera, and 2 the
     * generic file picker.
     */
    public void showFileDialog(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("請選擇操作");
        builder.setItems(new String[]{"相簿", "拍照", "檔案"}, (dialog, which) -> {
            if(which == 0) {
                requestPickImage();
            } else if(which == 1){
                requestTakePhoto();
            } else {
                requestPickFile();
            }
        }).show();
    }

    /**
     * The permission is checked only on API 33 and above; below that the picker starts directly.
     * When access is missing, the popup and the request run, and the flow continues in the album
     * case of onRequestPermissionsResult. If building or starting the intent throws, the callback
     * is answered with null.
     */
    private void requestPickImage(){
        //Android 13 READ_EXTERNAL_STORAGE deprecated
        String imagePermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (Build.VERSION.SDK_INT >= 33) {
            if (!PermissionUtil.isPermissionValid(this, imagePermission)) {
                basePopupView = DialogUtils.showPermissionPopDialog(this, 1);
                PermissionUtil.requestPermissions(WebViewActivity.this, REQUEST_PERMISSIONS_ALBUM, imagePermission);
            } else {
                try {
                    pickImageIntent = ImageUtil.choosePicture();
                    startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WebViewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    this.restoreUploadMsg();
                }
            }
        } else {
            try {
                pickImageIntent = ImageUtil.choosePicture();
                startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(WebViewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                this.restoreUploadMsg();
            }
        }
    }

    /**
     * Needs both media-read and camera access. Without them the request goes out, and the camera
     * case of onRequestPermissionsResult repeats the file setup below.
     */
    private void requestTakePhoto(){
        //Android 13 READ_EXTERNAL_STORAGE deprecated
        String imagePermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (!PermissionUtil.isPermissionValid(WebViewActivity.this, imagePermission, android.Manifest.permission.CAMERA)) {
            basePopupView = DialogUtils.showPermissionPopDialog(WebViewActivity.this, 7);
            PermissionUtil.requestPermissions(WebViewActivity.this, REQUEST_PERMISSIONS_CAMERA, imagePermission,
                    android.Manifest.permission.CAMERA);
        } else {
            try {
                String imageCachePath = FileUtil.getImageCachePath(WebViewActivity.this);
                File mediaStorageDir = new File(imageCachePath);
                // If the cache directory cannot be created, the upload is answered with null and
                // no camera is launched.
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(WebViewActivity.this, "拍照失敗，無法建立根目錄", Toast.LENGTH_SHORT).show();
                        WebViewActivity.this.restoreUploadMsg();
                        return;
                    }
                }
                // The file name is the current time in milliseconds plus .jpg, so each capture
                // gets a new file.
                File imageFile = new File(imageCachePath, System.currentTimeMillis() + ".jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    captureImageUri = FileProvider.getUriForFile(WebViewActivity.this,
                            "com.chuanchuanyun.android.fileprovider", imageFile);
                } else {
                    captureImageUri = Uri.fromFile(imageFile);
                }
                ImageUtil.takePicture(WebViewActivity.this, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(WebViewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                this.restoreUploadMsg();
            }
        }
    }

    private void requestPickFile(){
        //Android 13 READ_EXTERNAL_STORAGE deprecated
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (!PermissionUtil.isPermissionValid(this, permission)) {
            //申请读取内存卡的权限
            basePopupView = DialogUtils.showPermissionPopDialog(WebViewActivity.this, 1);
            PermissionUtil.requestPermissions(this, REQUEST_PERMISSIONS_FILE, permission);
        } else {
            try {
                Intent picFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                picFileIntent.setType("*/*");
                picFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(picFileIntent, REQUEST_CODE_PICK_FILE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(WebViewActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                this.restoreUploadMsg();
            }
        }
    }

    /**
     * The accept type is ignored, and the image dialog is always shown.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showImageDialog();
    }

    /**
     * Returning true tells the WebView that this activity will answer the callback. Single mode
     * shows the image dialog, and multiple mode shows the file dialog; either way one Uri is
     * delivered.
     */
    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadMsgForAndroid5 = uploadMsg;
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN) {
            showImageDialog();
        } else if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            showFileDialog();
        }
        return true;
    }

    @Override
    public void onJsAlert(String message) {
        // Page alerts become short toasts instead of modal dialogs.
        Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Attached to both chooser dialogs so that dismissing one without a choice releases the page's
     * pending callback.
     */
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {


        @Override
        public void onCancel(DialogInterface dialog) {
            WebViewActivity.this.restoreUploadMsg();
        }
    }

    /**
     * Answers whichever callbacks are pending with null and clears them. A second call does
     * nothing because the fields are already null.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }

        if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantedResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults);
        // The explanatory popup is closed before the results are examined.
        basePopupView.dismiss();
        switch (requestCode) {
            case REQUEST_PERMISSIONS_ALBUM:
                // A single denied entry aborts the album flow with a toast and a null answer.
                for (int result : grantedResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "請去\"設定\"開啟本應用程式的媒體檔案讀取權限", Toast.LENGTH_SHORT).show();
                        this.restoreUploadMsg();
                        return;
                    }
                }
                // Continues only if a callback is still waiting; otherwise there would be nobody
                // to receive the picked image.
                if (mUploadMsgForAndroid5 != null || mUploadMsg != null) {
                    try {
                        pickImageIntent = ImageUtil.choosePicture();
                        startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        this.restoreUploadMsg();
                    }
                }
                break;
            case REQUEST_PERMISSIONS_CAMERA:
                // Both the media and camera permissions must be granted; one denial ends the flow.
                for (int result : grantedResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "請去\"設定\"開啟本應用程式的媒體檔案讀寫權限與相機權限", Toast.LENGTH_SHORT).show();
                        this.restoreUploadMsg();
                        return;
                    }
                }
                // Repeats the directory check, timestamped file and FileProvider or file Uri logic
                // from requestTakePhoto before launching the camera.
                if (mUploadMsgForAndroid5 != null || mUploadMsg != null) {
                    try {
                        String imageCachePath = FileUtil.getImageCachePath(this);
                        File mediaStorageDir = new File(imageCachePath);
                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {
                                Toast.makeText(this, "拍照失敗，無法建立根目錄", Toast.LENGTH_SHORT).show();
                                this.restoreUploadMsg();
                                return;
                            }
                        }
                        File imageFile = new File(imageCachePath, System.currentTimeMillis() + ".jpg");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            captureImageUri = FileProvider.getUriForFile(this,
                                    "com.chuanchuanyun.android.fileprovider", imageFile);
                        } else {
                            captureImageUri = Uri.fromFile(imageFile);
                        }
                        ImageUtil.takePicture(this, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        WebViewActivity.this.restoreUploadMsg();
                    }
                }
                break;
            case REQUEST_PERMISSIONS_FILE:
                // A denied read permission ends the file flow the same way as in the album case.
                for (int result : grantedResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "請去\"設定\"開啟本應用程式的媒體檔案讀取權限", Toast.LENGTH_SHORT).show();
                        this.restoreUploadMsg();
                        return;
                    }
                }

                // Starts the same openable any-type picker as requestPickFile if a callback is
                // still pending.
                if (mUploadMsgForAndroid5 != null || mUploadMsg != null) {
                    Intent picFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    picFileIntent.setType("*/*");
                    picFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(picFileIntent, REQUEST_CODE_PICK_FILE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as the user backing out of a picker, answers the callback with
        // null and returns before the super call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    // The Uri is taken from the result data together with the stored launch
                    // intent; a null Uri counts as a failure and answers the callback with null.
                    Uri pickImageUri = ImageUtil.getPickImageUri(data, pickImageIntent);
                    if(pickImageUri != null) {
                        if (mUploadMsgForAndroid5 != null) {
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{pickImageUri});
                            mUploadMsgForAndroid5 = null;
                        } else if (mUploadMsg != null) {
                            mUploadMsg.onReceiveValue(pickImageUri);
                            mUploadMsg = null;
                        }
                    } else {
                        Toast.makeText(this, "取得圖片失敗", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    // The array callback always receives captureImageUri. The legacy callback
                    // receives the Uri from the result data when data is present, otherwise
                    // captureImageUri.
                    if (mUploadMsgForAndroid5 != null) {
                        mUploadMsgForAndroid5.onReceiveValue(new Uri[]{captureImageUri});
                        mUploadMsgForAndroid5 = null;
                    } else if (mUploadMsg != null) {
                        Uri result = data == null ? captureImageUri : data.getData();
                        mUploadMsg.onReceiveValue(result);
                        mUploadMsg = null;
                    }
                    break;
                case REQUEST_CODE_PICK_FILE:
                    // A missing result intent or a null Uri from the file picker both show a
                    // failure toast and release the callback with null.
                    if (data == null){
                        Toast.makeText(this, "取得文件失敗", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                        break;
                    }
                    Uri uri =data.getData();
                    if(uri != null) {
                        if (mUploadMsgForAndroid5 != null) {
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                            mUploadMsgForAndroid5 = null;
                        } else if (mUploadMsg != null) {
                            mUploadMsg.onReceiveValue(uri);
                            mUploadMsg = null;
                        }
                    } else {
                        Toast.makeText(this, "取得文件失敗", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
            }
        } else {
            this.restoreUploadMsg();
            return;
        }
        // Reached only for OK results, after one of the pending callbacks has been answered.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history, and only when there is no earlier page does it
        // close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
