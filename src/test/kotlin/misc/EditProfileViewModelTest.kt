/*
 * Tests EditProfileViewModel against MiscTestServer, whose client and session are shared by two
 * view models in turn. The test waits for the form to load, checks that a blank name is refused,
 * saves a new name and city, then confirms through a second view model that the city was stored.
 */
package misc

import com.selvario.session.UserSession
import editprofile.EditProfileViewModel
import events.ChapterEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals

/** The edit-profile form against the stand-in. */
class EditProfileViewModelTest {
    @TempDir
    lateinit var dir: File
    private lateinit var server: MiscTestServer

    @BeforeEach
    fun start() { server = MiscTestServer(dir) }

    @AfterEach
    fun stop() = server.stop()

    @Test
    fun `fills the form, refuses a blank name and saves a new address`() = runBlocking {
        val vm = EditProfileViewModel(server.client, server.session)
        // Waits for a non-empty name too, since the flag alone could be clear before the profile
        // fields are filled in.
        val loaded = withTimeout(10_000) { vm.uiState.first { !it.isLoading && it.name.isNotEmpty() } }
        assertEquals("Asha Shrestha", loaded.name)
        assertEquals("Kathmandu", loaded.city)

        // A name made only of spaces counts as blank and is refused when confirming.
        vm.updateName(" ")
        vm.confirm()
        val refused = withTimeout(10_000) { vm.uiState.first { it.error != null } }
        assertEquals("Enter your full name.", refused.error!!.message)
        // The error is cleared so it does not carry into the next confirm.
        vm.clearError()

        vm.updateName("Asha K. Shrestha")
        vm.updateCity("Lalitpur")
        vm.confirm()
        // A successful save emits ClosedEvent and writes the new name into the session.
        assertEquals(ChapterEvent.ClosedEvent, withTimeout(10_000) { vm.events.first() })
        assertEquals("Asha K. Shrestha", server.session.read(UserSession.KEY_NAME))

        val again = EditProfileViewModel(server.client, server.session)
        // A second view model reloads from the server, so the new city shows that it was saved
        // there.
        val reloaded = withTimeout(10_000) { again.uiState.first { !it.isLoading && it.name.isNotEmpty() } }
        assertEquals("Lalitpur", reloaded.city)
    }
}
