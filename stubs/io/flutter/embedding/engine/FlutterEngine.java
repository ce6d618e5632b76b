/*
 * Stand-in for the Flutter engine (not served): it holds the messenger the platform channels run
 * on and the renderer whose textures show camera and video frames. No Dart code runs; the Dart side
 * is whatever attaches to the messenger (the console or a test).
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class FlutterEngine {

    private final DartMessenger dartExecutor = new DartMessenger();
    private final FlutterRenderer renderer = new FlutterRenderer();

    public DartMessenger getDartExecutor() {
        return dartExecutor;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public void destroy() {
        dartExecutor.shutdown();
    }
}
