// Stand-in for a Google account (Google Play services are not served to this build); none is ever signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private String email;
    private String idToken;

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
