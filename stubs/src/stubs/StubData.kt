/*
 * Part of the backend stand-in (stubs/): a small working replacement for the institute's server,
 * which can't be had here. This file is its in-memory data and the rules it applies: accounts,
 * sign-in, sign-up and password reset with one-time codes, session tokens with an expiry, the app
 * status, the monitoring policy and the profile. It is seeded from stubs/seed.json; nothing is
 * written back. BackendStub.kt serves it over HTTP.
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.security.SecureRandom
import java.util.UUID

/** A refused request: the HTTP status and the text of the error body. */
class StubError(val status: Int, val title: String, message: String) : Exception(message)

class StubData(seed: JsonObject, val clock: () -> Long = System::currentTimeMillis) {

    private class Device(
        val id: String,
        var name: String?,
        var platform: String?,
        var deviceName: String?,
        var model: String?,
        var lastActiveAt: Long?,
    )

    private class User(
        val id: String,
        var fullName: String,
        var email: String,
        var phone: String,
        var role: String,
        var password: String,
        var profilePicture: String?,
        var suspended: Boolean,
        val devices: MutableList<Device>,
    )

    private class Session(val token: String, val userId: String, val deviceId: String?, val expiresAt: Long)

    /** A code sent for sign-up or for a password reset, waiting to be checked. */
    private class OtpSession(
        val id: String,
        val purpose: String,
        val userId: String?,
        val signUp: SignUpForm?,
        var code: String,
        var sentAt: Long,
        var expiresAt: Long,
        var attempts: Int,
    )

    private class SignUpForm(val fullName: String, val phone: String, val email: String, val password: String)

    private val random = SecureRandom()
    private val institute: JsonObject = seed["institute"]?.jsonObject ?: JsonObject(emptyMap())
    private val settings: JsonObject = seed["settings"]?.jsonObject ?: JsonObject(emptyMap())
    private val app: JsonObject = seed["app"]?.jsonObject ?: JsonObject(emptyMap())
    private val monitoring: JsonObject = seed["monitoring"]?.jsonObject ?: JsonObject(emptyMap())

    private val countryCode = settings.str("countryCode") ?: ""
    private val tokenTtlMillis = (settings.long("tokenTtlSeconds") ?: 2_592_000L) * 1000
    private val otpLength = settings.int("otpLength") ?: 6
    private val otpTtlMillis = (settings.long("otpTtlSeconds") ?: 300L) * 1000
    private val otpResendMillis = (settings.long("otpResendSeconds") ?: 30L) * 1000
    private val otpMaxAttempts = settings.int("otpMaxAttempts") ?: 5

    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Session>()
    private val otpSessions = mutableMapOf<String, OtpSession>()

    init {
        seed["users"]?.jsonArray?.forEach { element ->
            val u = element.jsonObject
            users += User(
                id = u.str("id") ?: newId("u"),
                fullName = u.str("fullName") ?: "",
                email = u.str("email") ?: "",
                phone = digits(u.str("phone")),
                role = u.str("role") ?: "student",
                password = u.str("password") ?: "",
                profilePicture = u.str("profilePicture"),
                suspended = u["suspended"]?.jsonPrimitive?.booleanOrNull ?: false,
                devices = u["devices"]?.jsonArray?.map { readDevice(it.jsonObject) }?.toMutableList() ?: mutableListOf(),
            )
        }
    }

    // ---- sign-in, sign-up, codes, passwords ----

    /** Signs in by phone or email and password; registers the device and opens a session. */
    @Synchronized
    fun login(body: JsonObject): JsonObject {
        val password = body.str("password")
        val user = findByLogin(body)
        if (password.isNullOrEmpty()) throw StubError(400, "Sign-in failed", "Enter your password.")
        if (user == null || user.password != password) {
            throw StubError(401, "Sign-in failed", "The phone number, email or password is not correct.")
        }
        refuseSuspended(user)
        return openSession(user, body["device"] as? JsonObject)
    }

