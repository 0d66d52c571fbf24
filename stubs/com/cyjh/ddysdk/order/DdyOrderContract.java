// Stand-in for the cloud-phone SDK's order callbacks (the SDK is not published to a registry).
package com.cyjh.ddysdk.order;

import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants;

public interface DdyOrderContract {
    interface TCallback<T> {
        void onSuccess(T t);

        void onFail(DdyOrderErrorConstants errorConstants, String msg);
    }

    interface Callback {
        void onSuccess(Object o);

        void onFail(DdyOrderErrorConstants errorConstants, String msg);
    }
}
