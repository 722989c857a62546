package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BasicMessageChannel

/** Forwards channel messages for [api] to the companion's handler. */
class FirebaseStorageHostApiDeleteHandler(val api: FirebaseStorageHostApi) :
  BasicMessageChannel.MessageHandler<Any?> {
  /**
   * The name ties this handler to handleDelete; changing it routes messages to a different
   * handler.
   */
  override fun onMessage(
    message: Any?,
    reply: BasicMessageChannel.Reply<Any?>
  ) =
    FirebaseStorageHostApi.handleDelete(api, message, reply)
}
