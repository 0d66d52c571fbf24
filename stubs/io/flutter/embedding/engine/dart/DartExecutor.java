// Stand-in for the Flutter engine's DartExecutor (the Flutter embedding is not published to a registry).
// It routes calls between the Java handlers of each channel and the Dart side, which here is whoever
// drives the app (the README's example, the tests): handleMessageFromDart and setDartHandler are its end.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Built with no arguments and runs no Dart code; Flutter's DartExecutor takes a FlutterJNI and an
 * AssetManager and runs Dart through executeDartEntrypoint.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private final Map<String, MessageHandler> dartHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, Reply reply) {
        MessageHandler dart = dartHandlers.get(channel);
        if (dart != null) {
            dart.onMessage(message, reply == null ? r -> { } : reply);
        }
    }

    /** The Dart side sends a message on a channel; returns false when no Java handler listens there. */
    public boolean handleMessageFromDart(String channel, Object message, Reply reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMessage(message, reply);
        return true;
    }

    /** The Dart side listens for the messages Java sends on a channel. */
    public void setDartHandler(String channel, MessageHandler handler) {
        dartHandlers.put(channel, handler);
    }
}
