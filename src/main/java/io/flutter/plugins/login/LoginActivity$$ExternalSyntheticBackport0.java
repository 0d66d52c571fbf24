/*
 * Declares an empty final class with no members, fields or behavior.
 */
package io.flutter.plugins.login;

public final class LoginActivity$$ExternalSyntheticBackport0 {
}
