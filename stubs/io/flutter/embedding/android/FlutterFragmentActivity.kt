/*
 * Stand-in for the Flutter embedding's FlutterFragmentActivity (the engine is not served): an
 * Activity that creates the engine in onCreate, hands it to configureFlutterEngine, and keeps it
 * where the stand-in for the Dart side (a test) can reach its messenger.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
