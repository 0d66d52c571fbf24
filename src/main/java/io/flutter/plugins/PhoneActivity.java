/*
 * Streams a cloud phone full screen through the Ddy SDK and forwards local input to it. onCreate
 * reads the user and cloud ids from the intent and hooks up the shake sensor. Every onResume logs
 * into the SDK, and the returned UCID drives initData, which fetches the order detail, builds the
 * media helper over videoContainer, registers handlers for requests from the remote side and
 * starts playback. onPause tears the helper down, so each resume rebuilds the session, and
 * failures in the order lookup, in playback or in error-exit actions close the activity.
 */
package io.flutter.plugins;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.cyjh.ddy.media.bean.DdyUserInfo;
import com.cyjh.ddy.media.media.ActionCode;
import com.cyjh.ddy.media.media.listener.IHwySDKListener;
import com.cyjh.ddy.media.media.listener.IHwySdkFuncProcess;
import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;
import com.cyjh.ddysdk.device.camera.DdyDeviceCameraWebrtcHelper;
import com.cyjh.ddysdk.device.command.DdyDeviceCommandContract;
import com.cyjh.ddysdk.device.command.DdyDeviceCommandHelper;
import com.cyjh.ddysdk.device.media.DdyDeviceMediaContract;
import com.cyjh.ddysdk.device.media.DdyDeviceMediaHelper;
import com.cyjh.ddysdk.order.DdyOrderContract;
import com.cyjh.ddysdk.order.DdyOrderHelper;
import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo;
import com.cyjh.ddysdk.order.base.bean.NoticeSyncInfo;
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone;
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneActivity extends AppCompatActivity{

    private long userId = 0;//用户ID
    private long cloudId = 0;//云机ID
    private LinearLayout videoContainer;
    /**
     * Media session for the current resume. It stays null until the first SDK login succeeds and
     * is replaced on every later login.
     */
    private DdyDeviceMediaHelper hwyManager;
    SensorManagerHelper sensorHelper;

    /**
     * Key prefix that records, per cloud id, which root state was last requested successfully; the
     * nroot handler reads and writes it.
     */
    public static final String ROOT_TIP_ORDERID = "root_tip";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide(); // 若隐藏actionbar
        }
        // Hides the status bar so the stream fills the whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cloud_phone);

        // Both ids are read with getIntExtra, so the caller must put them as int extras. A missing
        // extra, or one stored as a long, yields 0.
        userId = getIntent().getIntExtra("userId", 0);
        cloudId = getIntent().getIntExtra("cloudId", 0);
        initView();
    }
    private View rightView, bottomView;
    private void initView(){
        videoContainer = findViewById(R.id.videoContainer);
        rightView = findViewById(R.id.rightView);
        bottomView = findViewById(R.id.bottomView);
        sensorHelper = new SensorManagerHelper(this);
        // A physical shake of the device is sent on to the cloud phone as a shake command.
        sensorHelper.setOnShakeListener(() -> shake());
    }


    private void shake(){
        // Sends whatever orderInfo holds at call time. That field is set only after
        // requestOrderDetail succeeds, so a shake before then sends its current value, and the
        // result is only logged.
        DdyDeviceCommandHelper.getInstance().shake(orderInfo, new DdyDeviceCommandContract.Callback<String>() {
            @Override
            public void success(String s) {
                Log.e("kkk","success");
            }

            @Override
            public void failuer(DdyDeviceErrorConstants ddyDeviceErrorConstants, String s) {
                Log.e("kkk","failuer");
            }
        });
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here rather than in onDestroy means that leaving the screen even briefly ends
        // the stream, and onResume then logs in and rebuilds it.
        uninitData();//销毁资源
        DdyDeviceCameraWebrtcHelper.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userId is sent as its decimal string, so 42 becomes "42". A login failure is only
        // logged, and the screen stays open with no stream.
        DdyOrderHelper.getInstance().requestSDKLogin(userId + "", new DdyOrderContract.TCallback<SdkLoginRespone>() {
            @Override
            public void onSuccess(SdkLoginRespone sdkLoginRespone) {
                //sdk登录成功,获取ucid进行后需操作
                initData(sdkLoginRespone.UCID);
            }

            @Override
            public void onFail(DdyOrderErrorConstants ddyOrderErrorConstants, String s) {
                Log.e("kkk","onFail:"+s);
            }
        });
    }
    /**
     * Order detail for cloudId, written from the detail callback and used as the target of the
     * shake and scan commands.
     */
    private DdyOrderInfo orderInfo;

    private void getOrderInfo(String ucid) {
        // Runs alongside the playback that initData starts. A failure here closes the screen even
        // if the stream has already begun.
        DdyOrderHelper.getInstance().requestOrderDetail(cloudId, ucid, "", "", new DdyOrderContract.TCallback<DdyOrderInfo>() {
            @Override
            public void onSuccess(DdyOrderInfo orderInfo) {
                String s = GsonUtils.toJson(orderInfo);
                // The qualified name is needed because the callback parameter shadows the field.
                PhoneActivity.this.orderInfo = orderInfo;
            }

            @Override
            public void onFail(DdyOrderErrorConstants errorConstants, String message) {
                String tip ="";
                tip += " code=" + errorConstants.value();
                tip += " msg=" + message;
                Toast.makeText(PhoneActivity.this, "设备信息获取失败 " + message, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * The media helper must exist before initHwyManager and initBusinessProcess use it. Init, the
     * request handlers, the stream rate and reconnect are all set up before playMedia is called.
     */
    private void initData(String ucid) {
        getOrderInfo(ucid);//获取设备信息
        hwyManager = new DdyDeviceMediaHelper(this);
        hwyManager.switchVoice(true);
        DdyUserInfo userInfo = new DdyUserInfo();
        userInfo.UCID = ucid;
        userInfo.OrderId = cloudId;
        this.initHwyManager(userInfo);
        this.initBusinessProcess(ucid);

        long orderId = cloudId;
        // The rate comes from the "StreamRate" preference as a string and defaults to "1500"; the
        // same value goes into both rate arguments.
        String rate = SPUtils.getInstance().getString("StreamRate", "1500");
        hwyManager.setPullStreamRate(rate, rate);//设置初始拉流率
        hwyManager.setReConnect(true);
        hwyManager.playMedia(orderId, ucid, "", new DdyDeviceMediaContract.Callback(){

            @Override
            public void success(Object o) {
                Log.e("kkk",o.toString());
            }

            @Override
            public void failuer(DdyDeviceErrorConstants ddyDeviceErrorConstants, String s) {
                // On a playback failure the message is shown joined with the error constant, and
                // the screen closes.
                ToastUtils.showShort(s+ddyDeviceErrorConstants);
                finish();
            }
        });
    }

    /**
     * Each name maps a request that arrives from the cloud phone to a local handler. phone and
     * message are only logged, while shake, scan and nroot act on the order.
     */
    private void initBusinessProcess(String ucid){
        //摇一摇
        hwyManager.addProcessRequest("shake", new IHwySdkFuncProcess() {
            @Override
            public void request(String param) {
                shake();
            }
        });
        //电话
        hwyManager.addProcessRequest("phone", new IHwySdkFuncProcess() {
            @Override
            public void request(String param) {
                Log.e("kkk","phone:"+param);
            }
        });
        //短信
        hwyManager.addProcessRequest("message", new IHwySdkFuncProcess() {
            @Override
            public void request(String param) {
                Log.e("kkk","message:"+param);
            }
        });
        //二维码扫描
        hwyManager.addProcessRequest("scan", new IHwySdkFuncProcess() {
            @Override
            public void request(String param) {
                Log.e("kkk","scan:"+param);
                // Like shake, this targets the orderInfo held at the moment the request arrives.
                DdyDeviceCommandHelper.getInstance().scan(orderInfo, new DdyDeviceCommandContract.Callback<String>() {
                    @Override
                    public void success(String s) {
                        Log.e("kkk","success");
                    }

                    @Override
                    public void failuer(DdyDeviceErrorConstants ddyDeviceErrorConstants, String s) {
                        Log.e("kkk","failuer");
                    }
                });

            }
        });

        //切换root
        hwyManager.addProcessRequest("nroot", new IHwySdkFuncProcess() {
            @Override
            public void request(String param) {
                LogUtils.iTag("business", "nroot:"+ param);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PhoneActivity.this);
                alertDialog.setTitle("切換root需要重啟雲端手機，確定繼續切換嗎？").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // SPUtils returns false for a key that was never written. So the
                                // first toggle for a cloud id requests true and stores true on
                                // success, and the next toggle requests false. A failed request
                                // leaves the stored value as it was, so the same state is
                                // requested again.
                                boolean tip = SPUtils.getInstance().getBoolean(ROOT_TIP_ORDERID + cloudId);
                                DdyOrderHelper.getInstance().requestOrderRoot(cloudId, ucid, "", "", !tip, new DdyOrderContract.Callback() {
                                    @Override
                                    public void onSuccess(Object t) {
                                        LogUtils.iTag("OrderRoot", "success");
                                        SPUtils.getInstance().put(ROOT_TIP_ORDERID + cloudId, !tip);
                                        Toast.makeText(PhoneActivity.this, "切換成功準備重啟。。。", Toast.LENGTH_SHORT).show();
                                        // The reboot is sent without waiting for its result. The
                                        // timer then closes this screen after 3000 ms however the
                                        // reboot turns out.
                                        requestOrderReboot(ucid);//重启云机
                                        Timer timer = new Timer();
                                        TimerTask timerTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                finish();
                                                // Cancelling after the single run ends the timer's
                                                // background thread.
                                                timer.cancel();
                                            }
                                        };
                                        timer.schedule(timerTask, 3000);
                                    }

                                    @Override
                                    public void onFail(DdyOrderErrorConstants errorConstants, String message) {
                                        LogUtils.iTag("OrderRoot", "fail");
                                        Toast.makeText(PhoneActivity.this, "切換失敗", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                alertDialog.show();

            }


        });
    }

    /**
     * 重启云端机
     */
    private void requestOrderReboot(String ucid) {
        // The outcome of the reboot is only logged.
        DdyOrderHelper.getInstance().requestOrderReboot(cloudId, ucid, "", "", new DdyOrderContract.Callback() {
            @Override
            public void onSuccess(Object o) {
                LogUtils.iTag("Reboot", "success");
            }

            @Override
            public void onFail(DdyOrderErrorConstants errorConstants, String message) {
                LogUtils.iTag("Reboot", "fail");
            }
        });
    }

    private void uninitData() {
        // hwyManager only exists once the SDK login has succeeded
        if (hwyManager != null) {
            hwyManager.uninit();
        }
    }

    private void initHwyManager(DdyUserInfo userInfo) {
        // init attaches the stream view to videoContainer. A false return only shows a toast, and
        // initData still registers the handlers and starts playback.
        boolean flag = hwyManager.init(userInfo, "", "", "", new IHwySDKListener() {
            @Override
            public void actionCodeCallback(int code, String msg) {
                // Only error-exit codes close the screen. Code 2002 closes it without a toast, and
                // every other such code shows msg first.
                if (ActionCode.isErrExitAction(code)) {
                    if (code != 2002) {
                        ToastUtils.showLong(msg);
                    }
                    PhoneActivity.this.finish();
                }
            }

            @Override
            public void upPing(String s) {

            }

            @Override
            public void upFps(String s) {

            }

            @Override
            public void autoRotateScreen(int rotate) {
                Log.e("kkk","autoRotateScreen()"+" rotate:"+rotate);
            }

            @Override
            public void upTraffic(long l, long l1) {

            }

            @Override
            public void upClipboard(String text) {
                Log.e("kkk","upClipboard()"+" value:"+text);
            }

            @Override
            public void upNoticeSyncInfo(NoticeSyncInfo noticeSyncInfo) {
                Log.e("kkk","upNoticeSyncInfo()"+noticeSyncInfo.toString());
            }

            @Override
            public void upFrameTime(long l) {

            }
        }, videoContainer, false);
        if(!flag){
            ToastUtils.showShort("初始化失敗，詳見logcat");
        }
    }

    /**
     * These public methods take a single View, the signature an android:onClick layout attribute
     * needs.
     */
    public void exit(View view){
        finish();
    }

    public void keyEventMenu(View view){
        // The null check drops key presses made before the first login has created the media
        // helper; the key event is addressed to cloudId.
        if (hwyManager != null) hwyManager.doKeyEvent(cloudId, KeyEvent.KEYCODE_APP_SWITCH);
    }

    public void keyEventHome(View view){
        if (hwyManager != null) hwyManager.doKeyEvent(cloudId, KeyEvent.KEYCODE_HOME);
    }

    public void keyEventBack(View view){
        if (hwyManager != null) hwyManager.doKeyEvent(cloudId, KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape shows the side control bar and hides the bottom one, and any other orientation
        // does the reverse. This runs only when the activity is kept across the change instead of
        // being recreated.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(getApplicationContext(), "橫螢幕", Toast.LENGTH_SHORT).show();
            rightView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
        }
        else {
            Toast.makeText(getApplicationContext(), "垂直螢幕", Toast.LENGTH_SHORT).show();
            rightView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }
}
