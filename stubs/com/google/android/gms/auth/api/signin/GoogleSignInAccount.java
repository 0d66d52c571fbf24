// Stand-in for a Google account (Google Play services are not served to this build); only a test signs one in.
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only an email and an ID token, unlike the real account.
 */
public class GoogleSignInAccount {
    private String email;
    private String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
