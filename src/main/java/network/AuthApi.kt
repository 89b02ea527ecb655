package network

import com.selvario.models.AppStatusResponse
import com.selvario.models.AuthResponse
import com.selvario.models.DeviceDetails
import com.selvario.models.DeviceEntry
import com.selvario.models.ErrorDataResponse
import com.selvario.models.ForgotPasswordRequest
import com.selvario.models.LoginRequest
import com.selvario.models.MessageResponse
import com.selvario.models.MonitoringPolicy
import com.selvario.models.OtpResendRequest
import com.selvario.models.OtpSessionResponse
import com.selvario.models.OtpVerifyRequest
import com.selvario.models.SetPasswordRequest
import com.selvario.models.SignUpRequest
import com.selvario.models.UserProfile
import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException

/**
 * The calls the start, the shell and the sign-in screens make to the institute's server. A new
 * session (sign-in, checked code) is kept in [UserSession]; signing out forgets it.
 */
class AuthApi(private val client: HttpClient, private val session: UserSession) {

    suspend fun login(phone: String?, email: String?, password: String): EnrollResult<AuthResponse> =
        call<AuthResponse>(withToken = false) {
            client.post("api/auth/login") { json(LoginRequest(phone, email, password, thisDevice())); it() }
        }.alsoKeepSession()

    /** Sends the new account's details; the server texts a code to [phone]. */
    suspend fun signUp(fullName: String, phone: String, email: String, password: String): EnrollResult<OtpSessionResponse> =
        call(withToken = false) {
            client.post("api/auth/signup") { json(SignUpRequest(fullName, phone, email, password)); it() }
        }

    /** Checks the code of a sign-up or reset; a right code signs in. */
    suspend fun verifyOtp(sessionId: String, otp: String): EnrollResult<AuthResponse> =
        call<AuthResponse>(withToken = false) {
            client.post("api/auth/otp/verify") { json(OtpVerifyRequest(sessionId, otp, thisDevice())); it() }
        }.alsoKeepSession()

    suspend fun resendOtp(sessionId: String): EnrollResult<OtpSessionResponse> =
        call(withToken = false) {
            client.post("api/auth/otp/resend") { json(OtpResendRequest(sessionId)); it() }
        }

    /** Asks for a reset code for the account with this phone or email. */
    suspend fun forgotPassword(phone: String?, email: String?): EnrollResult<OtpSessionResponse> =
        call(withToken = false) {
            client.post("api/auth/password/forgot") { json(ForgotPasswordRequest(phone, email)); it() }
        }

    /** Sets a new password for the signed-in user (after a reset code, or to change it). */
    suspend fun setPassword(password: String): EnrollResult<MessageResponse> =
        call { client.post("api/auth/password") { json(SetPasswordRequest(password)); it() } }

    /** Ends the session on the server; it is forgotten here whatever the answer. */
    suspend fun logout(): EnrollResult<MessageResponse> =
        call<MessageResponse> { client.post("api/auth/logout") { it() } }
            .also { session.clear() }

    /** Where the app starts: auth, home or security, and the permissions it needs. */
    suspend fun status(): EnrollResult<AppStatusResponse> =
        call {
            client.get("api/app/status") {
                parameter("appVersion", System.getProperty("jpackage.app-version"))
                parameter("platform", PLATFORM)
                it()
            }
        }

    suspend fun policy(): EnrollResult<MonitoringPolicy> =
        call(withToken = false) { client.get("api/monitoring/policy") { it() } }

    suspend fun profile(): EnrollResult<UserProfile> =
        call<UserProfile> { client.get("api/profile") { it() } }
            .also { if (it is EnrollResult.Success) it.data?.let(session::update) }

    private fun HttpRequestBuilder.json(body: Any) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    private fun EnrollResult<AuthResponse>.alsoKeepSession(): EnrollResult<AuthResponse> = also {
        if (it is EnrollResult.Success) it.data?.let(session::save)
    }

    /**
     * Runs one request and reads its body, or the server's error body. [send] gets the setup every
     * request needs (the token marker), to run inside its builder. Code 0: no usable answer came.
     */
    private suspend inline fun <reified T> call(
        withToken: Boolean = true,
        send: (HttpRequestBuilder.() -> Unit) -> HttpResponse,
    ): EnrollResult<T> = try {
        val response = send { if (!withToken) attributes.put(WithoutSessionToken, true) }
        if (response.status.isSuccess()) {
            EnrollResult.Success(response.body<T>())
        } else {
            val error = runCatching { response.body<ErrorDataResponse>() }.getOrNull()
            EnrollResult.Error(response.status.value, error?.message ?: response.status.description, error)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        EnrollResult.Error(0, "Could not reach the server. Check your connection.")
    }

    /** This computer, as the server lists it among the account's devices. */
    private fun thisDevice(): DeviceEntry {
        val host = System.getenv("COMPUTERNAME") ?: System.getenv("HOSTNAME")
        val os = System.getProperty("os.name")
        return DeviceEntry(
            id = session.deviceId(),
            name = host ?: os,
            platform = PLATFORM,
            details = DeviceDetails(deviceName = host, model = "$os ${System.getProperty("os.version")}"),
        )
    }

    private companion object {
        const val PLATFORM = "desktop"
    }
}
