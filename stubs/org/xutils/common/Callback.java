// Stand-in for the callback types of xUtils3, which is not published to a registry. CommonCallback extends Callback, so
// implementations can name CancelledException unqualified.
package org.xutils.common;

/**
 * Cancelable here has no cancel or isCancelled, unlike xUtils3's.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** Handle of a started request. */
    interface Cancelable {
    }

    class CancelledException extends RuntimeException {
    }
}
