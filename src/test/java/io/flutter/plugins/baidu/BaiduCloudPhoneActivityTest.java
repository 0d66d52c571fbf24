/*
 * Tests BaiduCloudPhoneActivity as Dart opens it, through go2BaiduOverseaPhone on the jump
 * channel. open() waits until the float menu is visible and the device list has rows, so every
 * test starts with the stream running and the server's device list loaded. sdk() reads the
 * screen's private bgsSdk field to check what the screen handed to the play SDK: connect token,
 * params, key events, clipboard texts and whether it stopped. Call, dialog and text helpers come
 * from the inherited base classes.
 */
package io.flutter.plugins.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.mci.commonplaysdk.BgsSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.flutter.plugins.CloudPhoneScreens;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

public class BaiduCloudPhoneActivityTest extends CloudPhoneScreens {
    private static final String JUMP = "com.chuanchuanyun.android/jump_plugin";

    /** Dart opens the Oversea phone; waits until the stream runs and the device list is in. */
    private BaiduCloudPhoneActivity open() {
        // A "success" reply means the plugin accepted the arguments and started the screen;
        // baseUrl points its network calls at the test server.
        assertEquals("success", call(JUMP, "go2BaiduOverseaPhone", args("code", "1002", "deviceInfo", "", "icon", "",
                "deviceName", "Oversea phone", "id", "BO1002", "token", TOKEN, "uphoneId", "502", "upId", 502L, "cmNo", "",
                "connectToken", "BO1002-ct", "userId", "7", "languageCd", "en", "supplierCode", "baiduOversea", "baseUrl", server.url())));
        // launched() builds the activity whose start the call recorded, then started() waits for
        // it to come up.
        return started(launched(BaiduCloudPhoneActivity.class).get());
    }

