/*
 * Declares JNA bindings for native functions that take byte arrays, each followed by an explicit
 * Int length, and return a nullable Pointer, plus one function that takes a Pointer back.
 */
package app.hls

import com.sun.jna.Library
import com.sun.jna.Pointer
import com.sun.jna.ptr.IntByReference

internal interface CryptoLibrary : Library {
    /**
     * The IV array and outLength are nullable, so they may be passed as null.
     */
    fun saral_aes128_cbc_decrypt(ciphertext: ByteArray, ciphertextLen: Int, key: ByteArray, keyLen: Int, iv: ByteArray?, ivLen: Int, outLength: IntByReference?): Pointer?
    fun saral_decrypt_hls_segment(ciphertext: ByteArray, ciphertextLen: Int, encryptedKeyBundle: ByteArray, bundleLen: Int, segmentIv: ByteArray?, segmentIvLen: Int, outLength: IntByReference?): Pointer?
    fun saral_free_buffer(ptr: Pointer)
}
