/*
 * Tests LoginActivity, which go2BaiduPhone on the jump channel opens. It covers Google sign-in
 * results and the googleOpenId post of an account's ID token, Facebook login reaching its error
 * callback, and the billing lookup behind the pay button. Products, Facebook permissions, the
 * stored languageCd and the last signed-in account are static and shared between tests, so the
 * @After method clears them every time.
 */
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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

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
        GoogleSignIn.lastSignedInAccount = null;
    }

    /** Dart opens the Baidu phone, which go2BaiduPhone shows as the login screen. */
    private LoginActivity open(String token) {
        // The deviceInfo, grant and supplier arguments are needed for the plugin to answer
        // "success"; baseUrl points the screen's posts at the test server.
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
        // Request code 1 is what routes the answer back to the screen's Google handling.
        assertEquals(1, signIn.requestCode);
        // An empty result Intent carries no account, so the sign-in fails whatever the result
        // code.
        shadowOf(login).receiveResult(signIn.intent, resultCode, new Intent());
    }

    /** Taps Google with an account signed in, waits for its ID token's post and returns every post made. */
    private List<AppServer.Request> tapSignedIn(LoginActivity login) {
        // With an account already signed in, the tap skips the sign-in screen and posts its ID
        // token at once.
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount("user@example.com", "id-1");
        login.findViewById(R.id.button_google).performClick();
        waitFor(() -> server.requests("googleOpenId").stream().anyMatch(r -> "idToken=id-1".equals(r.query)));
        // All googleOpenId posts are returned so callers can prove no earlier step posted one.
        return server.requests("googleOpenId");
    }

    @Test
    public void failedSignInPostsNothingAndASignedInAccountPostsItsIdToken() {
        LoginActivity login = open(TOKEN);
        login.findViewById(R.id.button_logout).performClick();
        // No Google account here: the sign-in fails with ApiException, so no email shows and no ID token is posted.
        signIn(login, Activity.RESULT_OK);
        assertNull(ShadowToast.getLatestToast());
        List<AppServer.Request> posts = tapSignedIn(login);
        assertEquals(1, posts.size());
        // The post carries the call's token as Authorization and languageCd "en" as "language_en".
        assertEquals(TOKEN, posts.get(0).header("Authorization"));
        assertEquals("language_en", posts.get(0).header("language"));
    }

    @Test
    public void facebookLoginEndsInOnError() {
        LoginActivity login = open(TOKEN);
        login.findViewById(R.id.button_facebook).performClick();
        idle();
        // Only the public_profile permission is asked for; the last entry logged under the tag
        // shows the error callback ran.
        assertEquals(Collections.singletonList("public_profile"), LoginManager.getInstance().permissions);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("test===>");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("facebook onError"));
    }

    @Test
    public void payFindsNoProductUnlessTheStoreHasIt() {
        LoginActivity login = open(TOKEN);
        login.findViewById(R.id.button_google_pay).performClick();
        idle();
        // With no product in the store, the lookup fails with a toast and no purchase flow starts.
        assertEquals("商品ID无效", toast());
        assertTrue(login.billingClient.launchedFlows.isEmpty());

        ProductDetails vip = new ProductDetails("test_vip_30day", BillingClient.ProductType.INAPP);
        BillingClient.products.add(vip);
        login.findViewById(R.id.button_google_pay).performClick();
        idle();
        // Once the store has the product, its details are launched with the account id
        // "test_haha".
        assertEquals(vip, login.billingClient.launchedFlows.get(0).productDetailsParamsList.get(0).productDetails);
        assertEquals("test_haha", login.billingClient.launchedFlows.get(0).obfuscatedAccountId);
    }

    @Test
    public void cancelledSignInWithUnknownTokenLeavesTheScreenOpen() {
        // An unknown token and a cancelled sign-in still let the post go out with that token.
        LoginActivity login = open("expired");
        signIn(login, Activity.RESULT_CANCELED);
        List<AppServer.Request> posts = tapSignedIn(login);
        idle();
        assertEquals(1, posts.size());
        assertEquals("expired", posts.get(0).header("Authorization"));
        assertFalse(login.isFinishing());
        // The screen stays open and no logout message reaches the Dart side.
        assertTrue(logouts.isEmpty());
    }
}