    /** Checks a new account's details and sends the code that confirms it. */
    @Synchronized
    fun signUp(body: JsonObject): JsonObject {
        val fullName = body.str("fullName")?.trim().orEmpty()
        val phone = digits(body.str("phone"))
        val email = body.str("email")?.trim().orEmpty()
        val password = body.str("password").orEmpty()
        if (fullName.length < 2) throw StubError(400, "Check your details", "Enter your full name.")
        checkPhone(phone)
        checkEmail(email)
        checkPassword(password)
        if (users.any { it.phone == phone }) {
            throw StubError(409, "Already registered", "An account with this phone number exists. Sign in instead.")
        }
        if (users.any { it.email.equals(email, ignoreCase = true) }) {
            throw StubError(409, "Already registered", "An account with this email exists. Sign in instead.")
        }
        val otp = newOtpSession("signup", null, SignUpForm(fullName, phone, email, password))
        return otpAnswer(otp, phone)
    }

    /** Sends a reset code to the account found by phone or email. */
    @Synchronized
    fun forgotPassword(body: JsonObject): JsonObject {
        if (body.str("phone").isNullOrBlank() && body.str("email").isNullOrBlank()) {
            throw StubError(400, "Check your details", "Enter your phone number or email.")
        }
        val user = findByLogin(body)
            ?: throw StubError(404, "No account found", "No account uses this phone number or email.")
        refuseSuspended(user)
        val otp = newOtpSession("reset", user.id, null)
        return otpAnswer(otp, user.phone)
    }

    /**
     * Checks a code. A right sign-up code creates the account; a right reset code signs its owner
     * in, so the new password can then be set with the session token. Either way a session opens.
     */
    @Synchronized
    fun verifyOtp(body: JsonObject): JsonObject {
        val otp = liveOtpSession(body.str("sessionId"))
        val code = body.str("otp")?.trim().orEmpty()
        if (code.isEmpty()) throw StubError(400, "Verification failed", "Enter the code we sent you.")
        if (code != otp.code) {
            otp.attempts++
            val left = otpMaxAttempts - otp.attempts
            if (left <= 0) {
                otpSessions.remove(otp.id)
                throw StubError(429, "Too many tries", "The code was wrong too many times. Start again.")
            }
            throw StubError(400, "Verification failed", "The code is not correct. $left tries left.")
        }
        otpSessions.remove(otp.id)
        val user = when (otp.purpose) {
            "signup" -> {
                val form = otp.signUp!!
                // Someone may have taken the phone or email while the code was on its way.
                if (users.any { it.phone == form.phone || it.email.equals(form.email, ignoreCase = true) }) {
                    throw StubError(409, "Already registered", "An account with this phone number or email exists. Sign in instead.")
                }
                User(newId("u"), form.fullName, form.email, form.phone, "student", form.password, null, false, mutableListOf())
                    .also { users += it }
            }
            else -> users.first { it.id == otp.userId }
        }
        return openSession(user, body["device"] as? JsonObject)
    }

    /** Sends a new code for a waiting sign-up or reset, once the resend wait is over. */
    @Synchronized
    fun resendOtp(body: JsonObject): JsonObject {
        val otp = liveOtpSession(body.str("sessionId"))
        val now = clock()
        val waitMillis = otp.sentAt + otpResendMillis - now
        if (waitMillis > 0) {
            throw StubError(429, "Please wait", "You can ask for a new code in ${(waitMillis + 999) / 1000} seconds.")
        }
        otp.code = newCode()
        otp.sentAt = now
        otp.expiresAt = now + otpTtlMillis
        otp.attempts = 0
        val phone = otp.signUp?.phone ?: users.first { it.id == otp.userId }.phone
        log("OTP for $countryCode$phone (${otp.purpose}, session ${otp.id}, resent): ${otp.code}")
        return otpAnswer(otp, phone)
    }

    /** Sets a new password for the signed-in user. */
    @Synchronized
    fun setPassword(token: String?, body: JsonObject): JsonObject {
        val user = userOf(token)
        val password = body.str("password").orEmpty()
        checkPassword(password)
        user.password = password
        return buildJsonObject { put("message", "Your password has been changed.") }
    }

    /** Ends the session of this token and forgets its device. */
    @Synchronized
    fun logout(token: String?): JsonObject {
        val session = sessionOf(token)
        sessions.remove(session.token)
        if (session.deviceId != null) {
            users.firstOrNull { it.id == session.userId }?.devices?.removeAll { it.id == session.deviceId }
        }
        return buildJsonObject { put("message", "You have signed out.") }
    }

    // ---- status, policy, profile ----

