/*
 * Hosts the Flutter UI and, when the engine is configured, attaches the native rest-timer sound
 * channel to the engine's Dart messenger.
 */
package com.raltalin.train

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        try {
            // Runs after super has configured the engine; a failure here only leaves the sound
            // channel uninstalled.
            RestTimerSoundChannel.register(flutterEngine.dartExecutor.binaryMessenger, applicationContext)
        } catch (_: Exception) {
            // If the native sound channel cannot be installed, skip it without
            // blocking the Flutter engine from loading.
        }
    }
}
