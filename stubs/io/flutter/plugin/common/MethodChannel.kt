/*
 * Stand-in for the Flutter engine's MethodChannel. The message is a MethodCall; the reply is
 * listOf(result) for a success and null when the method is not implemented.
 */
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.setMessageHandler(name) { message, reply ->
            handler.onMethodCall(message as MethodCall, object : Result {
                override fun success(result: Any?) = reply(listOf(result))
                override fun notImplemented() = reply(null)
            })
        }
    }
}
