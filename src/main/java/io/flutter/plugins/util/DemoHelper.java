/*
 * getDeviceIds reads the OAID on the calling thread and then posts it to the main looper. As a
 * result, onIdsValid always runs on the main thread and only after getDeviceIds has returned, even
 * when getDeviceIds is called from the main thread.
 */
package io.flutter.plugins.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import oaid.OaidService;

/**
 * Gets the device's OAID and hands it to the updater once getDeviceIds has returned.
 */
public class DemoHelper {
    private final AppIdsUpdater appIdsUpdater;

    // lib names the OAID library to load; the OAID service here needs none.
    public DemoHelper(AppIdsUpdater appIdsUpdater, String lib) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        String oaid = OaidService.getOaid(context);
        new Handler(Looper.getMainLooper()).post(() -> appIdsUpdater.onIdsValid(oaid));
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
