/*
 * An AndroidX activity whose creation only runs the base setup and logs one line; it shows no
 * layout.
 */
package io.flutter.plugins.zijie;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

//自建云手机Activity入口
public class ZjCloudPhoneActivity extends AppCompatActivity {

    private final String TAG = "ZjCloudPhoneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this call, and skipping it throws at runtime.
        super.onCreate(savedInstanceState);
        Log.e(TAG, "初始化方法");
    }
}
