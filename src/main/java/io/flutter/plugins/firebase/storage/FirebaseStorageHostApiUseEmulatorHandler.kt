package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BasicMessageChannel

/** Forwards channel messages for [api] to the companion's handler. */
class FirebaseStorageHostApiUseEmulatorHandler(val api: FirebaseStorageHostApi) :
  BasicMessageChannel.MessageHandler<Any?> {
  /**
   * The name ties this handler to handleUseEmulator; changing it routes messages to a different
   * handler.
   */
  override fun onMessage(
    message: Any?,
    reply: BasicMessageChannel.Reply<Any?>
  ) =
    FirebaseStorageHostApi.handleUseEmulator(api, message, reply)
}
