package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BasicMessageChannel

/** Forwards channel messages for [api] to the companion's handler. */
class FirebaseStorageHostApiMessageHandler4(val api: FirebaseStorageHostApi) :
  BasicMessageChannel.MessageHandler<Any?> {
  /**
   * The number ties this handler to handleMessage4; changing it routes messages to a different
   * handler.
   */
  override fun onMessage(
    message: Any?,
    reply: BasicMessageChannel.Reply<Any?>
  ) =
    FirebaseStorageHostApi.handleMessage4(api, message, reply)
}
