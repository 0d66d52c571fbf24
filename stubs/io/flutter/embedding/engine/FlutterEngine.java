// Stand-in for the Flutter engine (the host program, not published to a registry): it holds the
// executor through which the platform channels talk to the Dart side.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Built with no arguments here, unlike Flutter's FlutterEngine, which needs a Context.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
