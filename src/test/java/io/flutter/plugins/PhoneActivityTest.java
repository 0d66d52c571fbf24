/*
 * Tests PhoneActivity as Dart opens it through jump_plugin's go2CloudPhone: the stream it
 * attaches, its navigation keys, shaking, the root-switch confirmation, and the failures that
 * close it. open adds an accelerometer before the call and then launches the intent the app
 * started. The screen's DdyDeviceMediaHelper is read from its hwyManager field. The order and
 * command helpers are shared singletons, so their recorded lists and order 4242's root-tip
 * preference are cleared after each test.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.cccloudphone.android.R;
import com.cyjh.ddysdk.device.command.DdyDeviceCommandHelper;
import com.cyjh.ddysdk.device.media.DdyDeviceMediaHelper;
import com.cyjh.ddysdk.order.DdyOrderHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class PhoneActivityTest extends AppTest {
    private static final String JUMP = "com.chuanchuanyun.android/jump_plugin";
    /**
     * Singleton shared with the app; the test reads back its ucids, reboots and roots.
     */
    private final DdyOrderHelper orders = DdyOrderHelper.getInstance();
    /**
     * A shadow accelerometer, which the SensorManager lists only after open adds it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @After
    public void resetStandIns() {
        orders.ucids.clear();
        orders.reboots.clear();
        orders.roots.clear();
        DdyDeviceCommandHelper.getInstance().commands.clear();
        // The key is the prefix followed by the order id 4242.
        SPUtils.getInstance().remove(PhoneActivity.ROOT_TIP_ORDERID + 4242);
    }

    /** Dart opens the phone screen for user 7 and order 4242, as go2CloudPhone is called. */
    private PhoneActivity open() {
        // Added before the screen is created, so a sensor lookup while the screen starts finds it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        assertEquals("success", call(JUMP, "go2CloudPhone", args("userId", 7, "cloudId", "4242")));
        return launched(PhoneActivity.class).get();
    }

    private static DdyDeviceMediaHelper stream(PhoneActivity phone) {
        // Stays null until the SDK login completes, as keysTappedBeforeTheSdkLoginDoNothing
        // checks.
        return ReflectionHelpers.getField(phone, "hwyManager");
    }

    @Test
    public void streamsTheOrderDartGaveAndSendsItsKeys() {
        PhoneActivity phone = open();
        DdyDeviceMediaHelper stream = stream(phone);
        // User 7 is logged in under the string key "7".
        assertEquals(Collections.singleton("7"), orders.ucids.keySet());
        assertEquals(4242, stream.userInfo.OrderId);
        ViewGroup video = phone.findViewById(R.id.videoContainer);
        // The stream's view is the video container's first child.
        assertEquals(stream.streamView, video.getChildAt(0));

        ViewGroup keys = phone.findViewById(R.id.bottomView);
        // Children 1 to 3 send the app-switch, home and back keys, each recorded as
        // "order:keycode"; child 0 closes the screen.
        for (int i = 1; i <= 3; i++) {
            keys.getChildAt(i).performClick();
        }
        assertEquals(Arrays.asList("4242:" + KeyEvent.KEYCODE_APP_SWITCH, "4242:" + KeyEvent.KEYCODE_HOME,
                "4242:" + KeyEvent.KEYCODE_BACK), stream.keyEvents);
        keys.getChildAt(0).performClick();
        assertTrue(phone.isFinishing());
    }

    @Test
    public void keysTappedBeforeTheSdkLoginDoNothing() {
        call(JUMP, "go2CloudPhone", args("userId", 7, "cloudId", "4242"));
        // Brought up by hand without setup and never idled, so the SDK login has not finished and
        // the screen has no stream.
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume().get();
        assertNull(stream(phone));
        ViewGroup keys = phone.findViewById(R.id.bottomView);
        for (int i = 1; i <= 3; i++) {
            keys.getChildAt(i).performClick();
        }
        assertFalse(phone.isFinishing());
    }

    @Test
    public void shakingThePhoneShakesTheOrder() {
        open();
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The first reading is at rest; the next two swing x and y sharply in opposite directions.
        float[][] readings = {{0f, 0.2f, 9.8f}, {14f, 12f, 9.8f}, {-15f, -11f, 9.8f}};
        for (float[] values : readings) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
            idle();
        }
        // At rest nothing is sent; the two jolts of one shake send one command.
        assertEquals(Collections.singletonList("shake:4242"), DdyDeviceCommandHelper.getInstance().commands);
    }

    /** The remote phone asks to switch root; returns the confirmation dialog. */
    private static AlertDialog askRoot(PhoneActivity phone) {
        // Triggers the "nroot" process that the stream registers, as the remote phone would.
        stream(phone).processes.get("nroot").request("");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("切換root需要重啟雲端手機，確定繼續切換嗎？", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void rootSwitchTogglesRootAndRebootsTheOrder() {
        PhoneActivity phone = open();
        // The first confirmation turns root on, stores the tip flag, shows a toast and reboots the
        // order.
        askRoot(phone).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Boolean.TRUE, orders.roots.get(4242L));
        assertTrue(SPUtils.getInstance().getBoolean(PhoneActivity.ROOT_TIP_ORDERID + 4242));
        assertEquals("切換成功準備重啟。。。", toast());
        assertEquals(Collections.singletonList(4242L), orders.reboots);

        // The second confirmation turns root back off and clears the flag.
        askRoot(phone).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Boolean.FALSE, orders.roots.get(4242L));
        assertFalse(SPUtils.getInstance().getBoolean(PhoneActivity.ROOT_TIP_ORDERID + 4242));
        // The screen closes a few seconds after the switch, while the phone restarts.
        waitFor(phone::isFinishing);
    }

    @Test
    public void failuresLeaveRootAloneOrCloseTheScreen() {
        // The SDK session ends before the order detail comes: the screen says so and closes.
        call(JUMP, "go2CloudPhone", args("userId", 7, "cloudId", "4242"));
        // Built without setup, so the session can be cleared on the main looper before the screen
        // goes on.
        ActivityController<PhoneActivity> lost = Robolectric.buildActivity(PhoneActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume();
        // Posted to the main looper, so the session is cleared within the same idle that lets the
        // screen continue; the detail lookup then finds no login.
        new Handler(Looper.getMainLooper()).post(orders.ucids::clear);
        idle();
        assertEquals("设备信息获取失败 not logged in", toast());
        assertTrue(lost.get().isFinishing());

        PhoneActivity phone = open();
        // Cancelling the confirmation leaves root untouched.
        askRoot(phone).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(orders.roots.isEmpty());

        // The SDK session is gone: the switch fails and nothing changes.
        orders.ucids.clear();
        askRoot(phone).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("切換失敗", toast());
        assertTrue(orders.roots.isEmpty() && orders.reboots.isEmpty());
        assertFalse(SPUtils.getInstance().getBoolean(PhoneActivity.ROOT_TIP_ORDERID + 4242));
        assertFalse(phone.isFinishing());

        // The stream ends: the SDK's message shows and the screen closes.
        stream(phone).listener.actionCodeCallback(2001, "stream ended");
        // ToastUtils shows its text in a view of its own.
        assertEquals("stream ended", toast());
        assertTrue(phone.isFinishing());
    }
}
