/*
 * Tests HWCloudPhoneActivity started directly by intent, its connect extras pointing at the test
 * server's host and port. open() waits for the visible float menu and a loaded device list, and
 * phone() reads the private mCloudPhone field to check what the screen did with the ICloudPhone:
 * connect params, state, stream view, media config, key events and clipboard texts. The tests
 * follow the Baidu screen's, with this screen's menu labels and its own restart and exit order.
 */
package io.flutter.plugins.huawei;

import static android.view.KeyEvent.KEYCODE_APP_SWITCH;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.huawei.cloudphone.api.ICloudPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import io.flutter.plugins.CloudPhoneScreens;
import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;

public class HWCloudPhoneActivityTest extends CloudPhoneScreens {

    /** Opens the Huawei phone by intent with the extras the screen reads; waits for the stream and the device list. */
    private HWCloudPhoneActivity open() {
        // No Dart call supplies baseUrl here, so Config.HOST is set directly.
        Config.HOST = server.url();
        // The server URL's host and port become the cloud phone's IP and port extras, the port
        // passed as a string.
        Uri host = Uri.parse(server.url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HWCloudPhoneActivity.class)
                .putExtra("cloudPhoneIp", host.getHost()).putExtra("cloudPhonePort", String.valueOf(host.getPort()))
                .putExtra("cloudPhoneSessionId", "s-1").putExtra("cloudPhoneTicket", "t-1").putExtra("cloudPhoneAesKey", "k-1")
                .putExtra("cloudPhoneAuthTs", "1").putExtra("userId", "7").putExtra("token", TOKEN).putExtra("icon", "")
                .putExtra("code", "1003").putExtra("id", "HW1003").putExtra("deviceName", "Huawei phone").putExtra("uphoneId", "503");
        HWCloudPhoneActivity a = Robolectric.buildActivity(HWCloudPhoneActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.float_menu).getVisibility() == View.VISIBLE
                && ((ViewGroup) a.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return a;
    }

    private static ICloudPhone phone(HWCloudPhoneActivity a) {
        return ReflectionHelpers.getField(a, "mCloudPhone");
    }

    @Test
    public void streamStartsAndTheFloatMenuOpensTheMenu() {
        HWCloudPhoneActivity a = open();
        ICloudPhone phone = phone(a);
        // The cloudPhoneSessionId extra reaches the connect params under "session_id".
        assertEquals("s-1", phone.connectParams.get("session_id"));
        // The state after start is 2048; after leaving it is 1, as the switch and exit tests
        // expect.
        assertEquals(2048, phone.getState());
        assertEquals(View.GONE, a.findViewById(R.id.loading_ll).getVisibility());
        // The stream's view must be attached inside frame_layout.
        assertEquals(a.findViewById(R.id.frame_layout), phone.streamView.getParent());
        View drawer = a.findViewById(R.id.drawerLayout);
        a.findViewById(R.id.float_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, drawer.getTranslationX(), 0f);
        assertEquals(Arrays.asList("上传", "重启", "增强剪切板", "隐藏虚拟键", "退出"), texts(a.findViewById(R.id.rvMenu)));
        // Choosing a resolution replaces the selector's label and puts a bitrate into the media
        // config.
        tap(a.findViewById(R.id.llSelectRes), "HD");
        tap(dialog(), "高清");
        assertEquals(Arrays.asList("高清"), texts(a.findViewById(R.id.llSelectRes)));
        assertTrue(phone.mediaConfig.containsKey("bitrate"));
    }

    @Test
    public void virtualKeysHideAndShowAndSendKeys() {
        HWCloudPhoneActivity a = open();
        View menu = a.findViewById(R.id.rvMenu);
        View navBar = a.findViewById(R.id.nav_bar);
        assertEquals(View.VISIBLE, navBar.getVisibility());
        tap(menu, "隐藏虚拟键");
        assertEquals(View.GONE, navBar.getVisibility());
        assertTrue(texts(menu).contains("显示虚拟键"));
        tap(menu, "显示虚拟键");
        assertEquals(View.VISIBLE, navBar.getVisibility());
        assertTrue(texts(menu).contains("隐藏虚拟键"));

        a.findViewById(R.id.ic_back).performClick();
        a.findViewById(R.id.ic_home).performClick();
        a.findViewById(R.id.ic_menu).performClick();
        // Each button records its key code twice, in tap order: back, home, then app switch.
        assertEquals(Arrays.asList(KEYCODE_BACK, KEYCODE_BACK, KEYCODE_HOME, KEYCODE_HOME, KEYCODE_APP_SWITCH, KEYCODE_APP_SWITCH),
                phone(a).keyEvents);
        assertFalse(a.isFinishing());
    }

    @Test
    public void deviceListShowsTheOtherDevices() {
        HWCloudPhoneActivity a = open();
        // The current device HW1003 is left out; each name is followed by its ID, and only the
        // Zijie row ends with "Can control".
        assertEquals(Arrays.asList("Baidu phone", "ID:BD1001", "Oversea phone", "ID:BO1002", "Zijie phone", "ID:ZJ1004", "Can control"),
                texts(a.findViewById(R.id.recyclerView)));
    }

    @Test
    public void switchingToABaiduDeviceOpensTheBaiduScreen() {
        HWCloudPhoneActivity a = open();
        ICloudPhone phone = phone(a);
        tap(a.findViewById(R.id.recyclerView), "Oversea phone");
        waitFor(a::isFinishing);
        // Leaving for another screen brings the stream state back to 1.
        assertEquals(1, phone.getState());
        BaiduCloudPhoneActivity b = launched(BaiduCloudPhoneActivity.class).get();
        assertEquals("baiduOversea", b.getIntent().getStringExtra("supplierCode"));
        assertEquals("1002", b.getIntent().getStringExtra("code"));
        // The Huawei screen hands over no connect token, so the play SDK fails to connect.
        waitFor(b::isFinishing);
        // The toast text is also the failure message.
        assertTrue(toast(), toast().startsWith("Disconnected"));
    }

    @Test
    public void aSwitchAnsweredNon200ShowsTheMessageAnd401LogsOut() throws Exception {
        // The shared non-200 and 401 check, switching to the Zijie device.
        switchAnsweredNon200ThenA401(open(), "Zijie phone");
    }

    @Test
    public void restartAsksThenRestartsThePhoneAndCloses() {
        HWCloudPhoneActivity a = open();
        tap(a.findViewById(R.id.rvMenu), "重启");
        tap(dialog(), "Restart");
        // This screen finishes at once, before the success toast arrives, so the finish is checked
        // first.
        assertTrue(a.isFinishing());
        waitFor(() -> "操作成功!".equals(toast()));
        // The restart request uses this screen's uphoneId, 503.
        assertEquals(1, server.requests("phone/restart/503").size());
    }

    @Test
    public void clipboardDialogListsCopiesAndDeletes() {
        HWCloudPhoneActivity a = open();
        ClipboardUtils.copyText("alpha");
        SPUtils.getInstance().put("clipboard", "beta");
        View menu = a.findViewById(R.id.rvMenu);
        assertNull(find(menu, "剪切板"));
        tap(menu, "增强剪切板");
        tap(dialog(), "增强");
        assertTrue(texts(menu).containsAll(Arrays.asList("还原剪切板", "剪切板")));

        tap(menu, "剪切板");
        View box = dialog();
        idle();
        assertTrue(texts(box).containsAll(Arrays.asList("10/2", "alpha", "beta")));
        ((View) find(box, "beta").getParent()).findViewById(R.id.rlCopyClipboardContent).performClick();
        // idle() lets the copy reach the phone before its clipboard list is read.
        idle();
        assertEquals("beta", phone(a).clipboard.get(phone(a).clipboard.size() - 1));
        assertEquals("复制成功，去粘贴～", toast());
        ((View) find(box, "alpha").getParent()).findViewById(R.id.rlDeleteItem).performClick();
        idle();
        assertNull(find(box, "alpha"));
        assertTrue(texts(box).contains("10/1"));
        assertEquals("beta", SPUtils.getInstance().getString("clipboard"));
    }

    @Test
    public void clipboardTextWithACommaStaysOneEntry() {
        // With openClipboard already true, the clipboard entry is in the menu from the start, with
        // no enhance step.
        SPUtils.getInstance().put("openClipboard", true);
        ClipboardUtils.copyText("one, two");
        // The stream's start stores the copied text; the clipboard menu reads it back.
        HWCloudPhoneActivity a = open();
        tap(a.findViewById(R.id.rvMenu), "剪切板");
        View box = dialog();
        idle();
        // The comma doesn't split the text: one entry, counted as 1.
        assertTrue(texts(box).containsAll(Arrays.asList("10/1", "one, two")));
        ((View) find(box, "one, two").getParent()).findViewById(R.id.rlCopyClipboardContent).performClick();
        assertEquals("one, two", phone(a).clipboard.get(phone(a).clipboard.size() - 1));
    }

    @Test
    public void exitStopsTheStreamAndCloses() {
        HWCloudPhoneActivity a = open();
        ICloudPhone phone = phone(a);
        tap(a.findViewById(R.id.rvMenu), "退出");
        assertTrue(a.isFinishing());
        assertEquals(1, phone.getState());
        // Exit drops the stream view as well as resetting the state to 1.
        assertNull(phone.streamView);
    }
}
