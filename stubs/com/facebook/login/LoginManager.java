// Stand-in for Facebook login (the Facebook SDK is not served to this build and the service cannot be
// reached): every login ends in onError of the callback registered on its CallbackManager.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultRegistryOwner;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    public final List<String> permissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.callback = callback;
    }

    /**
     * Unlike the Facebook SDK, no login screen opens and owner is unused; permissions also pile up
     * across calls.
     */
    public void logIn(ActivityResultRegistryOwner owner, CallbackManager callbackManager, Collection<String> permissions) {
        this.permissions.addAll(permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbackManager.callback != null) {
                callbackManager.callback.onError(new FacebookException("Facebook login service not reachable"));
            }
        });
    }
}
