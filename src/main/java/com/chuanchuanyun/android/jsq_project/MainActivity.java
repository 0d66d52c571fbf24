/*
 * Sets up the app's Flutter engine. After the default setup in super, each native plugin is
 * registered on the same engine, and then the logout channel is opened on the engine's Dart
 * executor. The channel is kept in a static field, so code outside the activity, such as the
 * upload screens, can reach it through Companion. Until configureFlutterEngine has run,
 * getLogoutMethodChannel returns null.
 */
package com.chuanchuanyun.android.jsq_project;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.AlipayPlugin;
import io.flutter.plugins.CloudPhonePlugin;
import io.flutter.plugins.DeviceInfoPlugin;
import io.flutter.plugins.OAIDPlugin;
import io.flutter.plugins.PermissionPlugin;
import io.flutter.plugins.QuickLoginPlugin;
import io.flutter.plugins.SharedPreferencesPlugin;
import io.flutter.plugins.UmengPlugin;

public class MainActivity extends FlutterActivity {
    public static final String LOGOUT_CHANNEL = "com.chuanchuanyun.android/logout_plugin";
    public static final Companion Companion = new Companion();
    private static MethodChannel logoutMethodChannel;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        CloudPhonePlugin.registerWith(flutterEngine);
        DeviceInfoPlugin.registerWith(flutterEngine);
        OAIDPlugin.registerWith(flutterEngine);
        AlipayPlugin.registerWith(flutterEngine);
        PermissionPlugin.registerWith(flutterEngine);
        SharedPreferencesPlugin.registerWith(flutterEngine);
        UmengPlugin.registerWith(flutterEngine);
        QuickLoginPlugin.registerWith(flutterEngine);
        // The field is overwritten on every configuration, so callers always reach the channel of
        // the most recently configured engine.
        logoutMethodChannel = new MethodChannel(flutterEngine.getDartExecutor(), LOGOUT_CHANNEL);
    }

    public static final class Companion {
        /** The channel on which a 401 from the server is handed to Dart as "logout". */
        public MethodChannel getLogoutMethodChannel() {
            return logoutMethodChannel;
        }
    }
}
