/*
 * Tests FirebaseStorageHostApi.setUp by sending argument lists on each operation's channel and
 * checking the replies. The api records calls or returns values derived from the path. Results
 * come back wrapped in a one-element list, thrown exceptions come back as class name, message and
 * null, and getData replies through its callback.
 */
package io.flutter.plugins.firebase.storage

import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Test

/** The test plays the Dart side on the engine stand-in's messenger, and the caller that hands in the api. */
class FirebaseStorageHostApiTest {
    /**
     * Holds the side effects of the operations that return nothing, in call order.
     */
    private val calls = mutableListOf<Any>()

    private val api = object : FirebaseStorageHostApi {
        override fun useEmulator(host: String, port: Long) { calls += "$host:$port" }
        override fun setMaxUploadRetryTime(milliseconds: Long) { calls += milliseconds }
        // Negated so that the download setting can be told apart from the upload one in calls.
        override fun setMaxDownloadRetryTime(milliseconds: Long) { calls += -milliseconds }
        // Always throws, so that the error reply can be checked.
        override fun delete(path: String) = throw NoSuchElementException(path)
        override fun getDownloadUrl(path: String) = "http://localhost/$path"
        override fun getMetadata(path: String) = mapOf<String, Any?>("name" to path)
        override fun getData(path: String, maxSize: Long, callback: (Result<Any?>) -> Any?) {
            // Calls back at once with the path's bytes, or with a failure when they exceed
            // maxSize.
            callback(runCatching { path.toByteArray().also { check(it.size <= maxSize) { "too large" } } })
        }
        override fun putData(path: String, data: ByteArray) = mapOf<String, Any?>(path to data.size)
        override fun list(path: String) = listOf("$path/a", "$path/b")
    }

    /**
     * setUp registers every handler on this messenger before any test sends.
     */
    private val messenger = BinaryMessenger().also { FirebaseStorageHostApi.setUp(it, api) }

    private fun send(operation: String, vararg args: Any?): Any? {
        // The initial value stays when no reply is given; replies are read right after send.
        var reply: Any? = "no reply"
        messenger.send("FirebaseStorageHostApi.$operation", args.toList()) { reply = it }
        return reply
    }

    @Test
    fun aMessageReachesItsOperationAndItsResultOrErrorIsReplied() {
        // 9199 and 10 are Ints; the handlers widen any Number to Long, as the calls check shows.
        assertEquals(listOf(null), send("useEmulator", "localhost", 9199))
        assertEquals(listOf(null), send("setMaxUploadRetryTime", 10))
        assertEquals(listOf(null), send("setMaxDownloadRetryTime", 20L))
        assertEquals(listOf("localhost:9199", 10L, -20L), calls)
        assertEquals(listOf("http://localhost/b"), send("getDownloadUrl", "b"))
        assertEquals(listOf(mapOf("name" to "b")), send("getMetadata", "b"))
        assertEquals(listOf(mapOf("b" to 3)), send("putData", "b", "abc".toByteArray()))
        assertEquals(listOf(listOf("b/a", "b/b")), send("list", "b"))
        // delete throws, so the reply is the error list: the simple class name, the message (here
        // the path), and null details.
        assertEquals(listOf("NoSuchElementException", "b", null), send("delete", "b"))
    }

    @Test
    fun getDataRepliesThroughTheReplyFunction() {
        // Three bytes fit within maxSize 10, so the reply list holds the ByteArray.
        assertEquals("abc", String((send("getData", "abc", 10) as List<*>).single() as ByteArray))
        // With maxSize 2 the check fails inside runCatching, and replyResult turns the failure
        // into the error list.
        assertEquals(listOf("IllegalStateException", "too large", null), send("getData", "abc", 2))
    }
}
