package io.flutter.plugins.upload;

/**
 * EventBus event: a file was added to the cloud disk, its list is reloaded.
 */
public class MyMessage {
}
