package app.player2

import app.hls.KeyMaterial

/**
 * The key of an encrypted HLS stream as the players hold it: [Raw] key bytes, or bytes [Decoded]
 * from the server's base64url key string. Decoded bytes of one AES block are a plain key; any
 * other length is the encrypted key bundle that only the native decrypt library opens.
 */
sealed class DecryptionKey {
    class Raw(val bytes: ByteArray) : DecryptionKey()
    class Decoded(val bytes: ByteArray) : DecryptionKey()

    /** The same key in the form app.hls's downloader takes. */
    fun toKeyMaterial(): KeyMaterial = when (this) {
        is Raw -> KeyMaterial.RawKey(bytes)
        is Decoded -> if (bytes.size == 16) KeyMaterial.RawKey(bytes) else KeyMaterial.EncryptedBundle(bytes)
    }
}
