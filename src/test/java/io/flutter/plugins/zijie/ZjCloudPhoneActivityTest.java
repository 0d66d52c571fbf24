package io.flutter.plugins.zijie;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugins.AppTest;

public class ZjCloudPhoneActivityTest extends AppTest {

    @Test
    public void startsAsAnEmptyScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZjCloudPhoneActivity.class);
        ZjCloudPhoneActivity screen = Robolectric.buildActivity(ZjCloudPhoneActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
    }
}