    private static BaiduCloudPhoneActivity started(BaiduCloudPhoneActivity a) {
        // Both conditions are needed: the float menu can show before the device list has loaded.
        waitFor(() -> a.findViewById(R.id.float_menu).getVisibility() == View.VISIBLE
                && ((ViewGroup) a.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return a;
    }

    private static BgsSdk sdk(BaiduCloudPhoneActivity a) {
        // The field is private, so it is read by reflection; its name must match the activity's
        // field.
        return ReflectionHelpers.getField(a, "bgsSdk");
    }

    @Test
    public void streamStartsAndTheFloatMenuOpensTheMenu() {
        BaiduCloudPhoneActivity a = open();
        // connectToken and userId from the call's arguments reach the SDK, the user ID under the
        // key "uuid".
        assertEquals("BO1002-ct", sdk(a).connectToken);
        assertEquals("7", sdk(a).params.get("uuid"));
        assertEquals(View.GONE, a.findViewById(R.id.loading_ll).getVisibility());
        View drawer = a.findViewById(R.id.drawerLayout);
        // The drawer starts shifted left off-screen; a second of main-looper time lets its
        // slide-in end at translation 0.
        assertTrue(drawer.getTranslationX() < 0);
        a.findViewById(R.id.float_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, drawer.getTranslationX(), 0f);
        assertEquals(Arrays.asList("Upload", "Restart", "Hide virtual keys", "Enhance clipboard", "Keep standby", "Exit"),
                texts(a.findViewById(R.id.rvMenu)));
        assertTrue(texts(a.findViewById(R.id.left)).containsAll(Arrays.asList("Oversea phone", "ID:BO1002")));
    }

    @Test
    public void virtualKeysHideAndShowAndSendKeys() {
        BaiduCloudPhoneActivity a = open();
        View menu = a.findViewById(R.id.rvMenu);
        View navBar = a.findViewById(R.id.nav_bar);
        a.findViewById(R.id.ic_back).performClick();
        a.findViewById(R.id.ic_home).performClick();
        a.findViewById(R.id.ic_menu).performClick();
        // Back, home and menu each forward exactly one key event to the SDK, in tap order.
        assertEquals(Arrays.asList(158, 172, 139), sdk(a).keyEvents);

        // The entry's label flips between hide and show, so it always names the next action.
        tap(menu, "Hide virtual keys");
        assertEquals(View.GONE, navBar.getVisibility());
        assertTrue(texts(menu).contains("Show virtual keys"));
        tap(menu, "Show virtual keys");
        assertEquals(View.VISIBLE, navBar.getVisibility());
        assertTrue(texts(menu).contains("Hide virtual keys"));

        // The first Back only warns with a toast; the second finishes the screen.
        back(a);
        assertEquals("Tap again to exit", toast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    /** Presses the device's Back key. */
    private static void back(BaiduCloudPhoneActivity a) {
        // Down and up together make one full press, as a hardware key would send.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void deviceListShowsTheServersDevicesAndSearchFiltersByName() {
        BaiduCloudPhoneActivity a = open();
        View list = a.findViewById(R.id.recyclerView);
        List<String> all = Arrays.asList("Oversea phone", "Baidu phone", "Huawei phone", "Zijie phone");
        assertEquals(all, names(list));
        EditText search = a.findViewById(R.id.et_search_device);
        search.setText("HUA");
        // Filtering runs on the keyboard's search action, not on typing; "HUA" matching "Huawei
        // phone" shows the match ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Collections.singletonList("Huawei phone"), names(list));
        a.findViewById(R.id.iv_clear_search).performClick();
        idle();
        assertEquals(all, names(list));
    }

    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        // Keeps only rows ending in "phone", dropping ID and status labels; this relies on every
        // device name ending that way.
        for (String t : texts(list)) if (t.endsWith("phone")) names.add(t);
        return names;
    }

    @Test
    public void switchingToAHuaweiOrZijieDeviceOpensItsScreen() {
        BaiduCloudPhoneActivity a = open();
        // Switching to Huawei posts to the connect endpoint, stops this stream and finishes before
        // the Huawei screen opens with the chosen device's ID.
        tap(a.findViewById(R.id.recyclerView), "Huawei phone");
        waitFor(a::isFinishing);
        assertEquals("POST", server.requests("phone/hwy/connect").get(0).method);
        assertTrue(sdk(a).stopped);
        HWCloudPhoneActivity hw = launched(HWCloudPhoneActivity.class).get();
        assertEquals("HW1003", hw.getIntent().getStringExtra("id"));
        waitFor(() -> hw.findViewById(R.id.float_menu).getVisibility() == View.VISIBLE);

        BaiduCloudPhoneActivity b = open();
        later(b);
        tap(b.findViewById(R.id.recyclerView), "Zijie phone");
        waitFor(b::isFinishing);
        Intent zj = launched(ZjCloudPhoneActivity.class).get().getIntent();
        // The Zijie screen gets the device code and the access key for that device as extras.
        assertEquals("1004", zj.getStringExtra("code"));
        assertEquals("ak-ZJ1004", zj.getStringExtra("accessKey"));
    }

    @Test
    public void aSwitchAnsweredNon200ShowsTheMessageAnd401LogsOut() throws Exception {
        // The shared non-200 and 401 check, switching to the Huawei device.
        switchAnsweredNon200ThenA401(open(), "Huawei phone");
    }

    @Test
    public void restartAsksThenRestartsThePhoneAndCloses() {
        BaiduCloudPhoneActivity a = open();
        tap(a.findViewById(R.id.rvMenu), "Restart");
        // The dialog must be confirmed; the restart request goes to phone/restart/ plus the
        // uphoneId 502 from open(), and the screen finishes after the success toast.
        tap(dialog(), "Restart");
        waitFor(() -> "Done!".equals(toast()));
        assertEquals(1, server.requests("phone/restart/502").size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aWatchedPhoneOffersForcedControl() {
        // This test skips the Dart call, so it sets Config.HOST itself and passes the extras
        // directly; grantControl WATCH with isAuthorizedOperate 1 makes the screen offer to take
        // control as it starts.
        Config.HOST = server.url();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduCloudPhoneActivity.class)
                .putExtra("code", "1002").putExtra("id", "BO1002").putExtra("token", TOKEN).putExtra("uphoneId", "502")
                .putExtra("connectToken", "BO1002-ct").putExtra("userId", "7").putExtra("supplierCode", "baiduOversea")
                .putExtra("grantControl", "WATCH").putExtra("isAuthorizedOperate", 1);
        started(Robolectric.buildActivity(BaiduCloudPhoneActivity.class, intent).setup().get());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Your cloud phone is being controlled. Request to take control?"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Done!".equals(toast()));
        String query = server.requests("phone/switch/connect/phone").get(0).query;
        // The switch request carries the device code as cloudId and asks for CONTROL; the query is
        // the failure message.
        assertTrue(query, query.contains("cloudId=1002") && query.contains("grantControl=CONTROL"));
    }

    @Test
    public void clipboardDialogListsCopiesAndDeletes() {
        BaiduCloudPhoneActivity a = open();
        // One entry comes from the system clipboard and one from the "clipboard" preference; the
        // Clipboard menu entry appears only after enhancing.
        ClipboardUtils.copyText("alpha");
        SPUtils.getInstance().put("clipboard", "beta");
        View menu = a.findViewById(R.id.rvMenu);
        assertNull(find(menu, "Clipboard"));
        tap(menu, "Enhance clipboard");
        tap(dialog(), "Enhance");
        assertTrue(texts(menu).containsAll(Arrays.asList("Restore clipboard", "Clipboard")));

        tap(menu, "Clipboard");
        View box = dialog();
        idle();
        // The figure after the slash follows the entry count: 2 here, 1 after a delete.
        assertTrue(texts(box).containsAll(Arrays.asList("10/2", "alpha", "beta")));
        View beta = (View) find(box, "beta").getParent();
        beta.findViewById(R.id.rlCopyClipboardContent).performClick();
        // Copying sends the entry to the phone through the SDK; the last element is checked
        // because the SDK list can hold earlier texts.
        assertEquals("beta", sdk(a).clipboard.get(sdk(a).clipboard.size() - 1));
        assertEquals("Copied", toast());
        ((View) find(box, "alpha").getParent()).findViewById(R.id.rlDeleteItem).performClick();
        idle();
        assertNull(find(box, "alpha"));
        assertTrue(texts(box).contains("10/1"));
        // Deleting alpha leaves only beta stored in the preference.
        assertEquals("beta", SPUtils.getInstance().getString("clipboard"));
    }

    @Test
    public void exitStopsTheStreamAndRemembersDontRemind() {
        BaiduCloudPhoneActivity a = open();
        tap(a.findViewById(R.id.rvMenu), "Exit");
        // Ticking "don't remind" before confirming stores remind_flag as true.
        dialog().findViewById(R.id.dontRemindMeAgainImageView).performClick();
        tap(dialog(), "Confirm");
        assertTrue(sdk(a).stopped);
        assertTrue(a.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("remind_flag"));

        BaiduCloudPhoneActivity b = open();
        // Reset so the first screen's dialog can't satisfy the null check; with the flag stored,
        // Exit finishes at once without asking.
        ShadowDialog.reset();
        tap(b.findViewById(R.id.rvMenu), "Exit");
        assertTrue(b.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
