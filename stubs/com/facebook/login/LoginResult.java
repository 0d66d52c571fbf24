// Stand-in for Facebook login's result (the Facebook SDK is not served to this build); none is ever made.
package com.facebook.login;

/**
 * Empty here, unlike the Facebook SDK's result, which holds the access token.
 */
public class LoginResult {
}
