package app.profile

import app.home.homeModule
import com.selvario.session.UserSession
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The profile's view model against the stand-in started in-process. */
class ProfileViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication

    @BeforeEach
    fun start() {
        FileStorage.init("profile-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        koin = koinApplication { modules(networkModule, homeModule) }
    }

    @AfterEach
    fun stop() {
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `shows the signed-in user and logs out to the auth graph`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = koin.koin.get<ProfileViewModel>()
        val user = withTimeout(10_000) { vm.user.first { it != null } }!!
        assertEquals("Asha Shrestha", user.fullName)
        val devices = withTimeout(10_000) { vm.devices.first { it.isNotEmpty() } }
        assertEquals(listOf("Pixel 7"), devices.mapNotNull { it.details?.model }.take(1))

        vm.logout()
        assertEquals(ProfileEvent.NavigateToAuth, withTimeout(10_000) { vm.events.first() })
        assertNull(koin.koin.get<UserSession>().token)
    }
}
