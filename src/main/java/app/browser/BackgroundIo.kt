package app.browser

import hR.a
import hR.d_2
import hR.f
import hR.i
import hS.a
import jk.g_2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ab

/**
 * A top-level val, so ab.d() runs once when this file first loads.
 */
internal val ioDispatcher: CoroutineDispatcher = ab.d()

/**
 * Suspends, so call it from a coroutine; every argument goes to a.a with d_2.a.
 */
internal suspend fun readBytes(url: f, timeoutMs: Int, readTimeoutMs: Int, maxBytes: Int): ByteArray =
    a.a(url, d_2.a, timeoutMs, readTimeoutMs, maxBytes)

internal suspend fun encodeBytes(bytes: ByteArray, quality: Int, outChannel: Int, maxDecode: Int): ByteArray =
    a.a(bytes, d_2.a, quality, outChannel, maxDecode)

/**
 * The message passes through g_2.a, then i.a, before a.a receives it.
 */
internal suspend fun sendMessage(message: String) {
    a.a(i.a(g_2.a(message)))
}
