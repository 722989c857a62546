package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

private typealias Reply = BasicMessageChannel.Reply<Any?>

/**
 * The storage operations that the Dart side calls on storage paths. The caller hands in the
 * implementation; setUp puts each operation's handler on a channel of its own.
 */
interface FirebaseStorageHostApi {
  fun useEmulator(host: String, port: Long)
  fun setMaxUploadRetryTime(milliseconds: Long)
  fun setMaxDownloadRetryTime(milliseconds: Long)
  fun delete(path: String)
  fun getDownloadUrl(path: String): String
  fun getMetadata(path: String): Map<String, Any?>
  /** Answers through [callback] once the data is there. */
  fun getData(path: String, maxSize: Long, callback: (Result<Any?>) -> Any?)
  fun putData(path: String, data: ByteArray): Map<String, Any?>
  fun list(path: String): List<String>

  /**
   * Each message is the list of the operation's arguments. A reply is listOf(result), listOf(null)
   * for an operation without a result, or the error list [code, message, details] when it throws.
   */
  companion object {
    private fun wrapError(error: Throwable) = listOf(error.javaClass.simpleName, error.message, null)

    private fun List<*>.long(index: Int) = (this[index] as Number).toLong()

    private fun answer(message: Any?, reply: Reply, operation: (List<*>) -> Any?) {
      reply.reply(
        try {
          listOf(operation(message as List<*>).takeUnless { it == Unit })
        } catch (e: Exception) {
          wrapError(e)
        }
      )
    }

    fun handleUseEmulator(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.useEmulator(it[0] as String, it.long(1)) }

    fun handleSetMaxUploadRetryTime(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.setMaxUploadRetryTime(it.long(0)) }

    fun handleSetMaxDownloadRetryTime(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.setMaxDownloadRetryTime(it.long(0)) }

    fun handleDelete(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.delete(it[0] as String) }

    fun handleGetDownloadUrl(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.getDownloadUrl(it[0] as String) }

    fun handleGetMetadata(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.getMetadata(it[0] as String) }

    /** Replies here only when the operation fails at once; otherwise its callback replies. */
    fun handleGetData(api: FirebaseStorageHostApi, message: Any?, reply: Reply) {
      try {
        val args = message as List<*>
        api.getData(args[0] as String, args.long(1), FirebaseStorageHostApiReplyFunction(reply))
      } catch (e: Exception) {
        reply.reply(wrapError(e))
      }
    }

    fun handlePutData(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.putData(it[0] as String, it[1] as ByteArray) }

    fun handleList(api: FirebaseStorageHostApi, message: Any?, reply: Reply) =
      answer(message, reply) { api.list(it[0] as String) }

    fun replyResult(reply: BasicMessageChannel.Reply<Any>, result: Result<Any?>) =
      reply.reply(result.fold({ listOf(it) }, ::wrapError))

    /** Each operation listens on "FirebaseStorageHostApi.<operation>". */
    fun setUp(binaryMessenger: BinaryMessenger, api: FirebaseStorageHostApi) {
      mapOf(
        "useEmulator" to FirebaseStorageHostApiUseEmulatorHandler(api),
        "setMaxUploadRetryTime" to FirebaseStorageHostApiSetMaxUploadRetryTimeHandler(api),
        "setMaxDownloadRetryTime" to FirebaseStorageHostApiSetMaxDownloadRetryTimeHandler(api),
        "delete" to FirebaseStorageHostApiDeleteHandler(api),
        "getDownloadUrl" to FirebaseStorageHostApiGetDownloadUrlHandler(api),
        "getMetadata" to FirebaseStorageHostApiGetMetadataHandler(api),
        "getData" to FirebaseStorageHostApiGetDataHandler(api),
        "putData" to FirebaseStorageHostApiPutDataHandler(api),
        "list" to FirebaseStorageHostApiListHandler(api),
      ).forEach { (operation, handler) ->
        BasicMessageChannel<Any?>(binaryMessenger, "FirebaseStorageHostApi.$operation").setMessageHandler(handler)
      }
    }
  }
}
