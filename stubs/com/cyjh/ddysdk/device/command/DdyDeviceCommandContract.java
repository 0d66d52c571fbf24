// Stand-in for the cloud-phone SDK's command callbacks (the SDK is not published to a registry).
package com.cyjh.ddysdk.device.command;

import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;

public interface DdyDeviceCommandContract {
    interface Callback<T> {
        void success(T t);

        void failuer(DdyDeviceErrorConstants errorConstants, String msg);
    }

    interface ScreenCap {
        interface IView {
            void updateScreenCap(long cmNo, byte[] bitmapBytes);

            void updateScreenCapFailure(long cmNo, DdyDeviceErrorConstants errorConstants, String msg);
        }
    }
}
