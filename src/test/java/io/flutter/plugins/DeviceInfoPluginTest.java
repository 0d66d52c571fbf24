package io.flutter.plugins;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;

public class DeviceInfoPluginTest extends AppTest {
    private static final String CHANNEL = "com.chuanchuanyun.android/device_info_plugin";

    @Test
    public void getModelAnswersTheModel() {
        assertEquals(Build.MODEL, call(CHANNEL, "getModel", null));
    }
}
