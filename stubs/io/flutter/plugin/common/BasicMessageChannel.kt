/*
 * Stand-in for the Flutter engine's BasicMessageChannel: messages pass as they are, with no codec.
 */
package io.flutter.plugin.common

class BasicMessageChannel<T>(private val messenger: BinaryMessenger, private val name: String) {
    interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    interface Reply<in T> {
        fun reply(reply: T?)
    }

    fun setMessageHandler(handler: MessageHandler<T>) {
        messenger.setMessageHandler(name) { message, send ->
            @Suppress("UNCHECKED_CAST")
            handler.onMessage(message as T?, object : Reply<T> {
                override fun reply(reply: T?) = send(reply)
            })
        }
    }
}
