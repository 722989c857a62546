/*
 * Stand-in for the Flutter engine's BinaryMessenger: in process and without a codec, it delivers a
 * message sent on a channel name to the handler set for that name and hands the reply back.
 */
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = mutableMapOf<String, (Any?, (Any?) -> Unit) -> Unit>()

    /** Replaces any handler set earlier for [channel]. */
    fun setMessageHandler(channel: String, handler: (message: Any?, reply: (Any?) -> Unit) -> Unit) {
        handlers[channel] = handler
    }

    /** A channel without a handler replies null, as the engine does. */
    fun send(channel: String, message: Any?, callback: (Any?) -> Unit) {
        handlers[channel]?.invoke(message, callback) ?: callback(null)
    }
}
