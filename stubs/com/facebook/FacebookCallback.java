// Stand-in for Facebook login's callback (the Facebook SDK is not served to this build).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
