/*
 * Checks device_info_plugin's replies: three Build fields, the screen size in pixels, and the
 * "&"-joined string that any other method name returns.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DeviceInfoPluginTest extends AppTest {
    private static final String CHANNEL = "com.chuanchuanyun.android/device_info_plugin";

    @Test
    public void getModelDeviceAndManufacturerAnswerTheBuildFields() {
        assertEquals(Build.MODEL, call(CHANNEL, "getModel", null));
        assertEquals(Build.DEVICE, call(CHANNEL, "getDevice", null));
        assertEquals(Build.MANUFACTURER, call(CHANNEL, "getManufacturer", null));
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void getWHAnswersTheScreenSizeAndNothingWithoutAScreen() {
        // 400 by 800 dp at xhdpi (2 pixels per dp) gives 800 by 1600 pixels.
        assertEquals("800x1600", call(CHANNEL, "getWH", null));
        // Once main is finishing, getWH replies with the empty string.
        main.finish();
        assertEquals("", call(CHANNEL, "getWH", null));
    }

    @Test
    public void anyOtherNameAnswersTheCombinedString() throws Exception {
        // Sets the gateway that parts[0] is expected to read as 10.0.0.1.
        onWifi();
        long before = System.currentTimeMillis();
        // A limit of -1 keeps trailing empty fields, so the count stays at eight even if the last
        // fields are empty.
        String[] parts = ((String) call(CHANNEL, "getInfo", null)).split("&", -1);
        // gateway & ip & "" & ad id (none without Play services) & time & versionName & MD5 of the time & versionCode
        assertEquals(8, parts.length);
        assertEquals("10.0.0.1", parts[0]);
        assertEquals("", parts[2]);
        assertEquals("", parts[3]);
        long time = Long.parseLong(parts[4]);
        // The time must fall between clock readings taken before and after the call.
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals("1.0.0", parts[5]);
        // MD5 of the time's text, written as 32 lowercase hex digits; %032x keeps leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(parts[4].getBytes()))), parts[6]);
        assertEquals("1", parts[7]);
    }
}
