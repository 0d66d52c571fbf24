package io.flutter.plugins.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.blankj.utilcode.util.SPUtils;
import com.cccloudphone.android.R;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import io.flutter.plugins.AppTest;
import server.AppServer;

public class LoginActivityTest extends AppTest {

    @After
    public void resetStandIns() {
        BillingClient.products.clear();
        LoginManager.getInstance().permissions.clear();
        SPUtils.getInstance().remove("languageCd");
    }

    /** Dart opens the Baidu phone, which go2BaiduPhone shows as the login screen. */
    private LoginActivity open(String token) {
        Object reply = call("com.chuanchuanyun.android/jump_plugin", "go2BaiduPhone", args("code", "BD1001",
                "deviceInfo", "{}", "icon", "", "deviceName", "Phone 1", "id", "1", "token", token, "uphoneId", "u1",
                "grantControl", "CONTROL", "isAuthorizedOperate", 1, "languageCd", "en", "baseUrl", server.url(),
                "supplierCode", "BD"));
        assertEquals("success", reply);
        return launched(LoginActivity.class).get();
    }

    /** Taps Google and hands back the sign-in screen's answer, as Android would. */
    private void signIn(LoginActivity login, int resultCode) {
        login.findViewById(R.id.button_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN", signIn.intent.getAction());
        assertEquals(1, signIn.requestCode);
        shadowOf(login).receiveResult(signIn.intent, resultCode, new Intent());
        waitFor(() -> !server.requests("googleOpenId").isEmpty());
    }

    @Test
    public void googleSignInAfterLogoutPostsToGoogleOpenId() {
        LoginActivity login = open(TOKEN);
        login.findViewById(R.id.button_logout).performClick();
        signIn(login, Activity.RESULT_OK);
        AppServer.Request request = server.requests("googleOpenId").get(0);
        assertEquals("idToken=haha", request.query);
        assertEquals(TOKEN, request.header("Authorization"));
        assertEquals("language_en", request.header("language"));
        // No Google account here: the sign-in fails with ApiException, so no email shows and no ID token is posted.
        idle();
        assertEquals(1, server.requests("googleOpenId").size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void facebookLoginEndsInOnError() {
        LoginActivity login = open(TOKEN);
        login.findViewById(R.id.button_facebook).performClick();
        idle();
        assertEquals(Collections.singletonList("public_profile"), LoginManager.getInstance().permissions);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("test===>");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("facebook onError"));
    }

    @Test
    public void payFindsNoProductUnlessTheStoreHasIt() {
        LoginActivity login = open(TOKEN);
        login.findViewById(R.id.button_google_pay).performClick();
        idle();
        assertEquals("商品ID无效", toast());
        assertTrue(login.billingClient.launchedFlows.isEmpty());

        ProductDetails vip = new ProductDetails("test_vip_30day", BillingClient.ProductType.INAPP);
        BillingClient.products.add(vip);
        login.findViewById(R.id.button_google_pay).performClick();
        idle();
        assertEquals(vip, login.billingClient.launchedFlows.get(0).productDetailsParamsList.get(0).productDetails);
        assertEquals("test_haha", login.billingClient.launchedFlows.get(0).obfuscatedAccountId);
    }

    @Test
    public void cancelledSignInWithUnknownTokenLeavesTheScreenOpen() {
        LoginActivity login = open("expired");
        signIn(login, Activity.RESULT_CANCELED);
        idle();
        assertEquals("expired", server.requests("googleOpenId").get(0).header("Authorization"));
        assertFalse(login.isFinishing());
        assertTrue(logouts.isEmpty());
    }
}
