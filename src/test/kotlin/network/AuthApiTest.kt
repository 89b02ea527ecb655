/*
 * Runs the app's AuthApi and UserSession from a fresh networkModule Koin against a BackendStub on
 * a free port. It covers password login, sign-up confirmed by a one-time code, and a token that
 * outlives its expiry. The stub reads its clock from now, so a test can move time forward without
 * waiting. start sets up FileStorage, the stub and the selvario.api.url property before building
 * the Koin. stop undoes all of these and clears the session listener, so one test's listener does
 * not reach the next.
 */
package network

import com.selvario.session.UserSession
import events.SessionEvents
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The app's own client (networkModule) against the stand-in started in-process on a free port. */
class AuthApiTest {

    @TempDir
    lateinit var dir: File

    /**
     * Clock shared with the stub: it starts at the real time and only moves when a test adds to
     * it.
     */
    private val now = AtomicLong(System.currentTimeMillis())
    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication
    /**
     * Looked up on each use, so every test reads from the Koin that its own start built.
     */
    private val api get() = koin.koin.get<AuthApi>()
    private val session get() = koin.koin.get<UserSession>()

    @BeforeEach
    fun start() {
        FileStorage.init("net-test", dir)
        stub = BackendStub.start(0) { now.get() }
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        koin = koinApplication { modules(networkModule) }
    }

    @AfterEach
    fun stop() {
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
        SessionEvents.setListener(null)
    }

    @Test
    fun `signs in with the right password and is refused with a wrong one`() = runBlocking {
        val wrong = api.login("9800000001", null, "not-the@password")
        assertIs<EnrollResult.Error>(wrong)
        assertEquals(401, wrong.code)
        assertEquals("The phone number, email or password is not correct.", wrong.message)
        assertEquals("Study Hub Institute (stand-in)", wrong.error?.organizationName)
        assertNull(session.token)

        val right = api.login("9800000001", null, "asha@1234")
        assertIs<EnrollResult.Success<*>>(right)
        assertNotNull(session.token)
        assertEquals("student", session.read(UserSession.KEY_ROLE))
    }

    @Test
    fun `a sign-up code must match before the account exists`() = runBlocking {
        val sent = api.signUp("Nabin Rai", "9812345678", "nabin@example.org", "nabin@123")
        assertIs<EnrollResult.Success<com.selvario.models.OtpSessionResponse>>(sent)
        val sessionId = sent.data!!.sessionId
        val code = stub.data.pendingOtp(sessionId)!!
        // Chooses a six-digit code that cannot equal the pending one, so the refusal is certain
        // whatever code the stub issued.
        val wrongCode = if (code == "000000") "111111" else "000000"

        val refused = api.verifyOtp(sessionId, wrongCode)
        assertIs<EnrollResult.Error>(refused)
        assertEquals(400, refused.code)
        assertIs<EnrollResult.Error>(api.login("9812345678", null, "nabin@123"))

        assertIs<EnrollResult.Success<*>>(api.verifyOtp(sessionId, code))
        val profile = api.profile()
        assertIs<EnrollResult.Success<com.selvario.models.UserProfile>>(profile)
        assertEquals("Nabin Rai", profile.data?.fullName)
    }

    @Test
    fun `an expired token is refused and ends the session`() = runBlocking {
        var expired = false
        SessionEvents.setListener(object : SessionEvents.Listener {
            override fun onSessionExpired() { expired = true }
        })
        assertIs<EnrollResult.Success<*>>(api.login(null, "demo@studyhub.example", "demo@1234"))
        // Moves the stub's clock forward 31 days in milliseconds (31 × 24 × 3600 × 1000), so the
        // token stored at login is expected to be refused on the next call.
        now.addAndGet(31L * 24 * 3600 * 1000)

        val status = api.status()
        assertIs<EnrollResult.Error>(status)
        assertEquals(401, status.code)
        assertTrue(expired)
        assertNull(session.token)
        // Once the session has ended, status is expected to succeed again without a token and to
        // report the auth state.
        assertEquals("auth", (api.status() as EnrollResult.Success).data?.status)
    }
}
