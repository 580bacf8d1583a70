// Stand-in for Flutter's DartExecutor (not rebuilt): it gives the channels their messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