    /**
     * Where the app should start: "security" when its version is below the minimum or the account is
     * suspended, "home" with a valid token, "auth" without one. A token that is not valid is refused.
     */
    @Synchronized
    fun status(token: String?, appVersion: String?): JsonObject {
        val user = if (token.isNullOrEmpty()) null else userOf(token)
        val minimum = app.str("minimumVersion")
        val security: JsonObject? = when {
            !appVersion.isNullOrBlank() && minimum != null && compareVersions(appVersion, minimum) < 0 ->
                errorBody(
                    "Update needed",
                    "This version ($appVersion) is no longer supported. Install version $minimum or newer.",
                    app.str("downloadUrl"),
                )
            user?.suspended == true ->
                errorBody("Account suspended", "Your account is suspended. Please contact the institute.", null)
            else -> null
        }
        return buildJsonObject {
            put("status", if (security != null) "security" else if (user != null) "home" else "auth")
            put("requiredPermissions", if (user != null) app["requiredPermissions"] ?: JsonArray(emptyList()) else JsonArray(emptyList()))
            if (security != null) put("error", security)
        }
    }

    @Synchronized
    fun policy(): JsonObject = buildJsonObject {
        put("secondScreenAllowed", monitoring["secondScreenAllowed"]?.jsonPrimitive?.booleanOrNull ?: false)
    }

    @Synchronized
    fun profile(token: String?): JsonObject = profileJson(userOf(token))

    /** Saves an edited full name, so later answers of [profile] carry it. */
    @Synchronized
    /** The profile of the user whose phone is [phone], or null. */
    fun profileByPhone(phone: String?): JsonObject? = users.firstOrNull { it.phone == digits(phone) }?.let(::profileJson)

    fun rename(token: String?, fullName: String) {
        userOf(token).fullName = fullName
    }

    // ---- for in-process tests ----

    /** The code waiting in an OTP session, as the log prints it; null when there is none. */
    @Synchronized
    fun pendingOtp(sessionId: String): String? = otpSessions[sessionId]?.code

    // ---- errors ----

    /** An error body in the app's ErrorDataResponse shape, with the institute's contact details. */
    fun errorBody(title: String, message: String, url: String? = null): JsonObject = buildJsonObject {
        put("title", title)
        put("message", message)
        if (url != null) put("url", url)
        for (key in listOf("organizationName", "addressLine1", "addressLine2", "phone", "email", "website")) {
            institute.str(key)?.let { put(key, it) }
        }
    }

    // ---- helpers ----

    private fun openSession(user: User, device: JsonObject?): JsonObject {
        val now = clock()
        val deviceId = device?.let { d ->
            val entry = readDevice(d)
            val known = user.devices.firstOrNull { it.id == entry.id }
            if (known != null) {
                known.name = entry.name ?: known.name
                known.platform = entry.platform ?: known.platform
                known.deviceName = entry.deviceName ?: known.deviceName
                known.model = entry.model ?: known.model
                known.lastActiveAt = now
            } else {
                entry.lastActiveAt = now
                user.devices += entry
            }
            entry.id
        }
        val session = Session(newToken(), user.id, deviceId, now + tokenTtlMillis)
        sessions[session.token] = session
        log("session opened for ${user.id} (${user.role}), expires at ${session.expiresAt}")
        return buildJsonObject {
            put("token", session.token)
            put("expiresAt", session.expiresAt)
            put("user", profileJson(user))
        }
    }

    private fun sessionOf(token: String?): Session {
        if (token.isNullOrEmpty()) throw StubError(401, "Signed out", "Please sign in.")
        val session = sessions[token] ?: throw StubError(401, "Session ended", "Your session is not valid. Please sign in again.")
        if (clock() >= session.expiresAt) {
            sessions.remove(token)
            throw StubError(401, "Session expired", "Your session has expired. Please sign in again.")
        }
        return session
    }

    private fun userOf(token: String?): User {
        val session = sessionOf(token)
        return users.firstOrNull { it.id == session.userId }
            ?: throw StubError(401, "Session ended", "This account no longer exists.")
    }

