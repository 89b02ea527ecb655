/*
 * Holds key bytes either as a raw key or as an encrypted bundle.
 */
package app.hls

sealed class KeyMaterial {
    data class RawKey(val key: ByteArray) : KeyMaterial()
    data class EncryptedBundle(val bundle: ByteArray) : KeyMaterial()
}
