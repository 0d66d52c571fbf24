/*
 * Runs one Dart-side method call against MainActivity under Robolectric and prints what follows
 * from it. The base class's server is swapped for one answering from setup.json, the call's
 * arguments are baseUrl plus whatever JSON -Dargs holds, and any logout message MainActivity sends
 * back is printed. After the reply, settle() lets network answers and posted work arrive while
 * printing new toasts, then the latest open dialog and any activity the call started are shown as
 * text. The toast count is taken before the call, so only toasts the call causes are printed.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

import server.AppServer;

/**
 * The README's start: MainActivity under Robolectric, with the server stand-in on loopback, receiving one call from
 * the Dart side: mvn -q test -Dtest=Start -Dchannel=... -Dmethod=... [-Dargs='{json}']
 */
public class Start extends AppTest {
    @Test
    public void run() throws Exception {
        // The server started by the base class is stopped first so the replacement is the only one
        // answering, with the stubs from setup.json.
        server.stop();
        server = AppServer.start("stubs/server/setup.json");
        // Without -Dargs this parses "{}", so only baseUrl is sent.
        JSONObject json = new JSONObject(System.getProperty("args", "{}"));
        Map<String, Object> arguments = args("baseUrl", server.url());
        // Keys from -Dargs are put after baseUrl, so an args key named baseUrl replaces the server
        // URL; for example -Dargs='{"token":"t"}' gives baseUrl plus token "t".
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            arguments.put(key, json.get(key));
        }
        // Each message on the logout channel is cast to MethodCall and its arguments printed, so a
        // logout the call triggers shows in the output.
        dart.setDartHandler(com.chuanchuanyun.android.jsq_project.MainActivity.LOGOUT_CHANNEL,
                (message, reply) -> System.out.println("Dart <- logout: " + ((io.flutter.plugin.common.MethodCall) message).arguments));
        onWifi();
        int toasts = ShadowToast.shownToastCount();
        Object reply = call(System.getProperty("channel"), System.getProperty("method"), arguments);
        // NO_REPLY means the handler never answered.
        System.out.println("reply: " + (reply == NO_REPLY ? "(none)" : reply));
        settle(toasts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog()));
        }
        // The screen the call started; a permission request names none.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the started intent, so the screen is built from it here;
        // setup() takes it through create, start and resume.
        if (intent != null && intent.getComponent() != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Counting again here prints only toasts raised by the new screen itself.
            settle(ShadowToast.shownToastCount());
            System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            System.out.println("shows: " + texts(screen.getWindow().getDecorView()));
        }
    }

    /** Lets network answers and posted work arrive for a short while, printing the toasts shown past the first {@code shown}. */
    private static void settle(int shown) throws InterruptedException {
        // 100 rounds with a 20 ms sleep give about two seconds; if several toasts arrive in one
        // round, only the latest prints, since shown jumps straight to the new count.
        for (int i = 0; i < 100; i++) {
            idle();
            if (ShadowToast.shownToastCount() > shown) {
                shown = ShadowToast.shownToastCount();
                System.out.println("toast: " + toast());
            }
            Thread.sleep(20);
        }
    }
}
