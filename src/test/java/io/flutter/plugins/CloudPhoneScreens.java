/*
 * Base for the cloud-phone screen tests. Before each test it clears the tap guards and replaces
 * AppTest's plain server with one loaded from stubs/server/setup.json; after each test it clears
 * every SPUtils preference. The qualifier gives a 360 by 800 dp screen.
 * switchAnsweredNon200ThenA401 points Config.HOST at two fresh servers in turn, so a device tap
 * runs through both of its error paths.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.plugins.util.ClickUtil;
import server.AppServer;

/**
 * What the cloud-phone screens' tests share: the server's devices, the tap guards and the switch's error paths, on a
 * phone-sized screen tall enough to show the whole device list in the drawer.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public abstract class CloudPhoneScreens extends AppTest {

    /** The server of the start example, with its cloud phones. */
    @Before
    public void addDevices() throws Exception {
        // JUnit runs the superclass's @Before first, so the server started there is stopped here
        // and replaced by one with devices.
        later(null);
        server.stop();
        server = AppServer.start("stubs/server/setup.json");
    }

    @After
    public void resetPrefs() {
        // clear removes every key in the default SPUtils store, not only the keys a test wrote.
        SPUtils.getInstance().clear();
    }

    /** Lets a new tap through the screen's and ClickUtil's double-tap guards, as a while later. */
    protected static void later(Activity a) {
        // Zeroing the stored time makes the next tap look long after the last one, so the guard
        // lets it through; the activity's own field is reset only when an activity is passed.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        if (a != null) ReflectionHelpers.setField(a, "lastClickTime", 0L);
    }

    /**
     * Taps the device in the screen's list with a server that knows the token but not the device (the screen shows
     * the message and stays), then with one that no longer knows the token (Dart is told to log out, the screen closes).
     */
    protected void switchAnsweredNon200ThenA401(Activity a, String device) throws Exception {
        // This server knows the token but has no devices, so the switch gets an answer other than
        // 200.
        AppServer other = AppServer.start();
        try {
            other.addToken(TOKEN);
            // Config.HOST is static, so setting it sends the screen's requests to this server.
            Config.HOST = other.url();
            tap(a.findViewById(R.id.recyclerView), device);
            // The answer comes off the main thread, so waitFor is used rather than a single idle.
            waitFor(() -> "no such device".equals(toast()));
            assertFalse(a.isFinishing());
        } finally {
            other.stop();
        }
        // This server was given no token, so it answers 401.
        AppServer expired = AppServer.start();
        try {
            Config.HOST = expired.url();
            // The first tap was just made, so both guards are reset; otherwise this tap would be
            // dropped.
            later(a);
            tap(a.findViewById(R.id.recyclerView), device);
            waitFor(a::isFinishing);
            // The 401 reaches Dart as a JSON string, and its code field is checked.
            assertEquals(401, new JSONObject((String) logouts.get(0)).getInt("code"));
        } finally {
            expired.stop();
        }
    }
}
