/*
 * Checks that the view model, given a page type, loads that policy page through the client and
 * that an unknown type ends in an error state; each test gets a fresh server and storage
 * directory.
 */
package misc

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import policies.ForgotPasswordViewModel
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The policy page's view model against the stand-in. */
class PoliciesViewModelTest {
    @TempDir
    lateinit var dir: File
    private lateinit var server: MiscTestServer

    @BeforeEach
    fun start() { server = MiscTestServer(dir) }

    @AfterEach
    fun stop() = server.stop()

    @Test
    fun `loads the page of its type and shows an error for an unknown one`() = runBlocking {
        val terms = ForgotPasswordViewModel(2, server.client)
        // uiState is awaited until terms arrive, with a ten-second cap so a page that never loads
        // fails instead of hanging.
        val state = withTimeout(10_000) { terms.uiState.first { it.terms != null } }
        assertEquals("Terms and Conditions", state.title)
        assertTrue(state.terms!!.body!!.contains("not refunded"))

        val unknown = ForgotPasswordViewModel(9, server.client)
        val error = withTimeout(10_000) { unknown.uiState.first { it.error != null } }.error!!
        assertEquals("Not found", error.title)
    }
}
