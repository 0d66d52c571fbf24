/*
 * Requests connection details for a cloud phone from the endpoint chosen by the device's supplier
 * code, and collects them per supplier into a Bundle together with the device's own fields.
 * go2CloudPhone runs the blocking request on a new thread. For "haimayun", each encrypted field
 * passes through decodeAES and then replaceLM, which cuts the plaintext at its first
 * non-alphanumeric character. A 401 reply triggers the Flutter logout call on the UI thread and
 * posts a LogoutMessage, and any other non-200 code ends the work silently.
 */
package io.flutter.plugins.util;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;

import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.upload.LogoutMessage;

import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CloudPhoneUtil {
    //    我们的接口是根据供应商来区分的，百度云返回的data字段里面是json，海马云是加密的需要解密一下
//    zijieyun 是返回accessKeyId,accessKeySecret,token三个字段
    public static void go2CloudPhone(Device item, String token) {
        new Thread(() -> {
            String supplierCode = item.getSupplierCode();
            // baiduyun maps to phone/connect/phone and haimayun to phone/hmy/connect; every other
            // code, including zijieyun, falls to phone/zjy/connect. A null supplierCode throws,
            // and the Throwable catch below handles it.
            RequestParams params = new RequestParams(Config.HOST + (supplierCode.equals("baiduyun") ? "phone/connect/phone" : supplierCode.equals("haimayun") ? "phone/hmy/connect" : "phone/zjy/connect"));
            params.addHeader("Authorization", token);
            params.addHeader("language", IntlUtil.getLanguageCode());
            params.addHeader("platform", "android");
            params.addParameter("cloudId", item.getCloudId());
            String result = null;
            try {
                // getSync blocks until the reply arrives, which is why the whole method body runs
                // on its own thread.
                result = x.http().getSync(params, String.class);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 401) {
                    // result is reassigned, so it cannot be captured by the lambda; this
                    // effectively final copy can.
                    String reply = result;
                    // Flutter method channels must be invoked on the main thread, so the call is
                    // posted there.
                    ThreadUtils.runOnUiThread(() -> Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", reply));
                    EventBus.getDefault().post(new LogoutMessage());
                    return;
                }

                if (jsonObject.getInt("code") != 200) {
                    return;
                }
                Bundle bundle = new Bundle();

                // The supplier branches are independent; an unknown supplier code gets only the
                // common fields added below.
                if (supplierCode.equals("haimayun")) {
                    String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                    String apiToken = jsonObject.getJSONObject("data").getString("apiToken");
                    String decodedAccessKeyId = decodeAES(accessKeyId);
                    String decodedApiToken = decodeAES(apiToken);
                    // CBC with NoPadding leaves any filler bytes after the value in the plaintext;
                    // replaceLM cuts them off, and a failed decrypt arrives here as "" and stays
                    // "".
                    String trimmedAccessKeyId = replaceLM(decodedAccessKeyId);
                    String trimmedApiToken = replaceLM(decodedApiToken);
                    bundle.putString("accessKeyId", trimmedAccessKeyId);
                    bundle.putString("apiToken", trimmedApiToken);
                }
                if (supplierCode.equals("baiduyun")) {
                    String deviceInfo = jsonObject.getJSONObject("data").getString("data");
                    bundle.putString("deviceInfo", deviceInfo);
                }
                if (supplierCode.equals("zijieyun")) {
                    String accessKey = jsonObject.getJSONObject("data").getString("accessKeyId");
                    String secretAccessKey = jsonObject.getJSONObject("data").getString("accessKeySecret");
                    String zjToken = jsonObject.getJSONObject("data").getString("token");
                    bundle.putString("accessKey", accessKey);
                    bundle.putString("secretAccessKey", secretAccessKey);
                    bundle.putString("zj_token", zjToken);
                    bundle.putString("userId", item.getUserId() + "");
                }
                bundle.putString("icon", item.getIcon());
                bundle.putString("deviceName", item.getName());
                bundle.putString("id", item.getCode());
                bundle.putString("code", item.getCloudId());
                bundle.putString("uphoneId", item.getId());
                bundle.putString("token", token);

            } catch (Throwable e) {
                Log.e("kkk", "supplierCode=" + e.getLocalizedMessage());
                e.printStackTrace();
            }

        }).start();
    }

    public static String replaceLM(String str) {
        int length = str.length();
        for (int i = 0; i < str.length(); i++) {
            if (!isAlphanumeric(String.valueOf(str.charAt(i)))) {
                length = i;
                break;
            }
        }
        return str.substring(0, length);
    }

    /**
     * Matches only ASCII letters and digits, so accented letters end the prefix in replaceLM; the
     * empty string does not match, and the pattern is compiled again on every call.
     */
    public static boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");

        if (!pattern.matcher(str).matches()) {
            return false;
        }

        return true;
    }

    public static String decodeAES(String src) {
        try {
            String key = "YOUR_AES_KEY_16B";
            // Key and IV come from the fixed strings' bytes in the platform default charset; AES
            // needs a 16, 24 or 32-byte key and CBC a 16-byte IV.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec("YOUR_AES_IV_16BY".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            // With NoPadding, input whose decoded length is not a multiple of 16 bytes, or bad
            // Base64, throws and makes the method return "".
            byte[] retByte = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
            // The plaintext is decoded as UTF-8, filler included, and replaceLM trims it
            // afterwards.
            return new String(retByte, Charsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
}
