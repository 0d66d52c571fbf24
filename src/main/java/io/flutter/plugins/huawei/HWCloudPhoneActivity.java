/*
 * Hosts one remote cloud-phone session full screen. onCreate copies connection and account extras
 * from the launching Intent, builds the views and menu, fetches the account's device list, and
 * then calls connectPhone, which hands those extras to the cloud phone SDK. SDK state and
 * orientation callbacks are posted to a main-thread Handler and handled in processStateChangeMsg
 * and setRotation, which reveal the stream, show round-trip time, rotate the screen and close the
 * activity on failure codes. Picking another device in the side drawer asks the backend for
 * connect data, tears this session down, waits for the old SDK instance to report STATE_DEINIT,
 * and then launches the matching activity with a new Bundle. A clipboard history of up to ten
 * entries is kept in SPUtils as one comma-joined string and pushed to the cloud phone on connect,
 * reconnect and foreground events.
 */
package io.flutter.plugins.huawei;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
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
import com.huawei.cloudphone.api.CloudAppDataListener;
import com.huawei.cloudphone.api.CloudPhoneClipboardListener;
import com.huawei.cloudphone.api.CloudPhoneManager;
import com.huawei.cloudphone.api.CloudPhoneOrientationChangeListener;
import com.huawei.cloudphone.api.CloudPhoneParas;
import com.huawei.cloudphone.api.CloudPhoneStateListener;
import com.huawei.cloudphone.api.ICloudPhone;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.flutter.plugins.ClipboardAdapter;
import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.baidu.DeviceAdapter;
import io.flutter.plugins.baidu.MenuAdapter;
import io.flutter.plugins.baidu.MenuBean;
import io.flutter.plugins.baidu.RestartCustomPopup;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.view.ProFloatMenuView;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements View.OnClickListener only for the six virtual-key buttons, three on the bottom bar
 * and three on the right-hand bar. Every other listener is an inline lambda or an anonymous class.
 * mCloudPhone is the session handle all parts share, and exitPhone must run on every exit path so
 * the session is ended before the activity goes away.
 */
