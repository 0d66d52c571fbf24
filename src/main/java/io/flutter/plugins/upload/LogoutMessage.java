package io.flutter.plugins.upload;

/**
 * EventBus event: the user was logged out, the cloud phone and upload screens close.
 */
public class LogoutMessage {
}
