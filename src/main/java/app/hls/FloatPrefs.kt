/*
 * Stores Float values in this package's Java Preferences node through the one shared instance from
 * getInstance, under keys derived by hashing the caller's key. Any exception is printed and
 * swallowed. Reads fall back to 0f, so a missing value and a stored zero look the same to callers.
 */
package app.hls

import java.security.MessageDigest
import java.util.prefs.Preferences

// ============================================================================
// FLOAT PREFERENCES
// ============================================================================

class FloatPrefs private constructor() {
    private val prefs = Preferences.userNodeForPackage(FloatPrefs::class.java)

    fun putFloat(key: String, value: Float) {
        try {
            val keyHash = hashKey(key)
            this.prefs.putFloat(keyHash, value.toFloat())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getFloat(key: String): Float {
        return try {
            val keyHash = hashKey(key)
            this.prefs.getFloat(keyHash, 0f)
        } catch (e: Exception) {
            e.printStackTrace()
            0f
        }
    }

    // Preference keys are the first 32 hex chars of the key's SHA-256 hash
    private fun hashKey(key: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(key.toByteArray())
        // Each digest byte becomes two hex digits, so the 32 chars kept cover the first 16 of the
        // 32 SHA-256 bytes.
        return hash.map { toHex(it) }.joinToString("").take(32)
    }

    /**
     * A negative Byte is formatted as its unsigned value, so -1 gives ff and every byte yields
     * exactly two chars.
     */
    private fun toHex(byte: Byte): String = "%02x".format(byte)

    companion object {
        private val instance = FloatPrefs()
        fun getInstance(): FloatPrefs = instance
    }
}
