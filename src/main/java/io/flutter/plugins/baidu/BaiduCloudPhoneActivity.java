/*
 * Runs a streamed cloud phone session in a full-screen activity. onCreate reads the device and
 * session fields from the intent, builds the views and side menu, loads the user's device list
 * over HTTP, and posts INIT_PHONE to a private HandlerThread, where initPhone hands the SdkView
 * and stream settings to BgsSdk. After SDK init succeeds, startPhone runs with the connect token,
 * and a connection runs playSuccess on the UI thread. Picking another device fetches its
 * connection data, starts the activity for its supplier and finishes this one. Shared preferences
 * keep quality, virtual keys, clipboard mode, standby and clipboard history across sessions.
 */
package io.flutter.plugins.baidu;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.armvm.api.SdkView;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.mci.commonplaysdk.BgsSdk;

import io.flutter.plugins.ClipboardAdapter;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.util.ChannelUtil;
import io.flutter.plugins.util.ClickUtil;
import io.flutter.plugins.util.DialogUtils;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.view.ProFloatMenuView;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements View.OnClickListener so the bottom and right navigation buttons, and the float menu
 * after playSuccess, all share one onClick that turns taps into remote key codes.
 */
public class BaiduCloudPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "kkkbaidu";

    private static long TWICE_INTERVAL = 1000;
    private static long sLastClickTime;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed exits only when the
     * next press comes within 3000 ms of this value.
     */
    private long mBackClickTime;

    /**
     * Language code taken from the intent, or from the "languageCd" preference when the intent has
     * none; it may be a bare language, "language_country" or a three-part code, as parsed by
     * setAppLocale.
     */
    private String languageCd;

    /**
     * Request codes handed to ActivityCompat.requestPermissions by checkPermission and matched in
     * onRequestPermissionsResult to decide whether the SDK opens the camera or the microphone.
     */
    public static final int REQUEST_CAMERA_CODE = 5; // 请求打开相机权限
    public static final int REQUEST_MIC_CODE = 6;

    private SdkView mSdkView;
    private HardwareManager mHardwareManager;
    private LinearLayout mDrawerLayout;
    private LinearLayout mLeft;
    private LinearLayout mLLShadow;
    private ImageView mMenuBtn;
    private ImageView mHomeBtn;
    private ImageView mBackBtn;
    private ImageView mMenuBtnRight;
    private ImageView mHomeBtnRight;
    private ImageView mBackBtnRight;
    private View mViewHolderRight;
    private View mViewHolderBottom;
    private TextView mTvRes;
    private TextView mTvPing;
    private LinearLayout mNavBar;
    private LinearLayout mNavBarRight;
    private FrameLayout mVideoContainer;
    private String mUuid;
    private LinearLayout mLlSelectRes;
    private XPopup.Builder builder;
    /**
     * Created in initView, which runs before the handler thread starts, so initPhone on that
     * thread always finds it set; most other call sites still null-check it.
     */
    private BgsSdk bgsSdk;

    /**
     * 增强 删除所使用参数
     */
    private ClipboardAdapter clipboardAdapter;
    /**
     * Time of the last accepted tap in the device list; taps less than 1000 ms after it are
     * dropped.
     */
    private long lastClickTime = 0;
    TextView tvClipboardCount;

    private String initTime;
    private RecyclerView mRecyclerView;
    private RecyclerView mRvMenu;
    private TextView mTvDeviceName;
    private TextView mTvDeviceId;
    private ImageView mIvDeviceIcon;
    /**
     * mDeviceInfo holds the raw "data" JSON of the last connect poll; applyDevice finishes the
     * activity when it is empty.
     */
    private String mDeviceInfo, cmNo;
    /**
     * code is compared with a tapped device's cloud id so that choosing the phone already on
     * screen does nothing; grantControl and upId come from the intent and are replaced by
     * reconnectCloudPhone.
     */
    private String mIcon, mName, mId, code, grantControl, upId;
    /**
     * supplierCode picks the openApiHost in initPhone, and connectToken is what getServerToken
     * passes to startPhone once the SDK has initialised.
     */
    private String supplierCode, connectToken;
    /**
     * A value of 1 together with grantControl "WATCH" makes playSuccess offer to take control of
     * the phone.
     */
    private int isAuthorizedOperate = 0;
    private String mToken;
    private String mUphoneId;
    /**
     * Length of one wait in startCountdown, 20 000 ms; mCountDownCount counts how many waits have
     * expired and stops the polling after five.
     */
    private int mCountDown = 20 * 1000;
    private int mCountDownCount = 0;
    private CountDownTimer countDownTimer;
    private TextView mLoadingText;
    private FrameLayout mLoadingLL;
    private ProFloatMenuView mMenuView;
    private MyPlaySdkCallback myPlaySdkCallback;
    /**
     * Set by onPause and never cleared here, so every onResume after the first pause calls
     * bgsSdk.resume.
     */
    private boolean isPause = false;
    /**
     * True while the upload screen opened from the menu is showing; onPause then leaves the stream
     * running, and onActivityResult for request code 1 clears it.
     */
    private boolean isOpenUploadCloudStorageActivity = false;
    private boolean isStopGame = false;
    private boolean haveload = false;
    private HandlerNetwork handlerNetwork;
    /**
     * Background thread and its handler that run initPhone and stopPhone off the main thread;
     * stopPhone nulls both, after which onStopped sends nothing.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Message codes for mHandler; only INIT_PHONE and STOPED_PHONE are handled there, the rest
     * fall into the default branch.
     */
    private static final int INIT_PHONE = 1;
    private static final int STOPED_PHONE = 2;
    private static final int MSG_SHOW_NODATA = 3;
    private static final int MSG_SHOW_EMPTY_DATA = 4;
    private static final int MSG_UPDATE_GPS = 5;
    private ImageView ivClearSearch;
    private static final int MSG_PLAY_SUCCESS = 6;
    private EditText etSearchDevice;
    /**
     * Created during construction, so it is bound to the main looper and the debounced list filter
     * posted to it runs on the UI thread.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable;
    private TextView tvSearchAction;

    private String userId;

    /**
     * Values typed into the proxy dialog, updated on every text change and checked in order by its
     * confirm button.
     */
    private String mIp;
    private String mPort;
    private String mUser;
    private String mPwd;

    /**
     * Full side menu in a fixed order; changeClipboardState relies on index 3 being the clipboard
     * switch and index 4 the clipboard entry, and the standby case uses size minus 2, so new items
     * must keep these positions.
     */
    private List<MenuBean> mMenuBeans = new ArrayList<>();
    private MenuAdapter mMenuAdapter;
    /**
     * Stream presets used by setSelectGradeLevel: 432x768 at rate 1024, 576x1024 at rate 2048 and
     * 720x1280 at rate 4096; initPhone also starts the session with the 720x1280 size.
     */
    private final int RATE_ORDINARY = 1024;
    private final int WIDTH_ORDINARY = 432;
    private final int HEIGHT_ORDINARY = 768;
    private final int RATE_HD = 2048;
    private final int WIDTH_HD = 576;
    private final int HEIGHT_HD = 1024;
    private final int RATE_SD = 4096;
    private final int WIDTH_SD = 720;
    private final int HEIGHT_SD = 1280;
    /**
     * Maps the quality popup position to a grade level: position 0 (the SD label) gives level 3
     * and the 432x768 preset, position 1 gives level 2 and 576x1024, and position 2 gives level 1
     * and 720x1280.
     */
    private int[] quality = {3, 2, 1};
    /**
     * Clipboard history shown in the clipboard dialog, newest first and capped at 10 by
     * getClipboardContent; deletions and clear-all edit this list in place.
     */
    private List<String> mTexts = new ArrayList<>();

    /**
     * Builds a Locale from an underscore-separated code and applies it both process-wide and to
     * this activity's resources, e.g. "zh_TW" gives language zh and country TW.
     */
    private void setAppLocale(String languageCd) {
        String[] all = languageCd.split("_");
        String languagePart = all[0];
        // A bare code gets an empty country, except "id", which is paired with country "ID".
        String countryPart = languageCd.equals("id") ? "ID" : "";

        if (all.length > 1) {
            languagePart = all[0];
            countryPart = all.length > 1 ? all[1] : "";
        }
        // With three parts the third one becomes the country and the middle one is dropped, so
        // "a_b_c" gives language a and country c.
        if (all.length > 2) {
            languagePart = all[0];
            countryPart = all.length > 2 ? all[2] : "";
        }

        Locale locale = new Locale(languagePart, countryPart);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);

        // Updating the resource configuration before setContentView is what makes the inflated
        // layout and every later getString use the chosen language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent value wins; the saved preference is only the fallback, and with neither the
        // system locale is left alone.
        languageCd = getIntent().getStringExtra("languageCd");
        if (TextUtils.isEmpty(languageCd)) {
            languageCd = SPUtils.getInstance().getString("languageCd", "");
        }

        // Applied before super.onCreate so the locale is in place before anything reads resources.
        if (!TextUtils.isEmpty(languageCd)) setAppLocale(languageCd);

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android id with a fixed fallback; initPhone sends userId as the SDK "uuid", not this
        // value.
        mUuid = getUUID(getApplication());

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ClickUtil.isClickCloudPhone = true;
        initTime = getCurrentTime();
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hide title bar
        //full screen, keep screen on, show when locked, turn screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Hides the status and navigation bars with sticky immersive mode for the full-screen
        // stream.
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.activity_phone_running);
        // Registration is undone in onDestroy; it lets LogoutMessage and plain String events reach
        // the @Subscribe methods.
        EventBus.getDefault().register(this);

        mDeviceInfo = getIntent().getStringExtra("deviceInfo");
        mIcon = getIntent().getStringExtra("icon");
        mName = getIntent().getStringExtra("deviceName");
        mId = getIntent().getStringExtra("id");
        code = getIntent().getStringExtra("code");
        grantControl = getIntent().getStringExtra("grantControl");
        isAuthorizedOperate = getIntent().getIntExtra("isAuthorizedOperate", 0);
        mToken = getIntent().getStringExtra("token");
        mUphoneId = getIntent().getStringExtra("uphoneId");
        // Read as a long with default 0, so a missing extra becomes "0" rather than an empty
        // string.
        upId = String.valueOf(getIntent().getLongExtra("upId", 0L));
        cmNo = getIntent().getStringExtra("cmNo");
        connectToken = getIntent().getStringExtra("connectToken");
        userId = getIntent().getStringExtra("userId");
        supplierCode = getIntent().getStringExtra("supplierCode");

        // initView must run before the handler thread starts because it creates bgsSdk and the
        // SdkView that initPhone puts into its parameters.
        initView();
        mHardwareManager = new HardwareManager(this);

        // Asynchronous; the device drawer and its search box are filled and wired only when the
        // list request answers with code 200.
        getAllDevices();

        mHandlerThread = new HandlerThread("NetworkRequestThread");
        mHandlerThread.start();

        // This handler runs on the HandlerThread's looper, so initPhone and stopPhone never block
        // the UI thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT_PHONE:
                        initPhone();
                        break;
                    case STOPED_PHONE:
                        stopPhone();
                        break;
                    default:
                        break;
                }
            }
        };

        // Starts the session: INIT_PHONE leads to initPhone on the background thread.
        mHandler.sendEmptyMessage(INIT_PHONE);
    }

    /**
     * 获取 android_id 作为 UUID，获取不到时使用默认值
     *
     * @param application
     * @return
     */
    public String getUUID(Application application) {
        // Reads the Android id through Settings.System with the secure key name; an exception or
        // an empty result falls back to the fixed default id.
        String androidID = null;
        try {
            androidID = Settings.System.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(androidID)) {
            androidID = "mciDemoDefaultUuid";
        }
        return androidID;
    }

    /**
     * Called from onInitSuccess; does nothing when there is no SDK, and any exception thrown by
     * startPhone is printed and swallowed, so a bad token never crashes the activity.
     */
    private void getServerToken() {
        if (bgsSdk == null) return;
        try {
            bgsSdk.startPhone(connectToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread itself: it drops any queued messages first, then quits that
     * thread's looper, so no INIT_PHONE or STOPED_PHONE can run afterwards.
     */
    private void stopPhone() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    /**
     * Collects the start-up parameters for BgsSdk.initPhone: the SdkView to draw into, the
     * callback object bound to this activity, the user id, a 720x1280 stream at bitrate 8192 and
     * 30 fps, and the API host for the supplier.
     */
    private void initPhone() {
        myPlaySdkCallback = new MyPlaySdkCallback(this);
        Map<String, Object> params = new HashMap<>();
        params.put("sdkView", mSdkView);
        // The "uuid" key carries userId from the intent, not the Android id held in mUuid.
        params.put("uuid", userId);
        params.put("width", WIDTH_SD);
        params.put("height", HEIGHT_SD);
        params.put("bitrate", 8192);
        params.put("fps", 30);

        params.put("sdkCallback", myPlaySdkCallback);

        // One supplier code gets one of two hosts depending on whether Config.HOST equals a
        // specific API address; every other supplier gets a single shared host.
        if (supplierCode.equals("youchuang")) {
            if ("https://api.vendor.example/api/".equals(Config.HOST)) {
                params.put("openApiHost", "https://seaapaas-cloud.ucbj.net");
            } else {
                params.put("openApiHost", "https://apaas-cloud.ucbj.net");
            }
        } else {
            params.put("openApiHost", "https://oversea-platform.armvm.com");
        }

        params.put("useSdkCollectVideo", true);//是否使用sdk collect video view
        params.put("useSdkCollectAudio", true);//是否使用sdk collect audio

        // Runs on the background thread; the outcome comes back through onInitSuccess or
        // onInitFail.
        bgsSdk.initPhone(params);
    }

    /**
     * After the SDK reports a successful init, starts the phone with the connect token from the
     * intent.
     */
    public void onInitSuccess() {
        getServerToken();
    }

    /**
     * Moves to the UI thread before calling playSuccess, because playSuccess changes view
     * visibility and menu state.
     */
    public void onConnectSuccess() {
        Log.d(TAG, "onConnectSuccess: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playSuccess();
            }
        });
    }

    /**
     * Queues stopPhone on the background thread; once stopPhone has run mHandler is null and later
     * calls do nothing.
     */
    public void onStopped() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(STOPED_PHONE);
        }
    }

    /**
     * Acts on the request code alone: when the system dialog for code 5 or 6 closes, the SDK is
     * asked to open the camera or the microphone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                if (bgsSdk != null) {
                    bgsSdk.openCamera();
                }
                break;
            case REQUEST_MIC_CODE:
                if (bgsSdk != null) {
                    bgsSdk.openMic();
                }
                break;
        }
    }

    //BgsSdkCallback
    public void onRequestPermission(String permission) {

        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            checkPermission(this, PERMISSION_MIC, REQUEST_MIC_CODE);
        }

        if (Manifest.permission.CAMERA.equals(permission)) {
            checkPermission(this, PERMISSION_CAMERA, REQUEST_CAMERA_CODE);
        }
    }

    private static final String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA
    };

    private static final String[] PERMISSION_MIC = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Returns true at once when every permission is already held; otherwise it starts the system
     * request and returns false, and the outcome arrives later in onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int permissionCode) {
        if (isPermissionGranted(activity, permissions)) {
            return true;
        }

        ActivityCompat.requestPermissions(activity, permissions, permissionCode);
        return false;
    }

    /**
     * All-or-nothing check: the first missing permission returns false, and an empty array returns
     * true.
     */
    public static boolean isPermissionGranted(Activity activity, String[] permissions) {

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both the disconnect and init-failure callbacks end the session through createErrorDialog.
     */
    public void onDisconnected(int errCode, String errMsg) {
        createErrorDialog(BaiduCloudPhoneActivity.this, errCode, errMsg, (dialog, which) -> finish());
    }

    public void onInitFail(int errCode, String errMsg) {
        createErrorDialog(BaiduCloudPhoneActivity.this, errCode, errMsg, (dialog, which) -> finish());
    }

    /**
     * Posts to the UI thread, logs and toasts the error code and message, then finishes the
     * activity.
     */
    private void createErrorDialog(Context context, int errCode, String errMsg, DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("gouzi", "CallBack返回了" + errCode + " ; errMsg : " + errMsg);
                ToastUtils.showLong(getString(R.string.Disconnected, "連線已斷開") + errCode + " ; errMsg : " + errMsg);
                finish();
            }
        });
    }

    /**
     * 请求相机权限
     *
     * @param isNeedMic 是否需要请求麦克风权限
     */
    private void requestPermissionCamera(boolean isNeedMic, int sensorType, final int oldType) {
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            // Shows an explanation popup while the system request is pending; it is kept in a
            // field so the callbacks can dismiss it.
            basePopupView = DialogUtils.showPermissionPopDialog(this, 6);
            // 申请相机权限
            // 申请 相机权限等需要运行时申请的权限 需要什么权限传什么权限即可
            PermissionUtils.permission(PermissionConstants.getPermissions("CAMERA")).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissionsGranted) {
                    if (basePopupView != null) {
                        basePopupView.dismiss();
                    }
                    if (sensorType >= 0) {
                        mHardwareManager.registerHardwareState(sensorType, oldType);
                    }
                    if (isNeedMic) {
                        requestPermissionMic(-1, -1);
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                    ToastUtils.showLong(getString(R.string.camera_permission, "請開啟攝影機權限"));
                    Log.e("kkk", "--->" + permissionsDeniedForever.size());
                    // When the permission is denied for good, only the microphone request still
                    // runs; a plain denial also dismisses the popup before chaining.
                    if (!permissionsDeniedForever.isEmpty()) {
                        if (isNeedMic) {
                            requestPermissionMic(-1, -1);
                        }
                        return;
                    }
                    if (basePopupView != null) {
                        basePopupView.dismiss();
                    }
                    if (isNeedMic) {
                        requestPermissionMic(-1, -1);
                    }
                }
            }).request();
        } else {
            if (sensorType >= 0) {
                mHardwareManager.registerHardwareState(sensorType, oldType);
            }
            if (isNeedMic) {
                requestPermissionMic(-1, -1);
            }
        }
    }

    /**
     * 请求麦克风权限
     */
    private void requestPermissionMic(int sensorType, final int oldType) {
        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            BasePopupView permissionPopup = DialogUtils.showPermissionPopDialog(this, 5);
            // 申请麦克风权限
            PermissionUtils.permission(PermissionConstants.getPermissions("MICROPHONE")).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissionsGranted) {
                    if (permissionPopup != null)
                        permissionPopup.dismiss();
                    if (sensorType >= 0) {
                        mHardwareManager.registerHardwareState(sensorType, oldType);
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                    ToastUtils.showLong(getString(R.string.microphone_permission, "請開啟麥克風權限"));
                    if (!permissionsDeniedForever.isEmpty()) {
                        return;
                    }
                    if (permissionPopup != null) {
                        permissionPopup.dismiss();
                    }
                }
            }).request();
        } else {
            if (sensorType >= 0) {
                mHardwareManager.registerHardwareState(sensorType, oldType);
            }
        }
    }

    /**
     * 接收消息 清除所有Activity
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage message) {
        List<Activity> activityList = ActivityUtils.getActivityList();
        // The loop stops one short of the end, so the last activity in the list is never finished
        // here.
        for (int i = 0; i < activityList.size() - 1; i++) {
            Activity activity = activityList.get(i);
            if (activity instanceof MainActivity) {
                continue;
            }
            if (activity instanceof BaiduCloudPhoneActivity) {
                continue;
            }
            ActivityUtils.finishActivity(activity);
        }
        finish();
    }

    /**
     * Gathers page-timing fields: init_time from onCreate and init_end_time at play success.
     */
    private void uploadUmeng(String init_end_time) {
        Map<String, Object> map = new HashMap<>();
        map.put("event_id", "page");
        map.put("event_time", getCurrentTime());
        map.put("page_name", "device");
        map.put("type", "page");
        map.put("init_time", initTime);
        map.put("init_end_time", init_end_time);
    }

    /**
     * Formats the current time as year-month-day hour:minute:second; a new formatter per call
     * means no formatter state is shared between threads.
     */
    private String getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式
        return df.format(new Date(System.currentTimeMillis()));// 获取当前系统时间
    }

    /**
     * Camera permission popup kept between requestPermissionCamera and its callbacks so that
     * granting can dismiss it.
     */
    BasePopupView basePopupView;

    /**
     * 获取所有的云设备
     */
    private void getAllDevices() {
        // Loads the user's devices, puts the current one first, shows them in the drawer list and
        // wires the search box; every non-200 response or parse error leaves both the list and the
        // search controls unset.
        RequestParams allDevicesListUrl = new RequestParams(Config.HOST + "userProduct/list");
        allDevicesListUrl.addHeader("Authorization", mToken);
        allDevicesListUrl.addHeader("language",
                IntlUtil.getLanguageCode());
        allDevicesListUrl.addParameter("nameSort", 2);
        x.http().get(allDevicesListUrl, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") != 200) return;
                    List<Device> deviceList = GsonUtils.fromJson(jsonObject.getString("data"), new TypeToken<List<Device>>() {
                    }.getType());
                    // Moves the device whose code matches mId to position 0; the break right after
                    // the move stops the for-each from going on over the changed list.
                    for (Device device : deviceList) {
                        if (!device.getCode().equals(mId)) continue;
                        deviceList.remove(device);
                        deviceList.add(0, device);
                        break;
                    }
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(BaiduCloudPhoneActivity.this));
                    DeviceAdapter adapter = new DeviceAdapter(deviceList, mId);
                    View emptyView = LayoutInflater.from(BaiduCloudPhoneActivity.this).inflate(R.layout.layout_empty_search_result, null);
                    // Shown by the adapter whenever the list, or a search filter result, is empty.
                    adapter.setEmptyView(emptyView);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(BaiduCloudPhoneActivity.this));
                    mRecyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener((clickedAdapter, itemView, position) -> {
                        long currentTimeMillis = System.currentTimeMillis();
                        // One-second debounce: taps at 0 ms and 600 ms accept only the first,
                        // while a tap at 1200 ms is accepted; ClickUtil.validClick then applies
                        // its own shared check.
                        if (currentTimeMillis - lastClickTime < 1000) {
                            // 在 1 秒内点击过一次，不响应点击事件
                            return;
                        }
                        lastClickTime = currentTimeMillis;
                        if (!ClickUtil.validClick()) {
                            return;
                        }

                        Device device = (Device) clickedAdapter.getItem(position);

                        // For this supplier the connect-token sharing flag is fetched from the
                        // config endpoint first, and its value is passed on to getDeviceInfo.
                        if (device.getSupplierCode().equals("baiduyun")) {
                            getConfig(new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String configResult) {
                                    try {
                                        JSONObject jsonObjectConfig = new JSONObject(configResult);
                                        // 401 means the session has expired: the Flutter side is
                                        // told to log out and this activity closes.
                                        if (jsonObjectConfig.getInt("code") == 401) {
                                            MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", configResult);
                                            finish();
                                        } else if (jsonObjectConfig.getInt("code") == 200) {
                                            String connect_token_shared_v2 = jsonObjectConfig.getJSONObject("data").getString("connect_token_shared_v2");
                                            if (device.getAuthType() == 1 && connect_token_shared_v2.equals("0") && device.getSupplierCode().equals("huaweiyun")) {
                                                ToastUtils.showLong(getString(R.string.already_authorized, "目前設備已授權"));
                                            } else {
                                                getDeviceInfo(device, connect_token_shared_v2);
                                            }
                                        } else {
                                            ToastUtils.showLong(jsonObjectConfig.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable, boolean b) {
                                    ToastUtils.showShort(throwable.getLocalizedMessage());
                                }

                                @Override
                                public void onCancelled(CancelledException e) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        } else {
                            // Devices with authType 1 from the supplier that opens
                            // HWCloudPhoneActivity are not connected; a centered toast is shown
                            // instead.
                            if (device.getAuthType() == 1 && device.getSupplierCode().equals("huaweiyun")) {
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong(getString(R.string.already_authorized, "目前設備已授權"));
                            } else {
                                getDeviceInfo(device, "");
                            }
                        }
                    });

                    // The search views are wired only here, after a successful list load, because
                    // the filter needs the adapter just created.
                    etSearchDevice = findViewById(R.id.et_search_device);
                    ivClearSearch = findViewById(R.id.iv_clear_search);
                    tvSearchAction = findViewById(R.id.tv_search_action);

                    tvSearchAction.setOnClickListener(v -> {
                        String keyword = etSearchDevice.getText().toString();
                        adapter.filter(keyword);
                        hideSoftKeyboard();
                    });

                    ivClearSearch.setOnClickListener(v -> {
                        etSearchDevice.setText("");
                        adapter.filter("");
                        hideSoftKeyboard();
                    });

                    etSearchDevice.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The clear icon is shown only while the box has text.
                            ivClearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                            // Debounce: each keystroke cancels the pending filter and schedules a
                            // new one 300 ms later, so typing "ab" quickly filters once, for "ab",
                            // 300 ms after the last key.
                            if (searchRunnable != null) {
                                searchHandler.removeCallbacks(searchRunnable);
                            }

                            searchRunnable = () -> {
                                String keyword = s.toString();
                                adapter.filter(keyword); // adapter 本地过滤
                            };

                            searchHandler.postDelayed(searchRunnable, 300); // 延迟 300ms 搜索
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // The keyboard's search action filters at once and hides the keyboard; it
                    // returns false for other actions so default handling still runs.
                    etSearchDevice.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String keyword = etSearchDevice.getText().toString();
                            adapter.filter(keyword);
                            hideSoftKeyboard();
                            return true;
                        }
                        return false;
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the server to connect the chosen device, then starts the activity for its supplier with
     * the returned credentials and ends this session; choosing the phone already shown returns at
     * once.
     */
    private void getDeviceInfo(Device device, String connect_token_shared_v2) {
        if (device.getCloudId().equals(code)) {
            return;
        }
        //先判断侧边栏是否打开 ， 若打开 ， 则关闭
        if (mMenuView.isDrawerLayoutIsOpen()) {
            mMenuView.closeDrawerLayout();
        }
        String supplier = device.getSupplierCode();
        // The endpoint depends on the supplier code: one path for the first supplier, a batch path
        // shared by two others, and separate paths for the ZjCloudPhoneActivity and
        // HWCloudPhoneActivity suppliers, with a final fallback path for any other code.
        String url = Config.HOST + (supplier.equals("baiduyun") ? "phone/connect/phone/v2" : (supplier.equals("baiduOversea") || supplier.equals("youchuang")) ? "phone/connect/bdyhwPhoneBatchV2" : supplier.equals("huaweiyun") ? "phone/hwy/connect" : (supplier.equals("zijieyunweihon")) ? "phone/zjy/connectWH" : "phone/zjy/connect");
        RequestParams params = new RequestParams(url);
        params.addHeader("Authorization", mToken);
        params.addHeader("language",
                IntlUtil.getLanguageCode());
        params.addHeader("platform", "android");
        // Sent as a JSON body with a one-element id array and an online time of 86400 seconds (24
        // hours); the standby preference read just above does not change the request.
        params.addBodyParameter("upIds", new String[]{device.getId()});
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
        params.addBodyParameter("onlineTimeSeconds", 86400);
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Stops any pending connect poll so its timer cannot fire after the switch to
                    // another device.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                        finish();
                    } else if (jsonObject.getInt("code") == 200) {
                        Bundle bundle = new Bundle();
                        // The key id and API token arrive encrypted: each goes through decodeAES
                        // and then replaceLM, while the access key is passed on unchanged.
                        if (supplier.equals("haimayun")) {
                            String encryptedAccessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                            String encryptedApiToken = jsonObject.getJSONObject("data").getString("apiToken");
                            String aesKey = jsonObject.getJSONObject("data").getString("accessKey");

                            String accessKeyId = decodeAES(encryptedAccessKeyId);
                            String apiToken = decodeAES(encryptedApiToken);

                            bundle.putString("accessKeyId", replaceLM(accessKeyId));
                            bundle.putString("apiToken", replaceLM(apiToken));
                            bundle.putString("accessKey", aesKey);
                        }
                        // The batch endpoint returns "data" as an array; only the first phone's
                        // connect token is used, and an empty array adds no token or user id.
                        if (supplier.equals("baiduOversea") || supplier.equals("youchuang")) {
                            if (jsonObject.getInt("code") == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    JSONObject firstPhone = jsonArray.getJSONObject(0);
                                    String connectToken = firstPhone.getString("connectToken");
                                    Log.e(TAG, "onSuccess:");
                                    bundle.putString("connectToken", connectToken);

                                    bundle.putString("userId", userId);
                                }
                            }
                        }
                        if (supplier.equals("zijieyun") || supplier.equals("zijieyunweihon")) {
                            String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                            String accessKeySecret = jsonObject.getJSONObject("data").getString("accessKeySecret");
                            String token = jsonObject.getJSONObject("data").getString("token");
                            String productId = jsonObject.getJSONObject("data").getString("productId");
                            bundle.putInt("authType", device.getAuthType());
                            bundle.putString("productId", productId);
                            bundle.putString("accessKey", accessKeyId);
                            bundle.putString("secretAccessKey", accessKeySecret);
                            bundle.putString("zj_token", token);
                            bundle.putString("userId", device.getUserId() + "");
                            bundle.putBoolean("isWhZjPhone", supplier.equals("zijieyunweihon"));
                        }

                        if (supplier.equals("huaweiyun")) {
                            String ip = jsonObject.getJSONObject("data").getString("ip");
                            String port = jsonObject.getJSONObject("data").getString("port");
                            String session_id = jsonObject.getJSONObject("data").getString("session_id");
                            String ticket = jsonObject.getJSONObject("data").getString("ticket");
                            String aes_key = jsonObject.getJSONObject("data").getString("aes_key");
                            String auth_ts = jsonObject.getJSONObject("data").getString("auth_ts");
                            bundle.putString("cloudPhoneIp", ip);
                            bundle.putString("cloudPhonePort", port);
                            bundle.putString("cloudPhoneSessionId", session_id);
                            bundle.putString("cloudPhoneTicket", ticket);
                            bundle.putString("cloudPhoneAesKey", aes_key);
                            bundle.putString("cloudPhoneAuthTs", auth_ts);
                            bundle.putString("userId", device.getUserId() + "");
                        }
                        // Fields every target activity receives, named like the extras this
                        // activity reads in onCreate so a session of this type can be opened again
                        // from here.
                        bundle.putString("icon", device.getIcon());
                        bundle.putString("deviceName", device.getName());
                        bundle.putString("id", device.getCode());
                        bundle.putString("code", device.getCloudId());
                        bundle.putString("uphoneId", device.getId());
                        bundle.putString("token", mToken);
                        bundle.putInt("authType", device.getAuthType());
                        bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                        bundle.putString("supplierCode", supplier);
                        Log.e(TAG, "onSuccess---哈哈: " + device.getAuthType());
                        // Picks the target activity from the supplier code; codes that do not
                        // match the other two groups reopen this same class.
                        ActivityUtils.startActivity(bundle, supplier.equals("haimayun") || supplier.equals("zijieyun") || supplier.equals("zijieyunweihon") ? ZjCloudPhoneActivity.class : supplier.equals("huaweiyun") ? HWCloudPhoneActivity.class : BaiduCloudPhoneActivity.class);
                        // Stops this stream before finishing so two sessions do not play at once.
                        if (bgsSdk != null) {
                            bgsSdk.stopGame();
                        }
                        finish();
                    } else {
                        ToastUtils.showLong(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(throwable.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Keeps the prefix before the first non-alphanumeric character, which drops any trailing fill
     * bytes from unpadded decryption: "ab12" followed by control bytes gives "ab12", and an empty
     * input gives "".
     */
    public String replaceLM(String input) {
        // 获取字符串的长度
        int length = input.length();
        int index = length;
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (!isAlphanumeric(String.valueOf(ch))) {
                index = i;
                break;// 获取第一个非字母数字字符的索引
            }
        }
        return input.substring(0, index);
    }

    /**
     * Used on one character at a time by replaceLM; because of the "+" an empty string does not
     * match and returns false.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");// 匹配小写字母、大写字母和数字
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Base64-decodes the input, decrypts it with AES in CBC mode without padding and reads the
     * bytes as UTF-8; any failure, such as a ciphertext length that is not a multiple of 16 bytes,
     * is printed and returns "".
     */
    public String decodeAES(String input) {
        String secretKey = "YOUR_AES_KEY_16B";
        String iv = "YOUR_AES_IV_0016";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] encryptedBuffer = Base64.decode(input, Base64.DEFAULT);
            byte[] decryptedBuffer = cipher.doFinal(encryptedBuffer);
            return new String(decryptedBuffer, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Posting to the decor view runs the sync after the window is back, when the clipboard can be
     * read: in normal clipboard mode the local text is pushed to the remote phone, and with
     * standby on the stored history is refreshed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().post(() -> {
            //同步剪切板
            if (!SPUtils.getInstance().getBoolean("openClipboard")) {
                String clipText = ClipboardUtils.getText().toString().trim();
                if (!TextUtils.isEmpty(clipText)) {
                    if (bgsSdk != null) {
                        bgsSdk.copyToRemote(ConvertUtils.string2Bytes(clipText), true);
                    }
                }
            }
            if (SPUtils.getInstance().getBoolean("stayOnStandby", true)) {
                getClipboardContent();
            }
        });
    }

    /**
     * Flags that hide both system bars and bring them back only as temporary overlays on a swipe.
     */
    private static int getSystemUiVisibility() {
        int flags = 0;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return flags;
    }

    /**
     * Finds every view, creates BgsSdk, builds the side menu from mMenuBeans and wires the
     * navigation, drawer and quality controls; it must run before initPhone, which needs mSdkView
     * and bgsSdk.
     */
    private void initView() {
        mRvMenu = findViewById(R.id.rvMenu);

        mViewHolderRight = findViewById(R.id.view_holder_right);
        mViewHolderBottom = findViewById(R.id.view_holder_bottom);

        mSdkView = findViewById(R.id.sdk_view);
        mSdkView.setOnClickListener(v -> Log.d("gouzi====>", "test sdkView click event"));

        bgsSdk = new BgsSdk(this);
        bgsSdk.setUseSdkCollectVideo(true);
        mRvMenu.setLayoutManager(new GridLayoutManager(this, 3));
        // The third constructor argument is the type that the item click switch acts on, and the
        // fourth marks the item hidden.
        mMenuBeans.add(new MenuBean(getString(R.string.Upload, "上傳"), R.drawable.i3, 0, false));
        mMenuBeans.add(new MenuBean(getString(R.string.Restart, "重啟"), R.drawable.i8, 1, false));
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mMenuBeans.add(new MenuBean(isShowVirtual ? getString(R.string.Hide_Virtual_Keys, "隱藏虛擬鍵") : getString(R.string.Show_Virtual_Keys, "顯示虛擬鍵"), isShowVirtual ? R.drawable.i18 : R.drawable.i17, 2, false));
        mMenuBeans.add(new MenuBean(getString(R.string.Enhance_Clipboard, "增強剪切板"), R.drawable.switch_c, 3, false));
        // The clipboard history entry starts hidden; changeClipboardState shows it only while
        // enhanced clipboard mode is on.
        mMenuBeans.add(new MenuBean(getString(R.string.Clipboard, "剪切板"), R.drawable.i9, 4, true));
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
        mMenuBeans.add(new MenuBean(getString(R.string.Keep_Standby, "保持待機"), stayOnStandby ? R.drawable.switch_o : R.drawable.switch_c, 7, false));
        mMenuBeans.add(new MenuBean(getString(R.string.exit, "退出"), R.drawable.i5, 6, false));
        List<MenuBean> menuBeans = new ArrayList<MenuBean>();
        for (MenuBean menuBean : mMenuBeans) {
            if (menuBean.getHide()) continue;
            menuBeans.add(menuBean);
        }
        mMenuAdapter = new MenuAdapter(menuBeans);
        mRvMenu.setAdapter(mMenuAdapter);
        // Applies the saved clipboard mode at once, so the adapter's visible list and the switch
        // icon match the preference from the start.
        changeClipboardState();

        mMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Reads from the adapter's visible list, not mMenuBeans, so positions stay right
                // while the clipboard entry is hidden.
                MenuBean menuBean = (MenuBean) adapter.getData().get(position);

                switch (menuBean.getType()) {
                    case 0: // 上传
                        Bundle bundle = new Bundle();
                        bundle.putString("token", mToken);
                        bundle.putString("codes", code);
                        Intent intent = new Intent(BaiduCloudPhoneActivity.this, CloudStorageActivity.class);
                        intent.putExtras(bundle);
                        // Set before launching so that onPause, which fires as the upload screen
                        // opens, keeps the stream running; request code 1 is matched in
                        // onActivityResult.
                        isOpenUploadCloudStorageActivity = true;
                        startActivityForResult(intent, 1);
                        break;
                    case 1: //重启
                        XPopup.Builder xpopup = new XPopup.Builder(BaiduCloudPhoneActivity.this);
                        RestartCustomPopup restartCustomPopup = new RestartCustomPopup(BaiduCloudPhoneActivity.this, new RestartCustomPopup.OnRestartClickListener() {
                            @Override
                            public void onRestart() {
                                reset();
                            }
                        });
                        xpopup.asCustom(restartCustomPopup).show();
                        break;
                    case 2: //隐藏/显示虚拟键
                        // Flips the saved virtual-key flag, swaps the item's title and icon, and
                        // lets checkVirtualBoard show or hide the navigation bars.
                        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
                        if (isShowVirtual) {
                            SPUtils.getInstance().put("isShowVirtual", false);
                            menuBean.setTitle(getString(R.string.Show_Virtual_Keys, "顯示虛擬鍵"));
                            menuBean.setIcon(R.drawable.i17);
                        } else {
                            SPUtils.getInstance().put("isShowVirtual", true);
                            menuBean.setTitle(getString(R.string.Hide_Virtual_Keys, "隱藏虛擬鍵"));
                            menuBean.setIcon(R.drawable.i18);
                        }
                        adapter.notifyDataSetChanged();
                        checkVirtualBoard();
                        break;
                    case 3: //增强/恢复 剪切板
                        // Either direction needs a confirmation; only confirming writes the new
                        // "openClipboard" value and rebuilds the menu through
                        // changeClipboardState.
                        if (SPUtils.getInstance().getBoolean("openClipboard", false)) {
                            new XPopup.Builder(BaiduCloudPhoneActivity.this).asConfirm("", getString(R.string.After_you_restore_clipboard, "還原剪貼簿後，長按內容可直接貼上輸入框\n"), new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    SPUtils.getInstance().put("openClipboard", false);
                                    changeClipboardState();
                                }
                            }).setCancelText(getString(R.string.Cancel, "取消")).setConfirmText(getString(R.string.Restore, "還原")).show();
                        } else {
                            new XPopup.Builder(BaiduCloudPhoneActivity.this).asConfirm("", getString(R.string.Enhanced_clipboard_holds, "增強後可貼上內容增加至10個需手動複製\n"), new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    SPUtils.getInstance().put("openClipboard", true);
                                    changeClipboardState();
                                }
                            }).setCancelText(getString(R.string.Cancel, "取消")).setConfirmText(getString(R.string.Enhance, "增强")).show();
                        }
                        break;
                    case 4: //剪切板
                        getClipboardContent();
                        showClipboardDialog();
                        break;
                    case 6: //退出
                        // When the "remind_flag" preference is set the activity closes at once;
                        // otherwise a custom popup asks first and its confirm stops the SDK
                        // session.
                        if (SPUtils.getInstance().getBoolean("remind_flag", false)) {
                            finish();
                        } else {
                            new XPopup.Builder(BaiduCloudPhoneActivity.this).asCustom(new CustomPopup(BaiduCloudPhoneActivity.this, new CustomPopup.OnSureClickListener() {
                                @Override
                                public void onSure() {
                                    if (bgsSdk != null) {
                                        bgsSdk.stopGame();
                                    }
                                }


                            })).show();
                        }
                        break;
                    case 7: //保持待机
                        // Throttled to one toggle per 3000 ms.
                        if (!ClickUtil.validClick(3000)) {
                            return;
                        }
                        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
                        SPUtils.getInstance().put("stayOnStandby", !stayOnStandby);
                        // Size minus 2 is the standby item: with the seven items added in initView
                        // that is index 5; the icon shows the new value.
                        mMenuBeans.get(mMenuBeans.size() - 2).setIcon(!stayOnStandby ? R.drawable.switch_o : R.drawable.switch_c);
                        mMenuAdapter.notifyDataSetChanged();
                        break;
                    case 8: //代理设置
                        showAgentSettingDialog();
                        break;
                    default:
                        break;

                }
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mLoadingLL = findViewById(R.id.loading_ll);
        mMenuView = findViewById(R.id.float_menu);
        mLoadingText = findViewById(R.id.loading_txt);
        mVideoContainer = findViewById(R.id.play_container);
        mNavBar = findViewById(R.id.nav_bar);
        mMenuBtn = findViewById(R.id.ic_menu);
        mHomeBtn = findViewById(R.id.ic_home);
        mBackBtn = findViewById(R.id.ic_back);
        mTvPing = findViewById(R.id.tvPing);

        mNavBarRight = findViewById(R.id.nav_bar_right);
        mMenuBtnRight = findViewById(R.id.ic_menu_right);
        mHomeBtnRight = findViewById(R.id.ic_home_right);
        mBackBtnRight = findViewById(R.id.ic_back_right);

        //横屏虚拟按键点击
        mMenuBtnRight.setOnClickListener(this);
        mHomeBtnRight.setOnClickListener(this);
        mBackBtnRight.setOnClickListener(this);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);
        // Parks the drawer one screen width to the left so it is off-screen, and raises it above
        // the SDK view so it covers the stream when opened.
        mDrawerLayout.setTranslationX(-getScreenWidth());//隐藏侧边栏
        mDrawerLayout.setZ(10000);
        mLeft.setZ(10000);

        mLLShadow = findViewById(R.id.llShadow);
        // Tapping the shadow slides the drawer back off-screen over 500 ms.
        mLLShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建属性动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(mDrawerLayout, "translationX", -getScreenWidth());
                animator.setDuration(500); // 设置动画时长（毫秒）
                animator.start(); // 启动动画
            }
        });

        mMenuBtn.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mTvDeviceName = findViewById(R.id.tvDeviceName);
        mTvDeviceName.setText(mName);

        mTvDeviceId = findViewById(R.id.tvDeviceId);
        mTvDeviceId.setText("ID:" + mId);

        mIvDeviceIcon = findViewById(R.id.ivDeviceIcon);
        Glide.with(this).load(mIcon).into(mIvDeviceIcon);

        mLlSelectRes = findViewById(R.id.llSelectRes);

        // This listener is replaced by the lambda set a few lines below, so taps on the quality
        // row open the chooser popup rather than reaching onClick.
        mLlSelectRes.setOnClickListener(this);

        mTvRes = findViewById(R.id.tvRes);

        builder = new XPopup.Builder(this).watchView(mLlSelectRes);
        mLlSelectRes.setOnClickListener(v -> {
            // The three labels go from lowest to highest quality, and quality turns the tapped
            // position into the level stored by setSelectGradeLevel.
            builder.asAttachList(new String[]{getString(R.string.SD, "標清"), getString(R.string.HD, "高畫質"), getString(R.string.Ultra_HD, "超清")}, null, (position, text) -> {
                setSelectGradeLevel(quality[position]);
            }).show();
        });

    }

    /**
     * Rebuilds the visible menu from the "openClipboard" preference: the history entry at index 4
     * is hidden when the mode is off, and the switch at index 3 changes icon and title; the
     * filtered copy replaces the adapter's data.
     */
    private void changeClipboardState() {
        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
        mMenuBeans.get(4).setHide(!openClipboard);
        mMenuBeans.get(3).setIcon(openClipboard ? R.drawable.switch_o : R.drawable.switch_c);
        mMenuBeans.get(3).setTitle(openClipboard ? getString(R.string.Restore_Clipboard, "還原剪切板") : getString(R.string.Enhance_Clipboard, "增強剪切板"));
        List<MenuBean> menuBeans = new ArrayList<MenuBean>();
        for (MenuBean menuBean : mMenuBeans) {
            if (menuBean.getHide()) continue;
            menuBeans.add(menuBean);
        }
        mMenuAdapter.setList(menuBeans);
    }

    private int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    /**
     * Needs the device info from the last poll; without it the user is told and the activity
     * finishes, otherwise another 20-second wait is started.
     */
    private void applyDevice() {
        if (TextUtils.isEmpty(mDeviceInfo)) {
            Toast.makeText(this, getString(R.string.get_device_information, "設備資訊取得失敗"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mLoadingText.setText(getString(R.string.Device_is_starting_up, "裝置正在開機，請耐心等待"));
        startCountdown();
    }

    /**
     * Same flow keyed on upId; because onCreate turns a missing extra into "0", this check fails
     * only if upId was never read.
     */
    private void overseaApplyDevice() {
        if (TextUtils.isEmpty(upId)) {
            Toast.makeText(this, getString(R.string.get_device_information, "設備資訊取得失敗"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mLoadingText.setText(getString(R.string.Device_is_starting_up, "裝置正在開機，請耐心等待"));
        startCountdown();
    }

    /**
     * Each 20-second wait ends with one connect poll; a 200 reply stores the data and calls
     * applyDevice, which starts the next wait, so polling goes on as a loop.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(mCountDown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The count is reset only by reconnectCloudPhone: expiries with counts 0 to 4 each
                // poll, and the sixth expiry, with the count already at 5, shows the error toast
                // and calls finish.
                if (mCountDownCount >= 5) {
                    ToastUtils.showLong(getString(R.string.Device_connection_error, "設備連接異常,請稍後再試。"));
                    finish();
                }
                mCountDownCount++;
                RequestParams requestParams = new RequestParams(Config.HOST + "phone/connect/phone/v2");
                requestParams.addHeader("Authorization", mToken);
                requestParams.addHeader("language",
                        IntlUtil.getLanguageCode());

                requestParams.addQueryStringParameter("cloudId", code);

                x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 401) {
                                MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                                finish();
                            } else if (jsonObject.getInt("code") != 200) {
                                ToastUtils.showLong(jsonObject.getString("msg"));
                            } else {
                                String deviceInfo = JsonUtils.getString(jsonObject, "data");
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                //grantControl字段判断是否受控，受控为 WATCH，主动控制为 CONTROL
                                if (dataJsonObject.has("grantControl")) {
                                    String grantControl = JsonUtils.getString(dataJsonObject, "grantControl");
                                }

                                //当前用户的授权操作情况，0：无授权1：可远程操作
                                if (dataJsonObject.has("isAuthorizedOperate")) {
                                    int isAuthorizedOperate = JsonUtils.getInt(dataJsonObject, "isAuthorizedOperate");

                                }
                                // Cancelling before applyDevice makes sure only the new timer
                                // remains active.
                                countDownTimer.cancel();
                                mDeviceInfo = deviceInfo;
                                applyDevice();
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * Starts a fresh connect cycle: it resets the retry count, shows the loading layer over the
     * hidden video, stops the current stream and asks the server for the phone's connection data
     * again.
     */
    private void reconnectCloudPhone() {
        mCountDownCount = 0;
        mLoadingLL.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.GONE);
        if (bgsSdk != null) {
            bgsSdk.stopGame();
            haveload = false;
        }
        RequestParams requestParams = new RequestParams(Config.HOST + "phone/connect/phone/v2");
        requestParams.addHeader("Authorization", mToken);
        requestParams.addHeader("language",
                IntlUtil.getLanguageCode());
        requestParams.addQueryStringParameter("cloudId", code);
        Log.e("yyy", "stayOnStandby => " + SPUtils.getInstance().getBoolean("stayOnStandby", true));
        // Idle time of 24*60*60 = 86400 seconds.
        requestParams.addParameter("idleTime", 24 * 60 * 60);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "uphone/connect/phone/v2" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                        finish();
                    } else if (jsonObject.getInt("code") != 200) {
                        ToastUtils.showLong(jsonObject.getString("msg"));
                    } else {
                        String deviceInfo = JsonUtils.getString(jsonObject, "data");
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        //grantControl字段判断是否受控，受控为 WATCH，主动控制为 CONTROL
                        grantControl = dataJsonObject.has("grantControl") ? JsonUtils.getString(dataJsonObject, "grantControl") : "CONTROL";
                        //当前用户的授权操作情况，0：无授权1：可远程操作
                        isAuthorizedOperate = dataJsonObject.has("isAuthorizedOperate") ? JsonUtils.getInt(dataJsonObject, "isAuthorizedOperate") : 0;
                        mDeviceInfo = deviceInfo;
                        applyDevice();
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void startCloudPhone() {
        haveload = true;
    }

    /**
     * Pauses the stream and marks it unloaded on every pause, except while the upload screen
     * opened from the menu is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (!isOpenUploadCloudStorageActivity) {
            if (bgsSdk != null) {
                bgsSdk.pause();
            }
            isStopGame = true;
            haveload = false;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("yyy", "onNewIntent => ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("kkk", "stayOnStandby => " + SPUtils.getInstance().getBoolean("stayOnStandby", true));
        // Resumes only after a pause has happened; bgsSdk is set in initView, so it exists by this
        // point.
        if (isPause) {
            bgsSdk.resume();
        }
    }

    /**
     * Runs on the UI thread after the SDK connects: it hides the loading layer, enables the float
     * menu, applies the saved quality, syncs the clipboard and saved location, and may offer to
     * take control or ask for camera and microphone access.
     */
    private void playSuccess() {
        mLoadingLL.setVisibility(View.GONE);

        mMenuView.setVisibility(View.VISIBLE);
        mMenuView.setDrawerLayout(mDrawerLayout);
        // 设置视频质量自适应

        bgsSdk.setAutoControlVideoQuality(true);
        // The default level 3 selects the 432x768 preset; a level saved earlier from the quality
        // popup is used otherwise.
        setSelectGradeLevel(SPUtils.getInstance().getInt("gradeLevel", 3));

        mMenuView.setOnclick(this);
        checkVirtualBoard();
        // In normal clipboard mode the local clipboard text is pushed to the remote phone; in
        // enhanced mode it is only recorded in the history by getClipboardContent.
        if (!SPUtils.getInstance().getBoolean("openClipboard")) {
            String clipText = ClipboardUtils.getText().toString().trim();
            if (!TextUtils.isEmpty(clipText)) {
                if (bgsSdk != null) {
                    Log.d("gouzi", clipText);
                    bgsSdk.copyToRemote(ConvertUtils.string2Bytes(clipText), true);
                }
            }
        }


        getClipboardContent();

        // The saved location is "latitude,longitude", so "1.5,2.5" is sent as 1.5 and 2.5; an
        // empty or missing value skips the call.
        String broadLocation = SPUtils.getInstance().getString("pre_location");
        if (broadLocation != null && !broadLocation.equals("")) {
            String[] location = broadLocation.split(",");
            sendLocation(Float.parseFloat(location[0]), Float.parseFloat(location[1]));
        }
        uploadUmeng(getCurrentTime());

        // Shown only when another session is watching ("WATCH") and this user may operate the
        // phone remotely.
        if ("WATCH".equals(grantControl) && isAuthorizedOperate == 1) {
            showControlCloudPhoneDialog();
        }

        // On that distribution channel camera access, and then the microphone, are requested up
        // front, with no hardware registration.
        if (ChannelUtil.getChannelName().equals("huawei")) {
            requestPermissionCamera(true, -1, -1);
        }
    }

    private void showControlCloudPhoneDialog() {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setMessage(getString(R.string.cloud_phone_is_being_remotely, "您的雲端手機正在受控，是否請求強制控制"));
        normalDialog.setPositiveButton(getString(R.string.Confirm, "確認"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controlPhone();
                    }
                });
        normalDialog.setNegativeButton(getString(R.string.Cancel, "取消"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.create().show();
    }

    /**
     * Asks the server to switch this cloud phone to "CONTROL"; a 401 logs out and closes the
     * activity, and every other response code shows the success toast.
     */
    private void controlPhone() {
        RequestParams requestParams = new RequestParams(Config.HOST + "phone/switch/connect/phone");
        requestParams.addHeader("Authorization", mToken);
        requestParams.addHeader("language",
                IntlUtil.getLanguageCode());
        requestParams.addParameter("cloudId", code);
        requestParams.addParameter("grantControl", "CONTROL");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    ToastUtils.showShort(getString(R.string.Success, "操作成功!"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(throwable.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * 获取 connect_token_shared_v2 配置
     *
     * @param callback
     * @return
     */
    private Callback.Cancelable getConfig(Callback.CommonCallback<String> callback) {
        // Reads the connect_token_shared_v2 setting; the caller owns the callback and can cancel
        // the request through the returned handle.
        RequestParams requestParams = new RequestParams(Config.HOST + "public/get/config");
        requestParams.addHeader("Authorization", mToken);
        requestParams.addHeader("language",
                IntlUtil.getLanguageCode());
        requestParams.addQueryStringParameter("key", "connect_token_shared_v2");
        return x.http().get(requestParams, callback);
    }

    /**
     * 切换清晰度
     *
     * @param level
     */
    private void setSelectGradeLevel(int level) {
        if (bgsSdk != null) {
            SPUtils.getInstance().put("gradeLevel", level);
            if (level == 1) {
                mTvRes.setText(getString(R.string.Ultra_HD, getString(R.string.Ultra_HD, "超清")));
                bgsSdk.setStreamConfig(WIDTH_SD, HEIGHT_SD, RATE_SD, 60);
            } else if (level == 2) {
                mTvRes.setText(getString(R.string.HD, getString(R.string.HD, "高畫質")));
                bgsSdk.setStreamConfig(WIDTH_HD, HEIGHT_HD, RATE_HD, 50);
            } else {
                mTvRes.setText(getString(R.string.SD, getString(R.string.SD, "標清")));
                bgsSdk.setStreamConfig(WIDTH_ORDINARY, HEIGHT_ORDINARY, RATE_ORDINARY, 30);
            }
        }

    }

    /**
     * Views that are not navigation buttons keep keyCode at -1 and send nothing.
     */
    @Override
    public void onClick(View view) {
        // 云手机端按键码：158 返回，172 主页，139 菜单
        int keyCode = -1;
        if (view == mBackBtn || view == mBackBtnRight) {
            keyCode = 158;
        } else if (view == mHomeBtn || view == mHomeBtnRight) {
            keyCode = 172;
        } else if (view == mMenuBtn || view == mMenuBtnRight) {
            keyCode = 139;
        }

        if (keyCode > 0) {
            if (bgsSdk != null) {
                bgsSdk.sendKeyEvent(-1, keyCode);
            }
        }
    }

    private void sendLocation(float latitude, float longitude) {
    }

    /**
     * Merges the system clipboard into the stored history: with stored "a,b" and clipboard "c" the
     * list becomes c, a, b; it is cut to 10 entries and written back, and when both are empty it
     * returns early and leaves mTexts as it was.
     */
    private void getClipboardContent() {
        String clipboard = SPUtils.getInstance().getString("clipboard");
        String currentText = ClipboardAdapter.toStored(ClipboardUtils.getText().toString().trim());
        // The check is a substring test on the joined string, so text that already appears
        // anywhere inside it is not added again.
        if (!TextUtils.isEmpty(currentText) && !clipboard.contains(currentText)) {
            clipboard = currentText + "," + clipboard;
        }

        if (TextUtils.isEmpty(clipboard)) return;
        String[] split = clipboard.split(",");

        mTexts = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            mTexts.add(ClipboardAdapter.fromStored(split[i]));
        }
        if (mTexts.size() > 10) {
            mTexts = mTexts.subList(0, 10);
        }
        String str = "";
        for (int i = 0; i < mTexts.size(); i++) {
            if (i == mTexts.size() - 1) {
                str += ClipboardAdapter.toStored(mTexts.get(i));
            } else {
                str += ClipboardAdapter.toStored(mTexts.get(i)) + ",";
            }
        }
        SPUtils.getInstance().put("clipboard", str);
    }


    /**
     * 显示代理设置弹窗
     */
    private void showAgentSettingDialog() {
        // Shows the proxy form; each field keeps its field up to date while typing, and confirm
        // checks IP, port, user and password in that order, stopping at the first empty one with a
        // toast.
        View view = View.inflate(this, R.layout.dialog_agent_setting, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.FullScreenDialogStyle).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        ((EditText) view.findViewById(R.id.etAgentIp)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIp = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((EditText) view.findViewById(R.id.etAgentPort)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPort = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((EditText) view.findViewById(R.id.etAgentUser)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mUser = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((EditText) view.findViewById(R.id.etAgentPassword)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPwd = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.rlConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mIp)) {
                    ToastUtils.showShort(getString(R.string.enter_proxy_IP, "請輸入代理IP"));
                    return;
                }
                if (TextUtils.isEmpty(mPort)) {
                    ToastUtils.showShort(getString(R.string.enter_proxy_port, "請輸入代理端口"));
                    return;
                }
                if (TextUtils.isEmpty(mUser)) {
                    ToastUtils.showShort(getString(R.string.enter_proxy_username, "請輸入代理用戶名"));
                    return;
                }
                if (TextUtils.isEmpty(mPwd)) {
                    ToastUtils.showShort(getString(R.string.enter_proxy_password, "請輸入代理密碼"));
                }
            }
        });
    }

    /**
     * 显示剪切板弹窗
     */
    private void showClipboardDialog() {
        // Opens a modal list of the clipboard history whose items can be sent to the remote phone,
        // deleted one by one or cleared together; the header shows "10/" followed by the current
        // count.
        View view = View.inflate(this, R.layout.dialog_clipboard, null);
        tvClipboardCount = view.findViewById(R.id.tvClipboardCount);
        ImageView ivClipboardClose = view.findViewById(R.id.ivClipboardClose);
        Button btnClipboardClean = view.findViewById(R.id.btnClipboardClean);
        RecyclerView rvClipboard = view.findViewById(R.id.rvClipboard);
        tvClipboardCount.setText("10/" + mTexts.size());
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.myDialog_Common).create();
        // Neither an outside tap nor back closes it; only the close icon does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();
        rvClipboard.setLayoutManager(new LinearLayoutManager(this));
        clipboardAdapter = new ClipboardAdapter(mTexts);
        rvClipboard.setAdapter(clipboardAdapter);
        clipboardAdapter.setCopyOnListener(text -> {
            // Copying sends the entry's bytes to the remote phone's clipboard.
            bgsSdk.copyToRemote(ConvertUtils.string2Bytes("" + text));
            ToastUtils.showShort(getString(R.string.copy_success, "复制成功"));
        });
        clipboardAdapter.setOnDeleteListener(position -> deleteClipboardItem("" + position));
        ivClipboardClose.setOnClickListener(v -> dialog.cancel());
        // Clearing empties the in-memory list, the system clipboard and the stored history, so a
        // later getClipboardContent finds nothing to add back.
        btnClipboardClean.setOnClickListener(v -> new XPopup.Builder(this).asConfirm("", getString(R.string.All_content_will_be_deleted_from_the_clipboard, "將會刪除所有剪貼簿內容\n確認清空？"), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                mTexts.clear();
                ClipboardUtils.clear();
                SPUtils.getInstance().put("clipboard", "");
                tvClipboardCount.setText("10/0");
                clipboardAdapter.notifyDataSetChanged();
            }
        }).setConfirmText(getString(R.string.Confirm, "確認")).setCancelText(getString(R.string.Cancel, "取消")).show());
    }

    /**
     * 删除剪切板中的一项
     *
     * @param position 下标
     */
    private void deleteClipboardItem(String position) {
        // Removes one entry and rewrites the stored history; with entries "c,a,b", deleting
        // position 1 stores "c,b".
        int index = Integer.parseInt(position);
        String str = "";
        // Position 0 is the newest entry, which came from the system clipboard, so that clipboard
        // is cleared too; otherwise getClipboardContent would add the text back on its next run.
        if (index == 0) {
            ClipboardUtils.copyText("");
        }
        mTexts.remove(index);
        // An empty list clears both the stored history and the system clipboard.
        if (mTexts.size() == 0) {
            SPUtils.getInstance().put("clipboard", "");
            ClipboardUtils.copyText("");
        } else {
            for (int i = 0; i < mTexts.size(); i++) {
                if (i == mTexts.size() - 1) {
                    str += ClipboardAdapter.toStored(mTexts.get(i));
                } else {
                    str += ClipboardAdapter.toStored(mTexts.get(i)) + ",";
                }
            }
            SPUtils.getInstance().put("clipboard", str);
        }
        tvClipboardCount.setText("10/" + mTexts.size());
        clipboardAdapter.notifyDataSetChanged();
    }

    /**
     * 重启云手机
     */
    private void reset() {
        // Sends the restart request for mUphoneId; success and network errors both close the
        // activity, and a 401 logs out before closing.
        RequestParams requestParams = new RequestParams(Config.HOST + "phone/restart/" + mUphoneId);
        requestParams.addHeader("Authorization", mToken);
        requestParams.addHeader("language",
                IntlUtil.getLanguageCode());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                ToastUtils.showShort(getString(R.string.Success, "操作成功!"));
                finish();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(throwable.getLocalizedMessage());
                finish();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Request code 1 is the upload screen; once it returns, onPause pauses the stream again as
     * usual.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            isOpenUploadCloudStorageActivity = false;
        }
    }

    @Subscribe
    public void onEvent(String message) {
        if (message.contains(",")) {
            String[] split = message.split(",");
        }
    }

    /**
     * Stops the remote session, closes the float menu dialog, releases the hardware manager and
     * any pending connect timer, and ends the EventBus registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgsSdk != null) {
            bgsSdk.stopGame();
        }
        mMenuView.dismissMenuDialog();
        if (mHardwareManager != null) {
            mHardwareManager.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示 toast ,再按一次退出页面
     */
    @Override
    public void onBackPressed() {
        // First press, or one more than 3000 ms after the last, only shows a hint: presses at 0 ms
        // and 2000 ms exit, while presses at 0 ms and 4000 ms show the hint twice.
        if (System.currentTimeMillis() - mBackClickTime > 3000) {
            mBackClickTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.Tap_again_to_exit, "再按一次退出"), Toast.LENGTH_SHORT).show();
        } else {
            exitPlay();
        }
    }

    /**
     * Volume keys go to the remote phone and are consumed, so the local volume does not change;
     * other keys, or any key when there is no SDK, fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 云手机端音量键码：115 音量加，114 音量减
        if (bgsSdk != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                bgsSdk.sendKeyEvent(-1, 115);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                bgsSdk.sendKeyEvent(-1, 114);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The release sends the same remote code as the press and is consumed as well.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (bgsSdk != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                bgsSdk.sendKeyEvent(-1, 115);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                bgsSdk.sendKeyEvent(-1, 114);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * 切换横屏竖屏时刷新虚拟键显示
     *
     * @param newConfig 新屏幕属性
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 判断横竖屏，并更新布局
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDrawerLayout.setTranslationX(-getScreenWidth());//隐藏侧边栏
            checkVirtualBoard();
        } else {
            checkVirtualBoard();
        }
    }

    /**
     * 检查并更改虚拟键盘显示
     */
    private void checkVirtualBoard() {
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mNavBar.setVisibility(View.GONE);
        mNavBarRight.setVisibility(View.GONE);

        mViewHolderRight.setVisibility(View.GONE);
        mViewHolderBottom.setVisibility(View.GONE);
        Log.d(TAG, "checkVirtualBoard: isShowVirtual=" + isShowVirtual);
        if (isShowVirtual) {
            if (ScreenUtils.getScreenRotation(this) == 90) {
                mNavBarRight.setVisibility(View.VISIBLE);
                mViewHolderRight.setVisibility(View.VISIBLE);
            } else {
                mNavBar.setVisibility(View.VISIBLE);
                mViewHolderBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 退出游戏
     */
    private void exitPlay() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void setNoOpsTimeout(boolean isNeedSet) {
        if (isNeedSet) {
        }
    }

}
