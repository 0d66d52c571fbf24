// Stand-in for Flutter's EventChannel (the Flutter embedding is not published to a registry):
// the Dart side starts and stops a stream with "listen" and "cancel" calls on the channel.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                });
            } else {
                handler.onCancel(call.arguments);
            }
            reply.reply(null);
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Empty, unlike Flutter's EventSink with success, error and endOfStream, so a stream handler
     * here cannot send events to the Dart side.
     */
    public interface EventSink {
    }
}
