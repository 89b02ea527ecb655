package com.selvario.session

import com.selvario.models.AuthResponse
import com.selvario.models.UserProfile
import di.resetUserData
import storage.FileStorage
import java.util.UUID

/**
 * The signed-in user's session: the bearer token, when it ends, and the user's basics, kept in
 * FileStorage so they outlive a restart. Values are read with [read] under the keys below.
 */
class UserSession {

    /** The session token, or null when signed out. */
    val token: String?
        get() = FileStorage.getString(KEY_TOKEN)?.takeIf { it.isNotEmpty() }

    /** When the token ends, in epoch milliseconds; null when signed out. */
    val expiresAt: Long?
        get() = FileStorage.getString(KEY_EXPIRES_AT)?.toLongOrNull()

    /** A token is kept and its time has not run out. */
    fun isLoggedIn(now: Long = System.currentTimeMillis()): Boolean {
        val expires = expiresAt ?: return false
        return token != null && now < expires
    }

    /** A stored value, e.g. [KEY_ROLE]; null when not set. */
    fun read(key: String): String? = FileStorage.getString(key)

    /** Keeps a new session from sign-in or code check. */
    fun save(auth: AuthResponse) {
        FileStorage.putString(KEY_TOKEN, auth.token)
        FileStorage.putString(KEY_EXPIRES_AT, auth.expiresAt.toString())
        auth.user?.let { update(it) }
    }

    /** Keeps the user's basics from a profile answer. */
    fun update(user: UserProfile) {
        put(KEY_USER_ID, user.id)
        put(KEY_NAME, user.fullName)
        put(KEY_EMAIL, user.email)
        put(KEY_PHONE, user.phone)
        put(KEY_ROLE, user.role)
        put(KEY_PICTURE, user.profilePicture)
    }

    /** Forgets the session and the user; the device id stays. */
    fun clear() {
        listOf(KEY_TOKEN, KEY_EXPIRES_AT, KEY_USER_ID, KEY_NAME, KEY_EMAIL, KEY_PHONE, KEY_ROLE, KEY_PICTURE)
            .forEach { FileStorage.remove(it) }
        resetUserData()
    }

    /** This installation's id, made once and kept, so the server can list it among the devices. */
    fun deviceId(): String =
        read(KEY_DEVICE_ID) ?: UUID.randomUUID().toString().also { FileStorage.putString(KEY_DEVICE_ID, it) }

    private fun put(key: String, value: String?) {
        if (value == null) FileStorage.remove(key) else FileStorage.putString(key, value)
    }

    companion object {
        const val KEY_TOKEN = "session_token"
        const val KEY_EXPIRES_AT = "session_expires_at"
        const val KEY_USER_ID = "user_id"
        const val KEY_NAME = "user_name"
        const val KEY_EMAIL = "user_email"
        const val KEY_PHONE = "user_phone"
        const val KEY_ROLE = "user_role"
        const val KEY_PICTURE = "user_picture"
        const val KEY_DEVICE_ID = "device_id"
    }
}
