// Stand-in for Flutter's plugin interface (the Flutter embedding is not published to a registry).
package io.flutter.embedding.engine.plugins;

import android.content.Context;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * Unlike Flutter's FlutterPluginBinding class, this interface has no getBinaryMessenger, only
     * the application context.
     */
    interface FlutterPluginBinding {
        Context getApplicationContext();
    }
}
