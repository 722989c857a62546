package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BasicMessageChannel

/** Forwards channel messages for [api] to the companion's handler. */
class FirebaseStorageHostApiSetMaxDownloadRetryTimeHandler(val api: FirebaseStorageHostApi) :
  BasicMessageChannel.MessageHandler<Any?> {
  /**
   * No decoding happens here; the raw message, possibly null, goes to the companion.
   */
  override fun onMessage(
    message: Any?,
    reply: BasicMessageChannel.Reply<Any?>
  ) =
    FirebaseStorageHostApi.handleSetMaxDownloadRetryTime(api, message, reply)
}
