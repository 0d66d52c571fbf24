/*
 * Base fixture for the Robolectric tests. Before each test it initialises utilcode, starts an
 * AppServer and gives it TOKEN, brings MainActivity through setup, and keeps the engine's
 * DartExecutor. Tests can then send calls as Dart and catch the calls the app makes to Dart on the
 * logout channel. Helpers drive the app the way Dart or a user would: call sends a method call and
 * drains the main looper, waitFor keeps draining until work from other threads lands, and tap,
 * find, texts, toast and dialog read or touch what is on screen. After each test the server stops
 * and every live activity is unregistered from EventBus.
 */
package io.flutter.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.chuanchuanyun.android.jsq_project.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import server.AppServer;

/** Starts MainActivity as the app does and plays Dart's part on its engine; the server stand-in runs on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Token the server accepts in every test; tests pass it as Dart's token so their requests are
     * authorised.
     */
    protected static final String TOKEN = "token-1";
    /**
     * Sentinel that is distinct from null, so call and waitFor can tell "no reply came" from a
     * reply of null (saveString replies null).
     */
    protected static final Object NO_REPLY = new Object();
    protected AppServer server;
    protected MainActivity main;
    protected DartExecutor dart;
    /**
     * Arguments of each call the app makes to Dart on the logout channel, in arrival order; tests
     * parse the first one as JSON and check its code field.
     */
    protected final List<Object> logouts = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // On a device utilcode's provider in the manifest hands it the app; Robolectric starts no providers.
        Utils.init(RuntimeEnvironment.getApplication());
        // The server is started and given its token before MainActivity is set up, so it is
        // already running for any request made during setup.
        server = AppServer.start();
        server.addToken(TOKEN);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
        // Replaces the engine's handler for the logout channel with one that only records
        // arguments and never replies; the cast expects the app to send MethodCall objects on it.
        dart.setDartHandler(MainActivity.LOGOUT_CHANNEL, (message, reply) -> logouts.add(((MethodCall) message).arguments));
    }

    @After
    public void stopServer() {
        server.stop();
        // EventBus is static: screens left alive would receive the next test's events.
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
    }

    /**
     * Builds an argument map from alternating keys and values, e.g. args("key", "k", "putvalue",
     * "v") gives {key=k, putvalue=v}. A repeated key keeps the later value, no arguments give an
     * empty map, and an odd count throws on the last key.
     */
    protected static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Gives the device the Wi-Fi state a phone on Wi-Fi has: a gateway (10.0.0.1) in its DHCP info; Robolectric's has none. */
    protected void onWifi() {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds addresses in little-endian order, so the low byte 0x0A comes first and
        // 0x0100000A reads as 10.0.0.1.
        dhcp.gateway = 0x0100000A;
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Sends a method call from Dart and returns the reply, or NO_REPLY when none came. */
    protected Object call(String channel, String method, Map<String, Object> arguments) {
        // A one-element array lets the lambda write the reply; it keeps NO_REPLY if the handler
        // never answers, or answers from another thread after idle returns.
        Object[] reply = {NO_REPLY};
        dart.handleMessageFromDart(channel, new MethodCall(method, arguments), r -> reply[0] = r);
        // Runs what the handler posted to the main looper, so replies made there are in place
        // before returning; replies from background threads need waitFor.
        idle();
        return reply[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline measured with nanoTime, which does not jump with the wall clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Draining before every check lets callbacks posted to the main thread run; the 20 ms
            // sleep between checks gives background threads time to finish.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the activity that the app last asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launched(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // launched once, in the order the app started them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent, or one for another class, fails and reports what was started instead.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Built from the app's own intent, so the activity sees the extras the app put there;
        // setup runs create through resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The latest toast's text; ToastUtils shows it in a view of its own. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast, or a toast without a custom view, this falls back to ShadowToast's
        // recorded text; otherwise it joins every visible text in the custom view with no
        // separator.
        return toast == null || toast.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join("", texts(toast.getView()));
    }

    /** The view that shows the text, under root. */
    protected static TextView find(View root, String text) {
        // Depth-first search in child order that returns the first TextView whose text matches
        // exactly, or null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row or button that shows the text, as the user would. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        // Climbs from the matched text to the nearest ancestor that has a click listener, because
        // rows and buttons often keep the listener on a container rather than on the text.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Drains the looper so whatever the click posts has run before the test checks the result.
        idle();
    }

    protected static View dialog() {
        // Decor view of the most recent dialog, so find, tap and texts can search inside it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The texts a screen shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view adds nothing, not even its children's texts, so the list holds
        // only what is actually shown.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped; the order is depth-first, with a parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
