package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BasicMessageChannel

/** Passes a call result to the companion, which sends it back through [reply]. */
class FirebaseStorageHostApiReplyFunction(val reply: BasicMessageChannel.Reply<Any>) :
  (Result<Any?>) -> (Any?) {
  /**
   * The result is passed on whether it holds a success or a failure; the companion's return value
   * is returned unchanged.
   */
  override fun invoke(it: Result<Any?>): Any? =
    FirebaseStorageHostApi.replyResult(reply, it)
}
