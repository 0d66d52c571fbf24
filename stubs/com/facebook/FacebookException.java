// Stand-in for Facebook login's error (the Facebook SDK is not served to this build).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
