/*
 * Stores float values in the Java user preferences node for this package under hashed keys,
 * through one shared instance. Saves and loads hash the key the same way, so a given original key
 * always reaches the same entry.
 */
package app.player2

import java.security.MessageDigest
import java.util.prefs.Preferences

/**
 * Saves and loads float values using OS-level preferences.
 * Keys are stored as SHA-256 hashes of the original keys.
 */
class HashedPrefs private constructor() {

    private val prefs: Preferences = Preferences.userNodeForPackage(HashedPrefs::class.java)

    companion object {
        private val INSTANCE = HashedPrefs()

        fun getInstance(): HashedPrefs {
            return INSTANCE
        }
    }

    fun saveFloat(originalKey: String, value: Float) {
        try {
            prefs.putFloat(hashKey(originalKey), value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadFloat(originalKey: String): Float {
        return try {
            prefs.getFloat(hashKey(originalKey), 0f)
        } catch (e: Exception) {
            e.printStackTrace()
            // A read failure returns 0f, the same value as an absent key.
            0f
        }
    }

    // region Hashing
    private fun hashKey(input: String): String {
        // The hex form of the 32-byte digest is 64 characters, and only the first 32 are kept as
        // the stored key.
        return MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray())
            .joinToString("") { it.toHex() }
            .take(32)
    }

    private fun Byte.toHex(): String = "%02x".format(this)
}
