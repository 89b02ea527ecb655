/*
 * Serves an AES-128 HLS playlist and its encrypted segments from an in-process HTTP server, then
 * checks that SegmentPlaylist loads it, counts its segments and duration, and returns each segment
 * decrypted. A second test checks that a playlist address answering 404 does not load. Each test
 * registers its own handler, starts the server, calls load before anything else and closes the
 * playlist at the end.
 */
package app.player2

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** An AES-128 HLS playlist is loaded and its segments decrypted. */
class SegmentPlaylistTest {

    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.port once
     * the server is started.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @AfterTest
    fun stop() = server.stop(0)

    private fun encrypt(plain: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(plain)
        }

    @Test
    fun encryptedSegmentsComeBackDecrypted() = runBlocking {
        val key = ByteArray(16) { (it * 7 + 3).toByte() }
        val iv = ByteArray(16) { (15 - it).toByte() }
        // Sizes 1000 and 777 are not multiples of the 16-byte AES block, so the ciphertexts are
        // padded to 1008 and 784 bytes, and an exact match shows the padding is removed on
        // decryption.
        val plain = listOf(ByteArray(1000) { 1 }, ByteArray(777) { (it % 251).toByte() })
        val playlist = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
            append("#EXT-X-KEY:METHOD=AES-128,URI=\"key\",IV=0x${iv.joinToString("") { "%02x".format(it) }}\n")
            plain.indices.forEach { append("#EXTINF:2.0,\nseg$it.ts\n") }
            append("#EXT-X-ENDLIST\n")
        }
        server.createContext("/hls/") { ex ->
            val name = ex.requestURI.path.substringAfterLast('/')
            val body = when {
                name == "index.m3u8" -> playlist.toByteArray()
                // A name such as "seg1.ts" becomes index 1; each request encrypts that segment
                // again with the key and IV the playlist declares.
                name.startsWith("seg") -> encrypt(plain[name.removePrefix("seg").removeSuffix(".ts").toInt()], key, iv)
                else -> ByteArray(0)
            }
            ex.sendResponseHeaders(if (body.isEmpty()) 404 else 200, body.size.toLong().coerceAtLeast(1))
            ex.responseBody.use { it.write(body) }
        }
        server.start()

        // The playlist's key URI "key" falls to the empty branch and gets 404, so the segments
        // have to decrypt with the key handed in here.
        val segments = SegmentPlaylist(DecryptionKey.Raw(key), null)
        assertTrue(segments.load("http://127.0.0.1:${server.address.port}/hls/index.m3u8"))
        assertEquals(2, segments.estimatedSegmentCount())
        // Two EXTINF entries of 2.0 s each give 4.0.
        assertEquals(4.0, segments.totalDurationSeconds)
        segments.segments.forEachIndexed { i, segment ->
            assertContentEquals(plain[i], segments.fetch(segment))
        }
        segments.close()
    }

    @Test
    fun aPlaylistAddressThatAnswersNotFoundDoesNotLoad() = runBlocking {
        server.createContext("/hls/") { ex ->
            val body = "Not Found".toByteArray()
            ex.sendResponseHeaders(404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()

        val segments = SegmentPlaylist(DecryptionKey.Raw(ByteArray(16)), null)
        assertFalse(segments.load("http://127.0.0.1:${server.address.port}/hls/index.m3u8"))
        segments.close()
    }
}
