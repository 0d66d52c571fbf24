// Stand-in for the cloud-phone SDK's stream callbacks (the SDK is not published to a registry).
package com.cyjh.ddysdk.device.media;

import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;

public interface DdyDeviceMediaContract {
    interface Callback {
        void success(Object o);

        void failuer(DdyDeviceErrorConstants errorConstants, String msg);
    }
}
