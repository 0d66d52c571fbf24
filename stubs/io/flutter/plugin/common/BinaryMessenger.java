// Stand-in for the Flutter engine's messenger (the Flutter embedding is not published to a registry):
// messages are handed over as objects, with no codec, between the Java handlers and the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MessageHandler handler);

    /** Sends a message from Java to the Dart side. */
    void send(String channel, Object message, Reply reply);

    interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    interface Reply {
        void reply(Object reply);
    }
}
