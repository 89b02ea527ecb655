/*
 * Runs the sign-in, sign-up, one-time-code and forgot-password view models in the order a user
 * meets them, against AuthApi and UserSession from StandInKoin. Each test checks both the error
 * messages a view model shows and the events it emits, reading flows through await, which blocks
 * for at most 10 s. Codes are taken from the backend stub's pending data for the session id that
 * CreatePasswordViewModel reports. A new account or a changed password is proven by logging out
 * and logging in again with it, and the session token is checked for presence or absence after
 * each step.
 */
package auth

import auth.createpassword.CreatePasswordViewModel
import auth.events.ChapterEvent
import auth.events.UiEvent
import auth.login.LoginViewModel
import auth.otp.OtpViewModel
import auth.signup.SignUpViewModel
import com.selvario.auth.navigation.CreatePassword
import com.selvario.auth.navigation.ForgotPassword
import com.selvario.auth.navigation.OTP
import com.selvario.session.UserSession
import forgotpassword.ForgotPasswordViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

/** The sign-in screens' view models against the stand-in started in-process on a free port. */
class AuthFlowTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin
    /**
     * Both are getters, so each use resolves from the graph built for the current test rather than
     * caching an instance from an earlier one.
     */
    private val api get() = standIn.koin.get<AuthApi>()
    private val session get() = standIn.koin.get<UserSession>()

    @BeforeEach
    fun start() {
        standIn = StandInKoin("auth-test", dir)
    }

    @AfterEach
    fun stop() = standIn.close()

    /**
     * Blocks the test thread on a suspend block and fails it if the block takes more than 10 s.
     */
    private fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(10_000) { block() } }

    /**
     * Builds a fresh LoginViewModel, fills both fields and submits; the caller then reads either
     * dialogState for an error or events for navigation.
     */
    private fun login(phone: String, password: String): LoginViewModel = LoginViewModel(api).apply {
        updatePhoneNumber(phone)
        updatePassword(password)
        validateAndLogin()
    }

    @Test
    fun `log in - an empty field and a wrong password show their message, the right one opens home`() {
        val empty = login("9800000001", "")
        // An empty password is refused before any request, so the message is read at once with no
        // waiting.
        assertEquals("Enter your password.", empty.dialogState().value.error?.message)

        val wrong = login("9800000001", "wrong@pass")
        // A wrong password is refused by the server, so its error shows only later and is awaited.
        val refused = await { wrong.dialogState().first { it.error != null } }
        assertEquals("The phone number, email or password is not correct.", refused.error?.message)
        // A refused login leaves no token in the session.
        assertNull(session.token)

        val right = login("9800000001", "asha@1234")
        // The right password emits NavigateToMain and stores a token.
        assertEquals(ChapterEvent.NavigateToMain, await { right.events().first() })
        assertNotNull(session.token)
    }

    @Test
    fun `sign up - details are checked, then handed on`() {
        val vm = SignUpViewModel()
        vm.updateFullName("Nabin Rai")
        vm.updatePhoneNumber("98123")
        vm.updateEmail("nabin@example.org")
        vm.validateAndSignUp()
        // A phone number too short is refused by the validation; dismissError clears it before the
        // retry.
        assertEquals("Enter a valid phone number.", vm.uiState.value.error?.message)
        vm.dismissError()
        vm.updatePhoneNumber("9812345678")
        vm.validateAndSignUp()
        // Valid details hand on to password creation; no account exists yet at this step.
        assertEquals(UiEvent.NavigateToCreatePassword, await { vm.events.first() })
    }

    @Test
    fun `sign up, code, password - the new account signs in, signs out and logs in again`() {
        val create = CreatePasswordViewModel(api, CreatePassword("Nabin Rai", "9812345678", "nabin@example.org"))
        create.updateUserPassword("short")
        // A password that is too short keeps the submit button disabled.
        assertEquals(false, create.uiState.value.isEnabled)
        create.updateUserPassword("nabin@123")
        create.sendOtp()
        // sendOtp asks the server for a code and emits Submitted once it is sent.
        assertEquals(ChapterEvent.Submitted, await { create.events.first() })

        val otp = OtpViewModel(
            api,
            OTP(create.sessionId(), create.fullName(), "nabin@example.org", create.phone(), create.newPassword(), create.isReset()),
        )
        // The pending code is read from the backend stub's data for this session.
        val code = standIn.stub.data.pendingOtp(create.sessionId())!!
        // Chooses a code that differs from the real one for certain, whatever the real one is.
        otp.updateOtp(if (code == "000000") "111111" else "000000", true)
        otp.register()
        // A wrong code sets error data with this title, and the support email is exposed for the
        // error dialog.
        assertEquals("Verification failed", await { otp.uiState.first { it.errorData != null } }.errorData?.title)
        assertEquals("support@studyhub.example", otp.supportEmail.value)
        // The error is cleared before the retry, as it would be by closing its dialog.
        otp.clearError()
        otp.updateOtp(code, true)
        otp.register()
        assertEquals(UiEvent.NavigateToMain, await { otp.events.first() })
        assertNotNull(session.token)

        // Logging out clears the stored token, which the next line checks.
        runBlocking { api.logout() }
        assertNull(session.token)
        assertEquals(ChapterEvent.NavigateToMain, await { login("9812345678", "nabin@123").events().first() })
    }

    @Test
    fun `forgot password - the new password replaces the old one`() {
        val forgot = ForgotPasswordViewModel(ForgotPassword())
        forgot.validateAndReset()
        assertEquals("Enter your phone number or email.", forgot.uiState.value.error?.message)
        forgot.resetForm()
        forgot.updatePhoneNumber("9800000001")
        forgot.validateAndReset()
        assertEquals(UiEvent.Submit, await { forgot.events.first() })

        // verified = true with a blank name and email starts a password reset for the existing
        // phone number, rather than a new sign-up.
        val create = CreatePasswordViewModel(api, CreatePassword("", forgot.uiState.value.phoneNumber, "", verified = true))
        create.updateUserPassword("fresh#pass1")
        create.sendOtp()
        assertEquals(ChapterEvent.Submitted, await { create.events.first() })
        val otp = OtpViewModel(api, OTP(create.sessionId(), null, null, create.phone(), create.newPassword(), create.isReset()))
        otp.updateOtp(standIn.stub.data.pendingOtp(create.sessionId())!!, true)
        otp.register()
        assertEquals(UiEvent.NavigateToMain, await { otp.events.first() })

        runBlocking { api.logout() }
        // After the reset, the old password is refused with an error, and only the new one logs
        // in.
        assertNotNull(await { login("9800000001", "asha@1234").dialogState().first { it.error != null } }.error)
        assertEquals(ChapterEvent.NavigateToMain, await { login("9800000001", "fresh#pass1").events().first() })
    }
}
