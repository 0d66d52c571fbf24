// Stand-in for Google sign-in (Google Play services are not served to this build and the service cannot be
// reached): no account is signed in unless a test sets one, and every sign-in result is a task failed with SIGN_IN_FAILED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final int SIGN_IN_FAILED = 12500;
    public static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /**
     * Ignores the intent and always fails, unlike Play services, which read the signed-in account
     * from it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return new Task<>(null, new ApiException(SIGN_IN_FAILED));
    }
}
