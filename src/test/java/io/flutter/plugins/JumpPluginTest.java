/*
 * Drives the jump_plugin calls that open no cloud-phone screen, and checks how a 401 reaches Dart
 * on the logout channel. Calls go through AppTest.call, or through handleMessageFromDart plus
 * waitFor when the reply comes from another thread; screens the app starts are opened with
 * launched. DdyOrderHelper's lists record the orders the plugin acts on and are cleared
 * afterwards. The languageCd preference that a call stores is removed in finally blocks. jpegSize
 * reads a reply's image size directly from its bytes.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.cccloudphone.android.R;
import com.cyjh.ddysdk.order.DdyOrderHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.login.LoginActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.util.CloudPhoneUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

/** jump_plugin's calls that open no cloud-phone screen, and the logout channel. */
public class JumpPluginTest extends AppTest {
    private static final String CHANNEL = "com.chuanchuanyun.android/jump_plugin";

    @Test
    public void controlPhoneRebootsAndResetsTheOrderDartGave() {
        // The helper is a singleton, so these lists outlive the test; they are cleared in the
        // finally block.
        List<Long> reboots = DdyOrderHelper.getInstance().reboots;
        List<Long> resets = DdyOrderHelper.getInstance().resets;
        try {
            // The reply comes at once; the toast appears only after the reboot completes, hence
            // waitFor.
            assertEquals("success", call(CHANNEL, "controlPhone", args("userId", 7, "cloudId", "1001", "action", "reboot")));
            waitFor(() -> "重啟成功，請等待1-3分鐘後再進入！".equals(toast()));
            // cloudId arrives as the string "1001" and is recorded as the number 1001.
            assertEquals(List.of(1001L), reboots);
            assertEquals("success", call(CHANNEL, "controlPhone", args("userId", 7, "cloudId", "1002", "action", "reset")));
            waitFor(() -> "恢復出廠成功，請等待1-3分鐘後再進入！".equals(toast()));
            assertEquals(List.of(1002L), resets);
        } finally {
            reboots.clear();
            resets.clear();
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void getPicRepliesAJpegOfScreenWidthBy184dp() {
        Object[] reply = {NO_REPLY};
        // Sent directly because the reply comes from another thread after call would already have
        // returned.
        dart.handleMessageFromDart(CHANNEL, new io.flutter.plugin.common.MethodCall("getPic",
                args("userId", 7, "cloudId", "1001", "baseUrl", server.url())), r -> reply[0] = r);
        waitFor(() -> reply[0] != NO_REPLY);
        String text = (String) reply[0];
        // The reply must be a single Base64 line with no line breaks.
        assertFalse(text.contains("\n"));
        byte[] jpeg = Base64.decode(text, Base64.DEFAULT);
        // Joins the first two bytes big-endian; 0xFFD8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        int[] size = jpegSize(jpeg);
        // At 400 dp and xhdpi the width is 800 pixels, and 184 dp at 2 pixels per dp gives a
        // height of 368.
        assertEquals(800, size[0]);
        assertEquals(368, size[1]);
    }

    @Test
    public void getPicRepliesEmptyWhenTheOrderCannotBeRead() {
        Object[] reply = {NO_REPLY};
        dart.handleMessageFromDart(CHANNEL, new io.flutter.plugin.common.MethodCall("getPic",
                args("userId", 7, "cloudId", "1001", "baseUrl", server.url())), r -> reply[0] = r);
        // The order service has dropped the login by the time the order is asked for.
        DdyOrderHelper.getInstance().ucids.clear();
        waitFor(() -> reply[0] != NO_REPLY);
        assertEquals("", reply[0]);
    }

    /** Width and height from the JPEG's start-of-frame segment. */
    private static int[] jpegSize(byte[] b) {
        // Starts after the two-byte start marker. Each segment is a 0xFF byte, a type byte, then a
        // big-endian length that counts its own two bytes but not the marker.
        int i = 2;
        // Skips segments until it reaches a start-of-frame type from 0xC0 to 0xC3.
        while ((b[i + 1] & 0xFF) < 0xC0 || (b[i + 1] & 0xFF) > 0xC3) {
            // Steps over the two marker bytes plus the length; for example, a segment of length 16
            // moves i on by 18.
            i += 2 + (((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF));
        }
        // In the start-of-frame segment the height is at offsets 5 and 6 and the width at 7 and 8;
        // the array returns the width first.
        return new int[]{((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF), ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF)};
    }

    @Test
    public void go2BaiduPhoneOpensLogin() {
        try {
            // The call stores baseUrl in Config.HOST and languageCd in SPUtils before opening
            // login, as the next asserts check.
            assertEquals("success", call(CHANNEL, "go2BaiduPhone", args("code", "BD1001", "id", "501", "token", TOKEN,
                    "isAuthorizedOperate", 0, "languageCd", "en", "baseUrl", server.url(), "supplierCode", "baiduyun")));
            assertEquals(server.url(), com.chuanchuanyun.android.jsq_project.Config.HOST);
            assertEquals("en", SPUtils.getInstance().getString("languageCd"));
            assertLoginShown();
        } finally {
            SPUtils.getInstance().remove("languageCd");
        }
    }

    @Test
    public void go2HmPhoneRepliesAndOpensNothing() {
        assertEquals("success", call(CHANNEL, "go2HmPhone", args("accessKeyId", "ab12", "apiToken", "cd34",
                "baseUrl", server.url(), "code", "HM1", "token", TOKEN)));
        // No screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void go2ZjPhoneOpensLogin() {
        assertEquals("success", call(CHANNEL, "go2ZjPhone", args("code", "ZJ1004", "id", "504", "token", TOKEN,
                "isAuthorizedOperate", 1, "authType", 2, "baseUrl", server.url(), "supplierCode", "zijieyun")));
        assertLoginShown();
    }

    @Test
    public void go2HWPhoneOpensLogin() {
        assertEquals("success", call(CHANNEL, "go2HWPhone", args("code", "HW1003", "id", "503", "token", TOKEN,
                "baseUrl", server.url(), "supplierCode", "huaweiyun")));
        assertLoginShown();
    }

    private void assertLoginShown() {
        Activity login = launched(LoginActivity.class).get();
        // The login screen shows these four labels in this order in its content view.
        assertEquals(List.of("Google", "Facebook", "Google Pay", "Logout"), texts(login.findViewById(android.R.id.content)));
    }

    @Test
    public void uploadAppOpensTheStorageScreenWithItsTabs() {
        try {
            assertEquals("success", call(CHANNEL, "uploadApp", args("token", TOKEN, "codes", "BD1001", "languageCd", "en", "baseUrl", server.url())));
            Activity storage = launched(CloudStorageActivity.class).get();
            assertEquals(List.of("All", "App", "File", "Image"), texts(storage.findViewById(R.id.magicIndicator)));
        } finally {
            SPUtils.getInstance().remove("languageCd");
        }
    }

    @Test
    public void a401ReachesDartAndClosesTheScreens() throws Exception {
        try {
            // The server does not know this token, so the storage screen's requests get 401.
            call(CHANNEL, "uploadApp", args("token", "unknown", "codes", "BD1001", "languageCd", "en", "baseUrl", server.url()));
            Activity storage = launched(CloudStorageActivity.class).get();
            // Three 401s reach Dart and the storage screen closes, while main stays open.
            waitFor(() -> logouts.size() == 3 && storage.isFinishing());
            JSONObject reply = new JSONObject((String) logouts.get(0));
            assertEquals(401, reply.getInt("code"));
            // The request carried Dart's token, unchanged, in its Authorization header.
            assertEquals("unknown", server.requests("cloudDisk/sumStorage").get(0).header("Authorization"));
            assertFalse(main.isFinishing());
        } finally {
            SPUtils.getInstance().remove("languageCd");
        }
    }

    @Test
    public void a401SparesARunningCloudPhoneScreen() {
        try {
            // A cloud-phone screen that is already running when the 401s arrive.
            Activity phone = Robolectric.buildActivity(ZjCloudPhoneActivity.class).setup().get();
            call(CHANNEL, "uploadApp", args("token", "unknown", "codes", "ZJ1004", "languageCd", "en", "baseUrl", server.url()));
            Activity storage = launched(CloudStorageActivity.class).get();
            // The storage figure and the first two tabs' lists each get a 401. The Baidu and Huawei screens close
            // themselves on the LogoutMessage the 401 posts; the guard alone spares this one.
            waitFor(() -> logouts.size() == 3);
            assertFalse(phone.isFinishing() || storage.isFinishing());
        } finally {
            SPUtils.getInstance().remove("languageCd");
        }
    }

    @Test
    public void a401WhileConnectingReachesDartOnTheMainThread() {
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        // Replaces AppTest's handler so each logout call records whether it ran on the main
        // looper's thread.
        dart.setDartHandler(MainActivity.LOGOUT_CHANNEL, (message, reply) -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        com.chuanchuanyun.android.jsq_project.Config.HOST = server.url();
        // Called directly with a device parsed from JSON and a token the server does not know, so
        // the connection attempt is answered with 401.
        CloudPhoneUtil.go2CloudPhone(GsonUtils.fromJson("{\"cloudId\":\"1001\",\"supplierCode\":\"baiduyun\"}", Device.class), "unknown");
        waitFor(() -> !onMain.isEmpty());
        // Exactly one logout call, and it ran on the main thread.
        assertEquals(List.of(true), onMain);
    }

    @Test
    public void unknownCallsAndActionsDoNothing() {
        // An unknown method gets no reply by the time call returns.
        assertSame(NO_REPLY, call(CHANNEL, "go2Nowhere", args()));
        // An unknown action records no reboot or reset, shows no toast and starts no screen.
        call(CHANNEL, "controlPhone", args("userId", 7, "cloudId", "1001", "action", "stop"));
        assertTrue(DdyOrderHelper.getInstance().reboots.isEmpty() && DdyOrderHelper.getInstance().resets.isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void replaceLMKeepsTheLeadingLettersAndDigits() {
        // replaceLM keeps the leading run of letters and digits: "ab12-x9" stops at "-", "-ab"
        // gives "", and the CJK characters in "ab中文" also end the run.
        CloudPhonePlugin plugin = new CloudPhonePlugin();
        assertEquals("ab12", plugin.replaceLM("ab12-x9"));
        assertEquals("", plugin.replaceLM("-ab"));
        assertEquals("Ab12", plugin.replaceLM("Ab12"));
        assertEquals("ab", plugin.replaceLM("ab中文"));
        assertEquals("", plugin.replaceLM(""));
    }
}