public class HWCloudPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "kkk";
    /**
     * Static, so it is shared by every instance of this activity. When it is non-null,
     * CloudPhoneStateListenerImpl passes each raw state to it as well as to the Handler.
     */
    private static CasListener mCasListener;
    private FrameLayout mFrameLayout = null;
    private FrameLayout mLoadingLL;
    private LinearLayout mLeft;
    private RecyclerView mRecyclerView;
    private RecyclerView mRvMenu;
    private ProFloatMenuView mMenuView;
    private LinearLayout mLLShadow;
    private LinearLayout mNavBar;
    private LinearLayout mNavBarRight;
    /**
     * Handle to the current SDK session. It is null until connectPhone creates it, and
     * getDeviceInfo sets it back to null when switching devices. setSelectGradeLevel and
     * sendClipboardText use it directly, so they require a session to exist.
     */
    private ICloudPhone mCloudPhone;
    private TextView mTvPing;
    /**
     * connectPhone creates this map lazily, and setSelectGradeLevel reuses the same map. Later
     * updates therefore resend the keys set at connect time (frame type, quality, physical size)
     * together with the changed ones.
     */
    private HashMap<String, String> mMediaConfig = null;
    TextView tvClipboardCount;
    /**
     * Time in milliseconds of the last accepted device-list click, used for the one-second
     * debounce in getAllDevices.
     */
    private long lastClickTime = 0;
    private final int RATE_ORDINARY = 1024 * 1000;
    private final int WIDTH_ORDINARY = 432;
    private final int HEIGHT_ORDINARY = 768;
    private final int RATE_HD = 2048 * 1000;
    private final int WIDTH_HD = 576;
    private final int HEIGHT_HD = 1024;
    private final int RATE_SD = 4096 * 1000;
    /**
     * WIDTH_SD and HEIGHT_SD are the values connectPhone sends as physical_width and
     * physical_height.
     */
    private final int WIDTH_SD = 720;
    private final int HEIGHT_SD = 1280;
    private LinearLayout mLlSelectRes;
    private TextView mTvRes;
    /**
     * A single popup builder anchored to mLlSelectRes through watchView, so the resolution list
     * opens attached to the row that was tapped.
     */
    private XPopup.Builder builder;
    private ImageView mMenuBtn, mHomeBtn, mBackBtn;
    private ImageView mMenuBtnRight, mHomeBtnRight, mBackBtnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are applied before super.onCreate and setContentView, so the first
        // layout pass already runs full screen and immersive.
        setFullScreen();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Recorded before any view or network work and kept in initTime for the page event built
        // in uploadUmeng.
        initTime = getCurrentTime();
        setContentView(R.layout.activity_huawei_cloud_phone);
        // initData must run before initView. initView ends by calling resetView and connectPhone,
        // and both read the fields that initData fills from the Intent.
        initData();
        initView();

    }

    private int mOrientation = 0;
    /**
     * onPause sets this flag and onResume clears it. onResume re-applies setFullScreen only when
     * the flag was set.
     */
    private boolean mIsActivityBackground = false;
    /**
     * This field is initialised while the activity is constructed, which happens on the main
     * thread, so the no-argument Handler binds to the main Looper. All SDK callbacks are funnelled
     * through it so that view changes happen on the UI thread. Only CHANGE_ROTA and
     * MSG_STATE_CHANGE lead to any action; the other codes are received and dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.e(TAG, "handleMessage => " + msg.what + "     " + msg.arg1);
            switch (msg.what) {
                case CHANGE_ROTA:
                    setRotation(msg.arg1);
                    break;
                case MSG_CONNECT_FAILED:
                    break;
                case MSG_STATE_CHANGE:
                    processStateChangeMsg(msg.arg1);
                    break;
                case MSG_SHOW_TRAIL_PLAY_TIMEOUT:
                    break;
                case MSG_RECONNECT_FAILED:
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The full menu in insertion order, hidden items included. changeClipboardState reaches
     * entries by index, 2 for the clipboard toggle and 3 for the clipboard list, so the order of
     * the adds in initView must not change.
     */
    private List<MenuBean> mMenuBeans = new ArrayList<>();
    /**
     * Non-null while a reconnect retry is pending. connectPhone's catch block relies on this so
     * that at most one retry is scheduled at a time.
     */
    private CountDownTimer countDownTimer;

    /**
     * Creates an SDK instance, registers the state and orientation listeners, applies the media
     * settings, and starts streaming into mFrameLayout using the credentials that initData read.
     * Any exception during this setup is not reported; it schedules another attempt five seconds
     * later. Each retry first calls exitPhone on the previous instance and then runs this method
     * again, so failing attempts repeat every five seconds until one gets through or the timer is
     * cancelled.
     */
    private void connectPhone() {
        try {
            mCloudPhone = CloudPhoneManager.createCloudPhoneInstance();
            mCloudPhone.setDisplayMode(CloudPhoneParas.DisplayMode.DISPLAY_MODE_FILL);
            mCloudPhone.init(this, CloudPhoneParas.DevType.DEV_PHONE);
            mCloudPhone.registerCloudPhoneStateListener(new CloudPhoneStateListenerImpl());
            mCloudPhone.registerOnOrientationChangeListener(new CloudPhoneOrientationListener());
            mCloudPhone.registerCloudAppDataListener(new CloudAppDataListener() {
                @Override
                public void onRecvCloudAppData(byte[] bytes) {
                }
            });
            // The map survives across retries, so a second attempt overwrites the same keys
            // instead of starting from an empty map.
            if (mMediaConfig == null) {
                mMediaConfig = new HashMap<>();
            }
            isSupportH265();
            // The stream is requested as h264 at best quality, with a physical size of 720 by 1280
            // taken from the SD constants.
            mMediaConfig.put(FRAME_TYPE, "h264");
            mMediaConfig.put(QUALITY, "best");
            mMediaConfig.put("physical_width", String.valueOf(WIDTH_SD));
            mMediaConfig.put("physical_height", String.valueOf(HEIGHT_SD));
            mCloudPhone.setMediaConfig(mMediaConfig);
            // The keys are the public constants at the bottom of the class. The values are the
            // Intent extras, so any extra that was missing arrives here as null.
            HashMap<String, String> connectParams = new HashMap<>();
            connectParams.put(IP, cloudPhoneIp);
            connectParams.put(PORT, cloudPhonePort);
            connectParams.put(SESSION_ID, cloudPhoneSessionId);
            connectParams.put(TICKET, cloudPhoneTicket);
            connectParams.put(AES_KEY, cloudPhoneAesKey);
            connectParams.put(AUTH_TS, cloudPhoneAuthTs);
            connectParams.put(BACKGROUND_TIMEOUT, "0");
            connectParams.put(AVAILABLE_PLAYTIME, "0");
            connectParams.put(TOUCH_TIMEOUT, "0");
            connectParams.put(USER_ID, userId);
            // mFrameLayout must already have been found by initView. The SDK draws the remote
            // screen into it, and it stays hidden until state 2048 arrives.
            mCloudPhone.startCloudPhone(this, mFrameLayout, connectParams);
        } catch (Exception e) {
            // A retry is already pending, so a further exception must not stack a second timer.
            if (countDownTimer != null) return;
            // Runs 5000 ms in total with 1000 ms ticks. onTick is empty, so only onFinish does any
            // work.
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    exitPhone();
                    // The field is cleared before connectPhone is called again. If the new attempt
                    // throws, the guard above then sees null and can schedule a fresh retry.
                    countDownTimer.cancel();
                    countDownTimer = null;
                    connectPhone();
                }
            }.start();
        }
    }

    /**
     * Binds the views and wires up the side drawer, both virtual-key bars, the resolution picker
     * and the grid menu. resetView and connectPhone are called last because they use views bound
     * here; connectPhone in particular needs mFrameLayout.
     */
    private void initView() {
        mFrameLayout = findViewById(R.id.frame_layout);
        mLoadingLL = findViewById(R.id.loading_ll);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);
        // The drawer starts one full screen width to the left, off screen, and is raised in Z so
        // it draws above the stream. ProFloatMenuView receives it in state 2048 and is what opens
        // and closes it.
        mDrawerLayout.setTranslationX(-ScreenUtils.getScreenWidth());
        mDrawerLayout.setZ(10000);
        mLeft.setZ(10000);
        mTvPing = findViewById(R.id.tvPing);
        mMenuView = findViewById(R.id.float_menu);
        mLLShadow = findViewById(R.id.llShadow);
        // Tapping the shadow area outside the drawer closes it through the menu view, which keeps
        // track of the drawer's open state.
        mLLShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenuView.closeDrawerLayout();
            }
        });
        mTvDeviceName = findViewById(R.id.tvDeviceName);
        mTvDeviceId = findViewById(R.id.tvDeviceId);
        mIvDeviceIcon = findViewById(R.id.ivDeviceIcon);
        mLlSelectRes = findViewById(R.id.llSelectRes);
        mNavBar = findViewById(R.id.nav_bar);
        mMenuBtn = findViewById(R.id.ic_menu);
        mHomeBtn = findViewById(R.id.ic_home);
        mBackBtn = findViewById(R.id.ic_back);
        mMenuBtn.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mNavBarRight = findViewById(R.id.nav_bar_right);
        mMenuBtnRight = findViewById(R.id.ic_menu_right);
        mHomeBtnRight = findViewById(R.id.ic_home_right);
        mBackBtnRight = findViewById(R.id.ic_back_right);
        mMenuBtnRight.setOnClickListener(this);
        mHomeBtnRight.setOnClickListener(this);
        mBackBtnRight.setOnClickListener(this);
        mTvRes = findViewById(R.id.tvRes);
        builder = new XPopup.Builder(this).watchView(mLlSelectRes);
        // The picked position, 0 to 2 in label order, is what setSelectGradeLevel stores as
        // gradeLevel. The label text is shown in mTvRes.
        mLlSelectRes.setOnClickListener(v -> {
            builder.asAttachList(new String[]{"标清", "高清", "超清"}, null,
                    new OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            mTvRes.setText(text);
                            setSelectGradeLevel(position);
                        }
                    }).show();
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRvMenu = findViewById(R.id.rvMenu);
        mRvMenu.setLayoutManager(new GridLayoutManager(this, 3));
        // The third constructor argument is the action code that the click switch below acts on,
        // and the last argument marks the item as hidden. The clipboard list item (code 4) starts
        // hidden; changeClipboardState shows it only when the openClipboard preference is on.
        mMenuBeans.add(new MenuBean("上传", R.drawable.i3, 0, false));
        mMenuBeans.add(new MenuBean("重启", R.drawable.i8, 1, false));
        mMenuBeans.add(new MenuBean("增强剪切板", R.drawable.switch_c, 3, false));
        mMenuBeans.add(new MenuBean("剪切板", R.drawable.i9, 4, true));
        // The virtual-key preference defaults to true, so both the menu label and the bars start
        // in the "shown" state on first use.
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mMenuBeans.add(new MenuBean(isShowVirtual ? "隐藏虚拟键" : "显示虚拟键", isShowVirtual ? R.drawable.i18 : R.drawable.i17, 2, false));
        mMenuBeans.add(new MenuBean("退出", R.drawable.i5, 6, false));
        // The adapter receives only the items that are not hidden, so the positions in the adapter
        // are not the same as the indexes in mMenuBeans.
        List<MenuBean> visibleBeans = new ArrayList<>();
        for (MenuBean menuBean : mMenuBeans) {
            if (!menuBean.getHide()) visibleBeans.add(menuBean);
        }
        mMenuAdapter = new MenuAdapter(visibleBeans);
        mRvMenu.setAdapter(mMenuAdapter);
        // Runs after the adapter exists because it replaces the adapter's list. It also applies
        // the saved openClipboard preference to the clipboard items.
        changeClipboardState();
        mMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The bean is read from the adapter's visible list, because hidden entries shift
                // positions. The switch then works on the bean's type code, not on its position.
                MenuBean menuBean = (MenuBean) adapter.getData().get(position);
                switch (menuBean.getType()) {
                    case 0:
                        Bundle upload = new Bundle();
                        upload.putString("token", mToken);
                        upload.putString("uphoneId", mUphoneId);
                        upload.putString("codes", code);
                        // The storage screen receives the session token, the device's uphoneId and
                        // its cloud code.
                        ActivityUtils.startActivity(upload, CloudStorageActivity.class);
                        break;
                    case 1:
                        //重启
                        new XPopup.Builder(HWCloudPhoneActivity.this).asCustom(new RestartCustomPopup(HWCloudPhoneActivity.this, new RestartCustomPopup.OnRestartClickListener() {
                            @Override
                            public void onRestart() {
                                // reset only starts an asynchronous request. The session is ended
                                // and the activity finished right away, so the request's callbacks
                                // run against an activity that is already finishing.
                                reset();
                                exitPhone();
                                HWCloudPhoneActivity.this.finish();
                            }
                        })).show();
                        break;
                    case 3:
                        // The preference is flipped only when the user confirms the dialog.
                        // changeClipboardState then redraws both clipboard items from the new
                        // value.
                        if (SPUtils.getInstance().getBoolean("openClipboard", false)) {
                            new XPopup.Builder(HWCloudPhoneActivity.this).asConfirm("", "还原剪贴板后，长按内容可直接粘贴到输入框\n", () -> {
                                SPUtils.getInstance().put("openClipboard", false);
                                changeClipboardState();
                            }).setCancelText("取消").setConfirmText("还原").show();
                        } else {
                            new XPopup.Builder(HWCloudPhoneActivity.this).asConfirm("", "增强后可粘贴内容增加至10个需手动复制\n", () -> {
                                SPUtils.getInstance().put("openClipboard", true);
                                changeClipboardState();
                            }).setCancelText("取消").setConfirmText("增强").show();
                        }
                        break;
                    case 4:
                        // getClipboardContent must run first. It rebuilds mTexts, and
                        // showClipboardDialog hands that list to its adapter.
                        getClipboardContent();
                        showClipboardDialog();
                        break;
                    case 2:
                        //隐藏虚拟键
                        changeNavBarStatus(menuBean);
                        break;
                    case 6:
                        exitPhone();
                        HWCloudPhoneActivity.this.finish();
                        break;
                    case 7:
                        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
                        SPUtils.getInstance().put("stayOnStandby", !stayOnStandby);
                        mMenuBeans.get(mMenuBeans.size() - 2).setIcon(!stayOnStandby ? R.drawable.switch_o : R.drawable.switch_c);
                        mMenuAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        resetView();
        connectPhone();
    }

    /**
     * Each virtual-key button sends a key-down and then a key-up event for back, home or
     * app-switch through this activity's own dispatchKeyEvent, so one tap becomes one full key
     * press. The left-hand and right-hand bars share the same three actions.
     */
    @Override
    public void onClick(View v) {
        if (v == mBackBtn || v == mBackBtnRight) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (v == mHomeBtn || v == mHomeBtnRight) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        } else if (v == mMenuBtn || v == mMenuBtnRight) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APP_SWITCH));
        }
    }

    /**
     * Toggles the stored isShowVirtual flag, changes the bean's title and icon to offer the
     * opposite action, and reapplies the bar layout for currentRotation. Both the menu and the
     * bars therefore always follow the same preference value.
     */
    private void changeNavBarStatus(MenuBean menuBean) {
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        if (isShowVirtual) {
            SPUtils.getInstance().put("isShowVirtual", false);
            menuBean.setTitle("显示虚拟键");
            menuBean.setIcon(R.drawable.i17);
        } else {
            SPUtils.getInstance().put("isShowVirtual", true);
            menuBean.setTitle("隐藏虚拟键");
            menuBean.setIcon(R.drawable.i18);
        }
        mMenuAdapter.notifyDataSetChanged();
        changeNavBarUI(currentRotation);
    }

    /**
     * Hides both bars first so that at most one can be visible. It then shows the right-hand bar
     * for rotation 8 and the bottom bar for rotation 0, but only while the preference is on. Any
     * other rotation, including the starting value -1, leaves both bars hidden. Example: with the
     * preference on and rotation 8, only mNavBarRight becomes visible.
     */
    private void changeNavBarUI(int rotation) {
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mNavBarRight.setVisibility(View.GONE);
        mNavBar.setVisibility(View.GONE);
        if (isShowVirtual) {
            if (rotation == 8) {
                mNavBarRight.setVisibility(View.VISIBLE);
            } else if (rotation == 0) {
                mNavBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These fields are copied from Intent extras by initData. getDeviceInfo writes the same extra
     * keys into the Bundle it launches with, which is how the next activity receives them.
     */
    String userId;
    private TextView mTvDeviceName;
    private TextView mTvDeviceId;
    private ImageView mIvDeviceIcon;
    private String mName;
    private String mToken;
    private String mId;
    private String mIcon;
    private String mUphoneId;
    /**
     * Cloud id of the device shown now. getDeviceInfo compares a picked device's cloud id with it
     * and ignores a pick of the current device.
     */
    private String code;

    /**
     * Every missing extra leaves its field null. No check is made here; the values go straight
     * into request headers and the SDK connect map.
     */
    private void initData() {
        cloudPhoneIp = getIntent().getStringExtra("cloudPhoneIp");
        cloudPhonePort = getIntent().getStringExtra("cloudPhonePort");
        cloudPhoneSessionId = getIntent().getStringExtra("cloudPhoneSessionId");
        cloudPhoneTicket = getIntent().getStringExtra("cloudPhoneTicket");
        cloudPhoneAesKey = getIntent().getStringExtra("cloudPhoneAesKey");
        cloudPhoneAuthTs = getIntent().getStringExtra("cloudPhoneAuthTs");
        userId = getIntent().getStringExtra("userId");
        mName = getIntent().getStringExtra("deviceName");
        mToken = getIntent().getStringExtra("token");
        mId = getIntent().getStringExtra("id");
        mIcon = getIntent().getStringExtra("icon");
        mUphoneId = getIntent().getStringExtra("uphoneId");
        code = getIntent().getStringExtra("code");
    }

    /**
     * Fills the drawer header with this device's name, id and icon, then requests the list of the
     * account's other devices.
     */
    private void resetView() {
        mTvDeviceName.setText(mName);
        mTvDeviceId.setText("ID：" + mId);
        Glide.with(this).load(mIcon).into(mIvDeviceIcon);
        getAllDevices();
    }

    /**
     * Saves the picked position (0 to 2) under gradeLevel and sends the shared media map back to
     * the running session. Both mMediaConfig and mCloudPhone must already be set by connectPhone.
     * The keys set at connect time are resent too, because the same map is reused.
     */
    private void setSelectGradeLevel(int gradePosition) {
        SPUtils.getInstance().put("gradeLevel", gradePosition);
        mMediaConfig.put("stream_width", String.valueOf(0));
        mMediaConfig.put("stream_height", String.valueOf(0));
        mMediaConfig.put("bitrate", String.valueOf(0));
        mCloudPhone.setMediaConfig(mMediaConfig);
    }

    /**
     * Requests the account's device list with nameSort 2 and fills the drawer list with it. A 401
     * code calls logout on MainActivity's Flutter channel and closes this screen. Any other
     * non-200 code, and any network error, leave the list empty and show nothing. Picking a device
     * leads to getDeviceInfo, and for one supplier code the config is fetched first through
     * getConfig.
     */
    private void getAllDevices() {
        RequestParams params = new RequestParams(Config.HOST + "userProduct/list");
        params.addHeader("Authorization", mToken);
        params.addHeader("language", IntlUtil.getLanguageCode());
        params.addParameter("nameSort", 2);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    } else if (jsonObject.getInt("code") != 200) {
                        return;
                    }
                    String data = jsonObject.getString("data");
                    List<Device> devices = GsonUtils.fromJson(data, new TypeToken<List<Device>>() {
                    }.getType());
                    // Removes the current device, the one whose code equals mId. The loop breaks
                    // right after the removal, so the for-each never continues over the list it
                    // just changed.
                    for (Device device : devices) {
                        if (device.getCode().equals(mId)) {
                            devices.remove(device);
                            break;
                        }
                    }
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(HWCloudPhoneActivity.this));
                    // The same devices list backs both the adapter and the click lookup below, so
                    // a position always maps to the device shown at that row.
                    DeviceAdapter deviceAdapter = new DeviceAdapter(devices, mId);
                    mRecyclerView.setAdapter(deviceAdapter);
                    deviceAdapter.setOnItemClickListener((adapter, view, position) -> {
                        // Clicks less than one second apart are ignored. Example: a click at t=0
                        // is handled, one at t=600 ms is dropped, and one at t=1200 ms is handled
                        // again.
                        final long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastClickTime) < 1000) return;
                        lastClickTime = currentTime;
                        Device device = devices.get(position);
                        Log.e(TAG, "来吧宝贝" + device.getAuthType());
                        // For this supplier code, the shared-token config value is fetched first
                        // and passed to getDeviceInfo. Every other supplier goes straight to
                        // getDeviceInfo with an empty string.
                        if (device.getSupplierCode().equals("baiduyun")) {
                            getConfig(new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String configResult) {
                                    try {
                                        Log.e(TAG, configResult);
                                        JSONObject jsonObject = new JSONObject(configResult);
                                        if (jsonObject.getInt("code") == 401) {
                                            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", configResult);
                                            HWCloudPhoneActivity.this.finish();
                                            return;
                                        } else if (jsonObject.getInt("code") != 200) {
                                            ToastUtils.showLong(jsonObject.getString("msg"));
                                            return;
                                        }
                                        // The config value is read as a string from
                                        // data.connect_token_shared_v2 and forwarded to
                                        // getDeviceInfo unchanged.
                                        String tokenShared = jsonObject.getJSONObject("data").getString("connect_token_shared_v2");
                                        if (device.getAuthType() == 1 && tokenShared.equals("0") && device.getSupplierCode().equals("huaweiyun")) {
                                            ToastUtils.showLong("当前设备已授权");
                                            return;
                                        }
                                        getDeviceInfo(device, tokenShared);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable, boolean b) {
                                    ToastUtils.showShort(throwable.getLocalizedMessage());
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException e) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        } else {
                            // For the supplier code that maps back to this same activity class, a
                            // device with authType 1 is refused with a centred toast, and no
                            // connect request is sent.
                            if (device.getAuthType() == 1 && device.getSupplierCode().equals("huaweiyun")) {
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("当前设备已授权");
                                return;
                            }

                            getDeviceInfo(device, "");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fetches the single public config key connect_token_shared_v2 with the same auth and language
     * headers as the other requests. It returns xUtils' Cancelable, and the callback receives the
     * raw response body.
     */
    private Callback.Cancelable getConfig(Callback.CommonCallback<String> commonCallback) {
        RequestParams params = new RequestParams(Config.HOST + "public/get/config");
        params.addHeader("Authorization", mToken);
        params.addHeader("language", IntlUtil.getLanguageCode());
        params.addQueryStringParameter("key", "connect_token_shared_v2");
        return x.http().get(params, commonCallback);
    }

    /**
     * Asks the backend for the chosen device's connect data and switches to that device. The
     * supplier code selects both the endpoint and the activity class to launch. A code that
     * matches none of the names falls through to the last endpoint and to BaiduCloudPhoneActivity.
     */
    private void getDeviceInfo(Device device, String tokenShared) {
        // Picking the device already on screen does nothing.
        if (device.getCloudId().equals(code)) return;
        if (mMenuView.isDrawerLayoutIsOpen()) mMenuView.closeDrawerLayout();
        String supplierCode = device.getSupplierCode();
        RequestParams params = new RequestParams(Config.HOST + (supplierCode.equals("baiduyun") ? "phone/connect/phone/v2" : supplierCode.equals("haimayun") ? "phone/hmy/connect" : supplierCode.equals("huaweiyun") ? "phone/hwy/connect" : supplierCode.equals("zijieyunweihon") ? "phone/zjy/connectWH" : "phone/zjy/connect"));
        params.addHeader("Authorization", mToken);
        params.addHeader("language", IntlUtil.getLanguageCode());
        params.addQueryStringParameter("cloudId", device.getCloudId());
        // idleTime is sent only for this supplier code: 86400 when stayOnStandby is on, otherwise
        // 300.
        if (supplierCode.equals("baiduyun")) {
            boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
            params.addParameter("idleTime", stayOnStandby ? 86400 : 300);
        }
        params.addQueryStringParameter("type", "cph_app_server");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Cancels a pending connect retry so that it cannot restart the session that
                    // is about to be replaced.
                    if (countDownTimer != null) countDownTimer.cancel();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        HWCloudPhoneActivity.this.finish();
                        return;
                    } else if (jsonObject.getInt("code") != 200) {
                        ToastUtils.showLong(jsonObject.getString("msg"));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The old handle is copied into phone before the field is cleared, so the
                    // thread below can keep polling its state after exitPhone starts the teardown.
                    ICloudPhone phone = mCloudPhone;
                    if (mCloudPhone != null) {
                        exitPhone();
                        mCloudPhone = null;
                    }

                    // accessKeyId and apiToken go through decodeAES and then replaceLM, which
                    // trims the decrypted text to its leading letters and digits. accessKey is
                    // passed on as received.
                    if (supplierCode.equals("haimayun")) {
                        String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                        String apiToken = jsonObject.getJSONObject("data").getString("apiToken");
                        String accessKey = jsonObject.getJSONObject("data").getString("accessKey");
                        String decodedAccessKeyId = replaceLM(decodeAES(accessKeyId));
                        String decodedApiToken = replaceLM(decodeAES(apiToken));
                        bundle.putString("accessKeyId", decodedAccessKeyId);
                        bundle.putString("apiToken", decodedApiToken);
                        bundle.putString("accessKey", accessKey);
                    }
                    if (supplierCode.equals("baiduyun")) {
                        String deviceInfo = JsonUtils.getString(jsonObject, "data");
                        JSONObject jo = jsonObject.getJSONObject("data");
                        // If grantControl or isAuthorizedOperate is absent, the defaults are
                        // CONTROL and 0. deviceInfo carries the whole data object as a JSON
                        // string.
                        String grantControl = jo.has("grantControl") ? JsonUtils.getString(jo, "grantControl") : "CONTROL";
                        int isAuthorizedOperate = jo.has("isAuthorizedOperate") ? JsonUtils.getInt(jo, "isAuthorizedOperate") : 0;
                        bundle.putString("deviceInfo", deviceInfo);
                        bundle.putString("grantControl", grantControl);
                        bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
                    }
                    // Both supplier codes read the same fields. isWhZjPhone is true only for the
                    // code ending in weihon.
                    if (supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon")) {
                        String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                        String accessKeySecret = jsonObject.getJSONObject("data").getString("accessKeySecret");
                        String zj_token = jsonObject.getJSONObject("data").getString("token");
                        bundle.putString("productId", jsonObject.getJSONObject("data").getString("productId"));
                        bundle.putString("accessKey", accessKeyId);
                        bundle.putString("secretAccessKey", accessKeySecret);
                        bundle.putString("zj_token", zj_token);
                        bundle.putString("userId", device.getUserId() + "");
                        bundle.putBoolean("isWhZjPhone", supplierCode.equals("zijieyunweihon"));
                    }

                    // These are the same extra keys that initData reads, so a new instance of this
                    // activity connects with these values.
                    if (supplierCode.equals("huaweiyun")) {
                        String ip = jsonObject.getJSONObject("data").getString("ip");
                        String port = jsonObject.getJSONObject("data").getString("port");
                        String sessionId = jsonObject.getJSONObject("data").getString("session_id");
                        String ticket = jsonObject.getJSONObject("data").getString("ticket");
                        String aesKey = jsonObject.getJSONObject("data").getString("aes_key");
                        String authTs = jsonObject.getJSONObject("data").getString("auth_ts");
                        bundle.putString("cloudPhoneIp", ip);
                        bundle.putString("cloudPhonePort", port);
                        bundle.putString("cloudPhoneSessionId", sessionId);
                        bundle.putString("cloudPhoneTicket", ticket);
                        bundle.putString("cloudPhoneAesKey", aesKey);
                        bundle.putString("cloudPhoneAuthTs", authTs);
                        bundle.putString("userId", device.getUserId() + "");
                    }
                    // Fields common to every supplier. The token is passed along so the next
                    // screen can call the backend too.
                    bundle.putString("icon", device.getIcon());
                    bundle.putString("deviceName", device.getName());
                    bundle.putString("id", device.getCode());
                    bundle.putString("code", device.getCloudId());
                    bundle.putString("uphoneId", device.getId());
                    bundle.putString("token", mToken);
                    bundle.putInt("authType", device.getAuthType());
                    bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                    bundle.putString("supplierCode", supplierCode);
                    Log.e(TAG, "弟弟哈哈--: " + device.getAuthType());
                    // Polls every 30 ms off the UI thread until the old session reports
                    // STATE_DEINIT, so the next activity starts only after the teardown. If no
                    // session existed, the loop is skipped. The launch and the finish of this
                    // activity are posted back to the UI thread.
                    new Thread(() -> {
                        while (phone != null && phone.getState() != STATE_DEINIT) SystemClock.sleep(30);
                        runOnUiThread(() -> {
                            // The two zj supplier codes launch ZjCloudPhoneActivity, huaweiyun
                            // relaunches this class, and every other code launches
                            // BaiduCloudPhoneActivity.
                            ActivityUtils.startActivity(bundle,
                                    !(supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon")) ? supplierCode.equals("huaweiyun") ? HWCloudPhoneActivity.class : BaiduCloudPhoneActivity.class : ZjCloudPhoneActivity.class);
                            HWCloudPhoneActivity.this.finish();
                        });
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(throwable.getLocalizedMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Returns the leading run of ASCII letters and digits, cutting at the first other character.
     * Example: for "abc12" followed by two control bytes, the loop stops at index 5 and returns
     * "abc12". A string with only letters and digits is returned whole, and an empty string gives
     * an empty string. A '-' or a space inside a value also ends the result at that point.
     */
    public String replaceLM(String str) {
        char[] chars = str.toCharArray();
        int i = str.length();
        for (int j = 0; j < str.length(); j++) {
            if (!isAlphanumeric(String.valueOf(chars[j]))) {
                i = j;
                break;
            }
        }
        return str.substring(0, i);
    }

    /**
     * Compiles the pattern on every call. A one-character string matches only if it is an ASCII
     * letter or digit. An empty string never matches, because the pattern requires at least one
     * character.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        if (!pattern.matcher(str).matches()) return false;
        return true;
    }

    /**
     * Base64-decodes the input with default flags and decrypts it with AES in CBC mode without
     * padding, using the key and IV bytes below encoded in the platform default charset. With no
     * padding, the decoded length must be a multiple of 16 bytes, or doFinal throws. Any
     * exception, including a key of the wrong length, is printed and returns an empty string,
     * which replaceLM leaves empty.
     */
    public String decodeAES(String encryptedData) {
        try {
            String key = "YOUR_AES_KEY_16B";
            byte[] keyBytes = key.getBytes();

            // 向量值
            byte[] ivBytes = "70099b7519e83693".getBytes();

            // 创建密钥规范
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // 创建 IV 规范
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] encryptedBytes = Base64.decode(encryptedData, 0);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            // The bytes are read as UTF-8. With NoPadding, any filler the sender appended is still
            // present here, and replaceLM cuts it off.
            return new String(decryptedBytes, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Holds only the visible beans. changeClipboardState replaces its list through setList
     * whenever the visibility of an item changes.
     */
    private MenuAdapter mMenuAdapter;

    /**
     * Rebuilds the menu from the openClipboard preference. When it is on, the clipboard list item
     * is shown and the toggle gets the "on" icon and the restore title; when it is off, the list
     * item is hidden and the toggle offers to enhance. The visible list is rebuilt from
     * mMenuBeans, so hidden items take no position in the adapter.
     */
    private void changeClipboardState() {
        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
        mMenuBeans.get(3).setHide(!openClipboard);
        mMenuBeans.get(2).setIcon(openClipboard ? R.drawable.switch_o : R.drawable.switch_c);
        mMenuBeans.get(2).setTitle(openClipboard ? "还原剪切板" : "增强剪切板");
        List<MenuBean> visibleBeans = new ArrayList<>();
        for (MenuBean menuBean : mMenuBeans) {
            if (!menuBean.getHide()) visibleBeans.add(menuBean);
        }
        mMenuAdapter.setList(visibleBeans);

    }

    /**
     * Adapter of the clipboard dialog. It is created from mTexts as that list is at dialog time,
     * and deleteClipboardItem refreshes it.
     */
    private ClipboardAdapter adapter;

    /**
     * Builds a dialog that cannot be dismissed by back or by an outside tap; only the close icon
     * closes it. The adapter is given the current mTexts list itself, so the delete and clear
     * actions change what it shows and then call notifyDataSetChanged. Copy sends the item to the
     * cloud phone, and delete passes its position as text.
     */
    private void showClipboardDialog() {
        View v = View.inflate(this, R.layout.dialog_clipboard, null);
        tvClipboardCount = v.findViewById(R.id.tvClipboardCount);
        ImageView ivClipboardClose = v.findViewById(R.id.ivClipboardClose);
        Button btnClipboardClean = v.findViewById(R.id.btnClipboardClean);
        RecyclerView rvClipboard = v.findViewById(R.id.rvClipboard);
        // The label shows the ten-entry cap, then a slash, then the current count, for example
        // "10/3" for three entries.
        tvClipboardCount.setText("10/" + mTexts.size());
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.myDialog_Common).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(v);
        dialog.show();
        rvClipboard.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClipboardAdapter(mTexts);
        rvClipboard.setAdapter(adapter);
        adapter.setCopyOnListener(s -> {
            sendClipboardText(s);
        });
        adapter.setOnDeleteListener(position -> {
            deleteClipboardItem(position + "");
        });
        ivClipboardClose.setOnClickListener(view -> dialog.cancel());
        btnClipboardClean.setOnClickListener(view -> {
            // After confirmation, the history is emptied in three places: the in-memory list, the
            // system clipboard and the stored string.
            new XPopup.Builder(this).asConfirm("", "将会删除所有剪贴板内容\n确认清空？", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    mTexts.clear();
                    ClipboardUtils.clear();
                    SPUtils.getInstance().put("clipboard", "");
                    tvClipboardCount.setText("10/0");
                    adapter.notifyDataSetChanged();
                }
            }).setConfirmText("确认").setCancelText("取消").show();
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Removes one entry and rewrites the stored comma-joined string from the remaining entries,
     * each encoded with toStored. Index 0 holds the newest entry, where getClipboardContent puts
     * text taken from the system clipboard, so deleting it also empties the system clipboard;
     * otherwise the next getClipboardContent would add that text back. Example: with entries a, b
     * and c, removing index 1 stores "a,c".
     */
    private void deleteClipboardItem(String position) {
        int index = Integer.parseInt(position);
        String text = "";
        if (index == 0) ClipboardUtils.copyText("");
        mTexts.remove(index);
        for (int i = 0; i < mTexts.size(); i++) {
            if (i == mTexts.size() - 1) {
                text += ClipboardAdapter.toStored(mTexts.get(i));
            } else {
                text += ClipboardAdapter.toStored(mTexts.get(i)) + ",";
            }
        }
        // Once the last entry is gone, the stored string becomes empty and the system clipboard is
        // cleared as well.
        if (mTexts.size() == 0) {
            SPUtils.getInstance().put("clipboard", "");
            ClipboardUtils.copyText("");
        } else {
            SPUtils.getInstance().put("clipboard", text);
        }
        tvClipboardCount.setText("10/" + mTexts.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Decoded history, newest first, with at most ten entries. getClipboardContent replaces it
     * with a new list, and the cap can leave it as a subList view of that list.
     */
    private List<String> mTexts = new ArrayList<>();

    /**
     * Sends the text's bytes to the cloud phone's clipboard and registers a listener that shows a
     * toast when the cloud clipboard changes. The listener is registered again on every call.
     * mCloudPhone must be set.
     */
    private void sendClipboardText(String s) {
        Log.e(TAG, "====copy start=" + s);
        mCloudPhone.sendClipboardData(ConvertUtils.string2Bytes(s + ""));
        Log.e(TAG, "====copy end=" + s);
        mCloudPhone.registerClipboardListener(new CloudPhoneClipboardListener() {
            @Override
            public void onClipboardChange(byte[] bytes) {
                ToastUtils.showShort("复制成功，去粘贴～");
            }
        });
    }

    /**
     * Merges the system clipboard into the stored history and reloads mTexts from it. The current
     * clipboard text, encoded with toStored, is put first unless the stored string already
     * contains it. That check runs on the whole joined string, so text that matches part of
     * another entry counts as present. Example: stored "a,b" with clipboard "c" gives "c,a,b",
     * while clipboard "a" leaves "a,b" unchanged. If both are empty, the method returns early and
     * mTexts keeps its old contents.
     */
    private void getClipboardContent() {
        String clipboard = SPUtils.getInstance().getString("clipboard");
        String text = ClipboardAdapter.toStored(ClipboardUtils.getText().toString().trim());
        if (!TextUtils.isEmpty(text) && !clipboard.contains(text)) {
            clipboard = text + "," + clipboard;
        }
        if (TextUtils.isEmpty(clipboard)) return;
        // The string is split on commas, and each part is decoded back with fromStored.
        String[] split = clipboard.split(",");
        mTexts = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            mTexts.add(ClipboardAdapter.fromStored(split[i]));
        }
        // If there are eleven or more parts, only the first ten, the newest, are kept. The write
        // below then drops the older entries from storage as well.
        if (mTexts.size() > 10) {
            mTexts = mTexts.subList(0, 10);
        }
        String newText = "";
        for (int i = 0; i < mTexts.size(); i++) {
            if (i == mTexts.size() - 1) {
                newText += ClipboardAdapter.toStored(mTexts.get(i));
            } else {
                newText += ClipboardAdapter.toStored(mTexts.get(i)) + ",";
            }
        }
        SPUtils.getInstance().put("clipboard", newText);
    }

    /**
     * Called when the stream first appears, after a reconnect, and when the app returns to the
     * foreground. It pushes the local clipboard text to the cloud phone if there is text and a
     * session exists, and then folds that text into the stored history.
     */
    void copyClipboardContent() {
        String text = ClipboardUtils.getText().toString().trim();
        Log.e("copyClipboardContent", text);
        if (!TextUtils.isEmpty(text) && mCloudPhone != null) {
            sendClipboardText(text);
        }
        getClipboardContent();
    }

    /**
     * Asks the backend to restart the device identified by mUphoneId. A 401 code triggers the
     * Flutter logout. Any other response shows the success toast and finishes, whatever code it
     * carries. A network error ends the session and finishes the activity.
     */
    private void reset() {
        RequestParams params = new RequestParams(Config.HOST + "phone/restart/" + mUphoneId);
        params.addHeader("Authorization", mToken);
        params.addHeader("language", IntlUtil.getLanguageCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        HWCloudPhoneActivity.this.finish();
                        return;
                    }
                    ToastUtils.showShort("操作成功!");
                    finish();
                } catch (JSONException e) {
                    // A response body that is not valid JSON is rethrown as an unchecked
                    // exception, not ignored.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(throwable.getLocalizedMessage());
                exitPhone();
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reports whether any decoder on the device, searched across all codecs, accepts HEVC at 1920
     * by 1080. It is static and changes no state of the activity.
     */
    public static boolean isSupportH265() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080);
        return mediaCodecList.findDecoderForFormat(mediaFormat) != null;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        // The full-screen flags are re-applied only after onPause has marked the activity as
        // backgrounded; a first resume skips this step.
        if (mIsActivityBackground) {
            setFullScreen();
        }
        mIsActivityBackground = false;
        super.onResume();
    }

    /**
     * Hides the status bar and navigation bar with sticky immersive flags and lets the window
     * extend into the display cutout. On Android P and later this uses layoutInDisplayCutoutMode;
     * on older versions it uses CasAdaptPhoneUtils. The attributes read at the start are written
     * back at the end, so the cutout and visibility settings take effect together.
     */
    private void setFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flag = window.getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(flag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            CasAdaptPhoneUtils.getInstance().adaptPhoneNotch(this, lp);
        }
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.setAttributes(lp);
    }

    // state codes reported by the cloud phone SDK
    private void processStateChangeMsg(int state) {
        // Runs on the main thread through the handler. Codes 769, 1537 to 1543, 2560, 3584, 4096
        // and 65535 end the session and close the activity, most of them with a toast. Code 770
        // only shows a toast, and 2308, 3840 and 4353 only log. Code 2048 reveals the stream and
        // starts the per-second latency display. Codes 2048, 3072 and 5120 push the local
        // clipboard to the cloud phone, and 6400 needs a second press within three seconds to
        // exit.
        Log.e(TAG, "processStateChangeMsg => " + state);
        switch (state) {
            case 769:
                Log.e(TAG, "连接服务器失败，请稍后重试");
                ToastUtils.showLong("云机已在其他设备启动，请等待一分钟后再试");
                exitPhone();
                finish();
                break;
            case 770:
                Log.e(TAG, "连接被占用，请稍后重试");
                ToastUtils.showLong("连接被占用，请稍后重试");
                break;
            case 1537:
            case 1538:
            case 1539:
            case 1540:
            case 1541:
            case 1542:
                Log.e(TAG, "认证失败");
                ToastUtils.showLong("认证失败");
                exitPhone();
                finish();
                break;
            case 1543:
                Log.e(TAG, "登录信息失效，请重新登录");
                ToastUtils.showLong("示例平台登录信息失效，请重新登录");
                exitPhone();
                finish();
                break;
            case 2048:
                // On the first display, the loading view gives way to the stream and the float
                // menu, and the menu view receives the drawer it controls.
                mLoadingLL.setVisibility(View.GONE);
                mFrameLayout.setVisibility(View.VISIBLE);
                mMenuView.setVisibility(View.VISIBLE);
                mMenuView.setDrawerLayout(mDrawerLayout);
                // The task runs every 1000 ms on the Timer's own thread, so the text update is
                // posted with runOnUiThread. Once mCloudPhone is null it shows 0ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvPing.setText(mCloudPhone != null ? mCloudPhone.getRtt() + "ms" : "0ms");
                            }
                        });
                    }
                }, 0, 1000);
                uploadUmeng(getCurrentTime());
                // Registers the toast listener for cloud clipboard changes before
                // copyClipboardContent pushes the local clipboard.
                mCloudPhone.registerClipboardListener(new CloudPhoneClipboardListener() {
                    @Override
                    public void onClipboardChange(byte[] bytes) {
                        ToastUtils.showShort("复制成功，去粘贴～");
                    }
                });
                copyClipboardContent();
                break;
            case 2308:
            case 4353:
                Log.e(TAG, "启动失败");
                break;
            case 2560:
                Log.e(TAG, "与服务器连接断开，请重新进入");
                ToastUtils.showLong("重连失败!");
                exitPhone();
                finish();
                break;
            case 3072:
                Log.e(TAG, "CAS_RECONNECT_SUCCESS");
                copyClipboardContent();
                break;
            case 3584:
                Log.e(TAG, "试玩时间已到");
                ToastUtils.showLong("试玩时间已到");
                exitPhone();
                finish();
                break;
            case 3840:
                Log.e(TAG, "由于您长时间未操作游戏，服务断开");
                break;
            case 4096:
                exitPhone();
                finish();
                break;
            case 5120:
                Log.e(TAG, "processStateChangeMsg => CAS_SWITCH_FOREGROUND_SUCCESS");
                copyClipboardContent();
                break;
            case 6400:
                Log.e(TAG, "CAS_BACK_HOME");
                // mBackClickTime starts at 0, so the first press always shows the hint. A second
                // press 2 s later exits. A second press 4 s later shows the hint again and starts
                // a new three-second window.
                if (System.currentTimeMillis() - mBackClickTime > 3 * 1000) {
                    mBackClickTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                } else {
                    exitPhone();
                    finish();
                }
                break;
            case 65535:
                Log.e(TAG, "与服务器连接断开，请重新进入");
                ToastUtils.showLong("与服务器连接断开，请重新进入");
                exitPhone();
                finish();
                break;
            default:
                Log.e(TAG, "processStateChangeMsg => defaultdefaultdefaultdefault");
        }
    }

    private String initTime;

    private void uploadUmeng(String initEndTime) {
        Map<String, String> event = new HashMap<>();
        event.put("event_id", "page");
        event.put("event_time", getCurrentTime());
        event.put("page_name", "device");
        event.put("type", "page");
        event.put("init_time", initTime);
        event.put("init_end_time", initEndTime);
    }

    /**
     * Creates a new formatter on each call, using the device's default locale and time zone.
     */
    private String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(curDate);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityBackground = true;
    }

    /**
     * Holds -1 until the first orientation callback, which makes sure setRotation applies the
     * first value it receives. While it is -1, changeNavBarUI shows neither bar.
     */
    private int currentRotation = -1;
    /**
     * Time of the last back press that showed the exit hint in state 6400.
     */
    private long mBackClickTime;
    private LinearLayout mDrawerLayout;

    /**
     * Maps the cloud phone's orientation code to a requested screen orientation and recomputes the
     * virtual-key bar. Codes above 24 are ignored, and a code equal to the current one is skipped.
     * Codes 1 and 8 give sensor landscape, 2 and 16 reverse portrait, 3 and 24 reverse landscape,
     * and 0 or any other value up to 24, negatives included, gives portrait. Example: code 8
     * requests sensor landscape, stores 8 and shows the right-hand bar.
     */
    public void setRotation(int rotation) {
        if (rotation > 24) return;
        if (currentRotation != rotation) {
            switch (rotation) {
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case 3:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case 8:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 16:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case 24:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
            currentRotation = rotation;
            changeNavBarUI(currentRotation);
        }
    }

    /**
     * Delivered on the main thread when a LogoutMessage is posted to EventBus, for which onCreate
     * registered this activity. It finishes every tracked activity except MainActivity and
     * instances of this class, skipping the last list entry because of the loop bound. It then
     * ends this session and finishes this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage event) {
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (int i = 0; i < activityList.size() - 1; i++) {
            Activity activity = activityList.get(i);
            if (!(activity instanceof MainActivity) && !(activity instanceof HWCloudPhoneActivity)) {
                ActivityUtils.finishActivity(activity);
            }
        }
        exitPhone();
        finish();
    }

    /**
     * Undoes onCreate: ends the session, stops the latency timer and any pending connect retry,
     * and unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        exitPhone();
        if (timer != null) timer.cancel();
        if (countDownTimer != null) countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
        Log.e(TAG, "super.onDestroy");
        super.onDestroy();
    }

    /**
     * Ends the stream and then deinitialises the SDK instance. The field stays set, which is why
     * getDeviceInfo clears it separately. Before connectPhone has created an instance, this method
     * does nothing.
     */
    public void exitPhone() {
        if (mCloudPhone != null) {
            mCloudPhone.exitCloudPhone();
            mCloudPhone.deinit();
        }
    }

    /**
     * Sends each orientation code to the handler as CHANGE_ROTA with the code in arg1, so that
     * setRotation runs on the main thread.
     */
    class CloudPhoneOrientationListener implements CloudPhoneOrientationChangeListener {
        @Override
        public void onOrientationChange(int orientation) {
            Message msg = new Message();
            msg.what = CHANGE_ROTA;
            msg.arg1 = orientation;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created along with the activity, scheduled from state 2048 and cancelled in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * what codes for the handler. They only need to be distinct from one another within
     * handleMessage.
     */
    private static final int CHANGE_ROTA = 100;
    private static final int MSG_CONNECT_FAILED = 102;
    private static final int MSG_STATE_CHANGE = 103;
    private static final int MSG_SHOW_TRAIL_PLAY_TIMEOUT = 104;
    private static final int MSG_RECONNECT_FAILED = 105;
    /**
     * The value getDeviceInfo waits for from the old session's getState before it launches the
     * next activity.
     */
    private static final int STATE_DEINIT = 1;

    /**
     * Sends each state code to the handler in arg1 and the error text in obj. It also calls
     * mCasListener directly on the callback's own thread, without going through the handler.
     */
    class CloudPhoneStateListenerImpl implements CloudPhoneStateListener {
        @Override
        public void onNotify(int state, String errorMsg) {
            Message msg = new Message();
            msg.what = MSG_STATE_CHANGE;
            msg.arg1 = state;
            msg.obj = errorMsg;
            handler.sendMessage(msg);
            if (mCasListener != null) {
                mCasListener.onStateChange(state, errorMsg);
            }
        }
    }

    /**
     * Keys of the connect map and media map that connectPhone builds. getDeviceInfo reads fields
     * with these same names from the backend's data object and passes them on as extras.
     */
    public static final String AUTH_TS = "auth_ts";
    public static final String SESSION_ID = "session_id";
    public static final String QUALITY = "quality";
    public static final String FRAME_TYPE = "frame_type";
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String AES_KEY = "aes_key";
    public static final String TICKET = "ticket";
    public static final String BACKGROUND_TIMEOUT = "background_timeout";
    public static final String AVAILABLE_PLAYTIME = "available_playtime";
    public static final String TOUCH_TIMEOUT = "touch_timeout";
    public static final String USER_ID = "user_id";
    /**
     * Filled from Intent extras by initData and read only by connectPhone, where they make up the
     * SDK connect parameters.
     */
    String cloudPhoneIp;
    String cloudPhonePort;
    String cloudPhoneSessionId;
    String cloudPhoneTicket;
    String cloudPhoneAesKey;
    String cloudPhoneAuthTs;

}
