// Stand-in for Flutter's engine (not rebuilt): it only holds the Dart executor whose messenger
// carries the method channels.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
