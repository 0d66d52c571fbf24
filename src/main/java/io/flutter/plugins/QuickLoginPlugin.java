/*
 * Answers a Dart method channel and runs a Google Play Billing flow for one-time in-app products.
 * onCreate creates the BillingClient and starts its connection. Each onResume queries owned in-app
 * purchases, and both that query and the purchase-update listener pass purchases to
 * handlePurchase, which consumes every completed one. Each incoming channel call first starts a
 * product lookup through toGooglePay, which opens the purchase sheet if the product exists, and
 * then replies with a fixed string chosen by method name.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class QuickLoginPlugin extends FlutterActivity {
  static String C_NAME = "samples.flutter.study/call_native";
  /**
   * Captured at construction and equal to this activity. The billing code uses it as the Context
   * and casts it to Activity to launch the purchase sheet.
   */
  private Context context = QuickLoginPlugin.this;
  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    // The handler is registered under C_NAME on the engine that this activity configures.
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), C_NAME).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(@NonNull MethodCall call, @NonNull io.flutter.plugin.common.MethodChannel.Result result) {
        // Runs for every call, whatever its method name, before the reply. Each Dart call
        // therefore starts a product lookup with this fixed id, and the reply does not wait for
        // any purchase.
        toGooglePay("xxxxxx");
        // "call_native_method" gets one fixed string, and any other method gets a different fixed
        // string.
        if (call.method.equals("call_native_method")) {
          result.success("我是安卓原生回传回来的数据");
        } else {
          result.success("I don't know what you say");
        }
      }
    });
  }

  /** Plugin registration. */
  public static void registerWith(FlutterEngine flutterEngine) {
    MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), C_NAME);
    // Registers LoginPlugin under the same channel name, not the handler this activity installs.
    channel.setMethodCallHandler(new LoginPlugin());
  }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection starts here, before onResume, but it completes asynchronously, so the
        // purchase query on resume may run before it is ready.
        initgooglePlay();
    }

    private static final String TAG = "MainActivity";
    private BillingClient billingClient;
    /**
     * Receives the results of flows opened by launchBillingFlow. Only an OK result with a list
     * passes its purchases on; cancelled and failed results do nothing.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
      @Override
      public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
          for (Purchase purchase : list) {
            handlePurchase(purchase);
            Log.e(TAG, "getSignature: " + purchase.getSignature());
            Log.e(TAG, "getSignature: " + purchase.getSignature());

          }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
      }
    };

    private void handlePurchase(Purchase purchase) {
      // Pending and unspecified purchases are skipped. A pending purchase that later completes is
      // picked up again by the query on resume.
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
        return;
      }
      // Consuming by token removes ownership, so the same one-time product can be bought again and
      // no longer shows up in the resume query.
      ConsumeParams consumeParams = ConsumeParams.newBuilder()
        .setPurchaseToken(purchase.getPurchaseToken())
        .build();
      ConsumeResponseListener listener = new ConsumeResponseListener() {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "getSignature: " + purchase.getSignature());
            Log.e(TAG, "getSignature: " + purchase.getSignature());

          }
        }
      };
      if (billingClient != null) {
        billingClient.consumeAsync(consumeParams, listener);
      }
    }

    private void initgooglePlay() {
      billingClient = BillingClient.newBuilder(context)
        .setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
      if (billingClient != null) {
        billingClient.startConnection(new BillingClientStateListener() {//初始化监听
          @Override
          public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            } else {
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
          }
        });
      }
    }

    /**
     * Queries details for the single INAPP product goodsId and decides only by whether the
     * returned list has an entry, ignoring the response code. With an entry it launches the flow
     * for the first one; otherwise it toasts that the id is invalid.
     */
    private void toGooglePay(String goodsId) {
      List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
      productList.add(
        QueryProductDetailsParams.Product.newBuilder()
          .setProductId(goodsId)
          .setProductType(BillingClient.ProductType.INAPP).build());
      QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
        .setProductList(
          productList).build();
      if (billingClient != null) {
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
          @Override
          public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if(productDetailsList !=null && productDetailsList.size()>0){
              ProductDetails productDetails = productDetailsList.get(0);
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
              new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
              .setProductDetailsParamsList(productDetailsParamsList)
              .build();
              // The outcome of the flow arrives later through purchasesUpdatedListener.
              billingClient.launchBillingFlow((Activity) context, billingFlowParams);
            }else {
              Toast.makeText(context,"商品ID无效",Toast.LENGTH_SHORT).show();
            }
          }
        });
      }
    }

    private void queryPurchasesAsync() {
      if (billingClient != null) {
        // A client that is not ready only triggers a toast, and the query is still sent.
        if (!billingClient.isReady()) {
          Toast.makeText(context, "BillingClient is not ready", Toast.LENGTH_SHORT).show();
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP).build(),  new PurchasesResponseListener(){
          @Override
          public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
            // Every owned in-app purchase returned here goes to handlePurchase, so a completed
            // purchase left unconsumed earlier is consumed on the next resume.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
              for (Purchase purchase : list) {
                handlePurchase(purchase);
              }
            }
          }
        });
      }
    }

    @Override
    protected void onResume() {
      super.onResume();
      // Runs on every resume, so purchases completed while the activity was away get consumed.
      queryPurchasesAsync();
    }

    @Override
    public void onStop() {
      super.onStop();
    }

    @Override
    protected void onPause() {
      super.onPause();
    }
}
