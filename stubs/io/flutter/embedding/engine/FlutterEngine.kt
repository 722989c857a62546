/*
 * Stand-in for the Flutter engine (not served): it runs no Dart code and holds only the messenger
 * through which the Dart side's stand-in talks to the app's channels.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

@Suppress("UNUSED_PARAMETER")
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
