// Stand-in for the Google sign-in client (Google Play services are not served to this build): its sign-in
// intent (which nothing here answers; a run hands back its result) carries the options' server client id.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN")
                .putExtra("serverClientId", options.serverClientId);
    }

    /**
     * Signs nothing out, and GoogleSignIn.lastSignedInAccount stays set, unlike the real sign-out.
     */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
