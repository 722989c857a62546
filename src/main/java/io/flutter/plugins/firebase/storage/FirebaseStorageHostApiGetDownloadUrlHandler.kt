package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BasicMessageChannel

/** Forwards channel messages for [api] to the companion's handler. */
class FirebaseStorageHostApiGetDownloadUrlHandler(val api: FirebaseStorageHostApi) :
  BasicMessageChannel.MessageHandler<Any?> {
  /**
   * The message may be null and is passed on unchecked, together with the same reply.
   */
  override fun onMessage(
    message: Any?,
    reply: BasicMessageChannel.Reply<Any?>
  ) =
    FirebaseStorageHostApi.handleGetDownloadUrl(api, message, reply)
}
