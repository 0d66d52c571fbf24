/*
 * Drives the small method channels through AppTest's DartExecutor and checks each reply. The oaid
 * channel answers later from another thread. The alipay channel replies with the auth code or an
 * empty string, depending on OpenAuthTask's static result fields. The permission channel shows and
 * dismisses an explanation dialog, the preferences channel stores and reads values, and
 * call_native answers by method name. Tests that change static or stored state restore it in
 * finally blocks, so later tests start from the same state.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import oaid.OaidService;

/** The small channels MainActivity registers besides jump_plugin and device_info_plugin. */
public class ChannelsTest extends AppTest {

    @Test
    public void oaidAnswersTheDeviceIdAfterTheCall() {
        String channel = "com.chuanchuanyun.android/oaid_plugin";
        // Sent directly rather than through call, because the reply arrives after one idle has
        // returned.
        Object[] reply = {NO_REPLY};
        dart.handleMessageFromDart(channel, new io.flutter.plugin.common.MethodCall("", null), r -> reply[0] = r);
        // Nothing has answered yet, so the answer must come later; waitFor polls until it does.
        assertSame(NO_REPLY, reply[0]);
        waitFor(() -> reply[0] != NO_REPLY);
        // Compared with OaidService's own answer for the same activity.
        assertEquals(OaidService.getOaid(main), reply[0]);
        // Only the empty method name asks for it: a named method gets no reply.
        assertSame(NO_REPLY, call(channel, "getOaid", null));
    }

    @Test
    public void alipayRepliesTheAuthCodeOrAnEmptyString() {
        String channel = "com.chuanchuanyun.android/alipay_plugin";
        // With OpenAuthTask's statics at the values the finally block restores (code 4001 and an
        // empty bundle), auth replies with the empty string.
        assertEquals("", call(channel, "auth", null));
        Bundle result = new Bundle();
        result.putString("auth_code", "code-9");
        // Result code 9000 plus an auth_code in the bundle makes auth reply with that code.
        OpenAuthTask.resultCode = 9000;
        OpenAuthTask.bizResult = result;
        try {
            assertEquals("code-9", call(channel, "auth", null));
        } finally {
            // Restores the values the first assertion ran with, so later tests see an empty reply
            // again.
            OpenAuthTask.resultCode = 4001;
            OpenAuthTask.bizResult = new Bundle();
        }
    }

    @Test
    public void permissionShowExplainsTheTypeAndDismissClosesIt() {
        String channel = "com.chuanchuanyun.android/permission_plugin";
        // Type 3 selects the title and body checked below.
        call(channel, "show", args("type", 3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // texts reads the dialog's visible texts depth-first, which puts the title before the
        // body.
        assertEquals(Arrays.asList("相機權限使用說明", "用於拍攝照片或錄製影片發送給客服場景"),
                texts(dialog.getWindow().getDecorView()));
        call(channel, "dismiss", null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharedPreferencesSaveThenGet() {
        String channel = "com.chuanchuanyun.android/sharedpreferences_plugin";
        try {
            // saveString replies with null; call tells this apart from no reply through NO_REPLY.
            assertNull(call(channel, "saveString", args("key", "test_key", "putvalue", "v1")));
            assertEquals("v1", call(channel, "getString", args("key", "test_key")));
            // An unset key reads as an empty string from getString and as false from getBoolean,
            // so Dart gets no null for these.
            assertEquals("", call(channel, "getString", args("key", "test_unset")));
            assertEquals(false, call(channel, "getBoolean", args("key", "test_unset")));
        } finally {
            // Only test_key was written, so removing it returns the store to how it was.
            SPUtils.getInstance().remove("test_key");
        }
    }

    @Test
    public void callNativeAnswersByMethod() {
        String channel = "samples.flutter.study/call_native";
        assertEquals("我是安卓原生回传回来的数据", call(channel, "call_native_method", null));
        // Any other method name still gets a reply: a fixed text.
        assertEquals("I don't know what you say", call(channel, "other", null));
    }
}
