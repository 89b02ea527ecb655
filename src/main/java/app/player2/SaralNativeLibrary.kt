/*
 * Declares native functions bound through JNA. Two take byte arrays with explicit lengths, write
 * an output length into an IntByReference and return a Pointer or null. The first accepts a null
 * iv. saral_free_buffer takes a Pointer.
 */
package app.player2

import com.sun.jna.Library
import com.sun.jna.Pointer
import com.sun.jna.ptr.IntByReference

internal interface SaralNativeLibrary : Library {
    fun saral_aes128_cbc_decrypt(
        ciphertext: ByteArray,
        ciphertextLen: Int,
        key: ByteArray,
        keyLen: Int,
        iv: ByteArray?,
        ivLen: Int,
        outLength: IntByReference
    ): Pointer?

    fun saral_decrypt_hls_segment(
        ciphertext: ByteArray,
        ciphertextLen: Int,
        encryptedKeyBundle: ByteArray,
        bundleLen: Int,
        segmentIv: ByteArray,
        segmentIvLen: Int,
        outLength: IntByReference
    ): Pointer?

    fun saral_free_buffer(ptr: Pointer?)
}
