/*
 * Runs a test screen with Facebook login, Google sign-in and a Play Billing purchase of one in-app
 * product. The session token from the launching intent is stored once. It is then sent as the
 * Authorization header whenever a Google ID token is posted to the server's googleOpenId endpoint.
 * Google sign-in reaches that post either straight from a cached account or through
 * onActivityResult with request code 1 and then handleSignInResult. A purchase runs
 * connectGooglePay, which calls toGooglePay only after billing setup reports OK, and toGooglePay
 * queries the product and launches the billing flow. Facebook results and purchase updates are
 * only logged.
 */
package io.flutter.plugins.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentData;

import io.flutter.plugins.util.IntlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends AppCompatActivity implements ActivityResultRegistryOwner {

    /**
     * Bound to layout views in onCreate; googleLoginView is looked up later, just before its
     * listener is set.
     */
    View facebookLoginView;
    View googleLoginView;
    View googlePayView;
    View logoutView;
    /**
     * Built once in onCreate and reused; a new connection is started on every purchase click.
     */
    BillingClient billingClient;
    /**
     * The same instance goes to registerCallback and to logIn, which is what links a login attempt
     * to the callback registered below.
     */
    CallbackManager callbackManager;
    /**
     * Sent unchanged as the Authorization header of every googleOpenId request.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent has no extras, so this line needs the launching
        // intent to carry an extras bundle.
        token = getIntent().getExtras().getString("token");

        setContentView(R.layout.activity_login);

        // Pending purchases are enabled for one-time products only, and the purchase listener only
        // writes a log line, so no purchase state is handled in this class.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                Log.d("test===>", "哈哈哈");
            }
        }).build();
        // Must exist before registerCallback and before any logIn call, since both take it.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginView = findViewById(R.id.button_facebook);
        logoutView = findViewById(R.id.button_logout);
        googlePayView = findViewById(R.id.button_google_pay);

        // Registered once per onCreate; onSuccess, onCancel and onError only log, so a Facebook
        // login changes no field here.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("test===>", "facebook login");
                Log.d("test===>", "facebook login--");
            }

            @Override
            public void onCancel() {
                Log.d("test===>", "facebook onCancel");
            }

            @Override
            public void onError(@NonNull FacebookException e) {
                Log.d("test===>", "facebook onError" + e.toString());
            }
        });


        //facebook登录
        facebookLoginView.setOnClickListener(v -> {
            Log.d("test===>", "facebook login start");
            // Asks only for the public_profile permission; the outcome is delivered to the
            // callback registered above.
            LoginManager.getInstance().logIn(this, callbackManager, List.of("public_profile"));
        });


        //google登录
        googleLoginView = findViewById(R.id.button_google);
        // Requesting an ID token is what lets getIdToken() return a value that postGoogleIdToken
        // can send; the email is what handleSignInResult shows in its toast.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestProfile() // 获取个人信息
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();
        // One client is shared by the sign-in and sign-out listeners below.
        final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);

        googleLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("test===>", "google login start");
                // The sign-in UI starts only when no account is cached; a cached account's ID
                // token is posted at once. Request code 1 must match the check in onActivityResult.
                if (GoogleSignIn.getLastSignedInAccount(LoginActivity.this) == null) {
                    Log.d("test===>", "lastSignedInAccount");
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    getPayData(signInIntent);
                    startActivityForResult(signInIntent, 1);

                } else {
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    getPayData(signInIntent);
                    postGoogleIdToken(GoogleSignIn.getLastSignedInAccount(LoginActivity.this).getIdToken());
                }
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the signed-in account makes getLastSignedInAccount return null, so the
                // next Google click takes the sign-in UI branch instead of posting a cached token.
                googleSignInClient.signOut();
            }
        }); //登出的方法


        googlePayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // google pay 支付流程
                connectGooglePay("test_vip_30day");
            }
        });
    }


    // 将Google idToken提交到服务端googleOpenId接口
    private void postGoogleIdToken(String idToken) {

        // The ID token travels as the idToken query parameter of a GET, while the session token
        // and the language code travel as headers.
        RequestParams params = new RequestParams(Config.HOST + "googleOpenId?idToken="+idToken);
        params.addHeader("Authorization", token);
        params.addHeader("language", IntlUtil.getLanguageCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                Log.e("kkk----","cloudDisk/sumStorage==" + result);
                // A body that is not JSON, or that has no data object, only prints a stack trace;
                // nothing is shown to the user and no field changes.
                try {
                    jsonObject = new JSONObject(result);
                    jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Network or server errors are only logged; onFinished still runs afterwards, as it
            // does after onSuccess.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("kkk----","哈哈哈");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.e("pppp----","哈哈哈");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever its request code, before the sign-in check.
        getPayData(data);

        // Example: a result for request code 1 with RESULT_OK is parsed, while RESULT_CANCELED (0)
        // or any other request code skips sign-in handling.
        if (requestCode == 1 && resultCode != RESULT_CANCELED) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Reads payment data only if the intent carries it; it returns nothing and stores nothing.
     */
    private void getPayData(Intent data) {
        PaymentData paymentData = PaymentData.getFromIntent(data);
        if (paymentData != null) {
            paymentData.toJson();
        }
    }

    /**
     * getResult(ApiException.class) rethrows a failed sign-in as ApiException, which is caught and
     * logged, so the toast and the token post happen only on success.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            ToastUtils.showShort(account.getEmail());
            postGoogleIdToken(account.getIdToken());
        } catch (ApiException e) {
            Log.d("------", "handleSignInResult: 错误");

        }
    }

    //开始连接GooglePay
    private void connectGooglePay(String productId) {
        // The setup result arrives asynchronously; only an OK response code moves on to
        // toGooglePay, and any other code is logged with its debug message.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.d("test===", "连接到GooglePay失败    code = " + responseCode + "    msg = " + billingResult.getDebugMessage());

                } else {
                    //连接成功后开始调起Google支付
                    Log.e("test===", "连接到GooglePay成功3");

                    toGooglePay(productId);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged, and no reconnect is attempted; the next
                // purchase click starts a new connection.
                Log.d("test===", "连接到GooglePay失败，请重试");
            }
        });
    }

    //开始支付
    private void toGooglePay(String productId) {
        // The query holds exactly one product, typed INAPP, so at most one ProductDetails entry is
        // expected back.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        //开启查询商品明细
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {

                    //查询到商品明细后解析数据
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    // A null or empty list, for example for an unknown product ID, shows the
                    // invalid-product toast; otherwise only the first entry is bought.
                    if (productDetailsList != null && productDetailsList.size() > 0) {
                        //组装谷歌支付请求数据
                        ProductDetails productDetails = productDetailsList.get(0);
                        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                        paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                        // The launch result and any purchase it produces are reported to the
                        // PurchasesUpdatedListener set in onCreate.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).setObfuscatedAccountId("test_haha")//接入方自己的用户id。
                                .build();
                        //购买
                        billingClient.launchBillingFlow(LoginActivity.this, billingFlowParams);
                    } else {//无效商品id
                        ToastUtils.showShort("商品ID无效");

                    }
                }
            });
        }
    }
}
