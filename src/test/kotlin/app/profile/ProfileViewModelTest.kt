package app.profile

import app.home.homeModule
import com.selvario.session.UserSession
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
import kotlin.test.assertNull

/** The profile's view model against the stand-in started in-process. */
class ProfileViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("profile-test", dir, homeModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `shows the signed-in user and logs out to the auth graph`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = standIn.koin.get<ProfileViewModel>()
        // The flows may begin empty, so each read waits for the first real value; withTimeout
        // makes a missing value fail after 10 s instead of hanging.
        val user = withTimeout(10_000) { vm.user.first { it != null } }!!
        assertEquals("Asha Shrestha", user.fullName)
        val devices = withTimeout(10_000) { vm.devices.first { it.isNotEmpty() } }
        // Only the first device that has a model is compared.
        assertEquals(listOf("Pixel 7"), devices.mapNotNull { it.details?.model }.take(1))

        vm.logout()
        assertEquals(ProfileEvent.NavigateToAuth, withTimeout(10_000) { vm.events.first() })
        assertNull(standIn.koin.get<UserSession>().token)
    }
}
