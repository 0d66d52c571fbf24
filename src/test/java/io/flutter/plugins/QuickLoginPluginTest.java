/*
 * Launches QuickLoginPlugin as an activity of its own and sends two calls on its channel through
 * that activity's engine. Each test checks the reply and that the same toast follows every call.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuickLoginPluginTest extends AppTest {

    @Test
    public void eachCallOnItsChannelAnswersAndLooksUpTheProduct() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickLoginPlugin.class);
        // Overwrites AppTest's dart, so call reaches this activity's engine instead of
        // MainActivity's.
        dart = Robolectric.buildActivity(QuickLoginPlugin.class, intent).setup().get().getFlutterEngine().getDartExecutor();
        // Reset so that toast reads only what the next call shows.
        ShadowToast.reset();
        assertEquals("我是安卓原生回传回来的数据", call(QuickLoginPlugin.C_NAME, "call_native_method", null));
        assertEquals("商品ID无效", toast());
        ShadowToast.reset();
        assertEquals("I don't know what you say", call(QuickLoginPlugin.C_NAME, "other", null));
        assertEquals("商品ID无效", toast());
    }
}