    private fun profileJson(user: User): JsonObject = buildJsonObject {
        put("id", user.id)
        put("fullName", user.fullName)
        put("email", user.email)
        put("phone", user.phone)
        put("countryCode", countryCode)
        put("role", user.role)
        put("profilePicture", user.profilePicture?.let { JsonPrimitive(it) } ?: JsonNull)
        put("devices", buildJsonArray {
            user.devices.forEach { d ->
                add(buildJsonObject {
                    put("id", d.id)
                    put("name", d.name)
                    put("platform", d.platform)
                    put("details", buildJsonObject {
                        put("deviceName", d.deviceName)
                        put("model", d.model)
                    })
                    d.lastActiveAt?.let { put("lastActiveAt", it) }
                })
            }
        })
    }

    private fun findByLogin(body: JsonObject): User? {
        val phone = digits(body.str("phone"))
        val email = body.str("email")?.trim().orEmpty()
        return when {
            phone.isNotEmpty() -> users.firstOrNull { it.phone == phone }
            email.isNotEmpty() -> users.firstOrNull { it.email.equals(email, ignoreCase = true) }
            else -> throw StubError(400, "Sign-in failed", "Enter your phone number or email.")
        }
    }

    private fun refuseSuspended(user: User) {
        if (user.suspended) throw StubError(403, "Account suspended", "Your account is suspended. Please contact the institute.")
    }

    private fun liveOtpSession(id: String?): OtpSession {
        if (id.isNullOrBlank()) throw StubError(400, "Verification failed", "The verification session is missing.")
        val otp = otpSessions[id] ?: throw StubError(404, "Verification failed", "This verification has ended. Start again.")
        if (clock() >= otp.expiresAt) {
            otpSessions.remove(id)
            throw StubError(410, "Code expired", "The code has expired. Start again.")
        }
        return otp
    }

    private fun newOtpSession(purpose: String, userId: String?, form: SignUpForm?): OtpSession {
        val now = clock()
        val otp = OtpSession(UUID.randomUUID().toString(), purpose, userId, form, newCode(), now, now + otpTtlMillis, 0)
        otpSessions[otp.id] = otp
        val phone = form?.phone ?: users.first { it.id == userId }.phone
        log("OTP for $countryCode$phone ($purpose, session ${otp.id}): ${otp.code}")
        return otp
    }

    private fun otpAnswer(otp: OtpSession, phone: String): JsonObject = buildJsonObject {
        put("sessionId", otp.id)
        put("purpose", otp.purpose)
        put("otpLength", otpLength)
        put("resendInSeconds", otpResendMillis / 1000)
        put("expiresInSeconds", (otp.expiresAt - clock()) / 1000)
        // Only the last digits, as a text message would show them.
        put("sentTo", countryCode + "*".repeat((phone.length - 3).coerceAtLeast(0)) + phone.takeLast(3))
    }

    private fun newCode(): String = buildString { repeat(otpLength) { append(random.nextInt(10)) } }

    private fun newToken(): String {
        val bytes = ByteArray(32).also { random.nextBytes(it) }
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun newId(prefix: String) = "$prefix-" + UUID.randomUUID().toString().take(8)

    private fun readDevice(d: JsonObject): Device {
        val details = d["details"] as? JsonObject
        return Device(
            id = d.str("id") ?: newId("d"),
            name = d.str("name"),
            platform = d.str("platform"),
            deviceName = details?.str("deviceName"),
            model = details?.str("model"),
            lastActiveAt = d.long("lastActiveAt"),
        )
    }

    private fun checkPhone(phone: String) {
        if (phone.length !in 7..15) throw StubError(400, "Check your details", "Enter a valid phone number.")
    }

    private fun checkEmail(email: String) {
        if (!EMAIL.matches(email)) throw StubError(400, "Check your details", "Enter a valid email address.")
    }

    /** The app's own rules (eC/CreatePasswordFormKt.kt): 8 characters and one special character. */
    private fun checkPassword(password: String) {
        if (password.length < 8) throw StubError(400, "Check your password", "Password must be at least 8 characters")
        if (password.none { it in SPECIAL }) {
            throw StubError(400, "Check your password", "Password must contain at least one special character (!@~#$%^&*()_+-)")
        }
    }

    private fun log(line: String) = println("[stub] $line")

    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private const val SPECIAL = "!@~#$%^&*()_+-"

        private fun digits(value: String?): String = value?.filter { it.isDigit() }.orEmpty()

        /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
private fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull
