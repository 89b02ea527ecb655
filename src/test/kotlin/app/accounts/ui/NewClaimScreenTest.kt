/*
 * Drives the accounts router's screens under a Koin graph of networkModule and accountsModule,
 * signed in through signInOnStandIn against a BackendStub that each test starts and stop closes.
 * The first test sends an empty claim to get the amount error. It then fills in the amount, the
 * date and a category from a list, sends the claim, waits for the AccountsStore drafts to drain
 * and reloads the store to read the newest claim. The other two tests open claim c-104's page,
 * once at full size and once in a 420 dp box.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import app.style.AppTheme
import com.selvario.accounts.AccountsStore
import com.selvario.accounts.accountsModule
import kotlinx.coroutines.runBlocking
import network.networkModule
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import stubs.BackendStub
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import testing.signInOnStandIn
import testing.stopStandIn
import testing.waitForText

/** A new expense claim from the accounts router: refused without an amount, then sent; a sent claim's page; in a narrow window. */
@OptIn(ExperimentalTestApi::class)
class NewClaimScreenTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @AfterEach
    fun stop() {
        stopStandIn(stub)
    }

    @Test
    fun `a new claim is refused without an amount, then sent`() {
        stub = signInOnStandIn("new-claim-test", dir, "9800000002", "ram#teach1")
        // Captured inside the composition, so the test can read the same AccountsStore the screen
        // uses after the UI test has ended.
        var store: AccountsStore? = null
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, accountsModule) }) {
                    store = org.koin.compose.koinInject()
                    AppTheme { AccScreens.AccountsRouteScreen("new", null, CallbackPair({}, { _, _ -> })) }
                }
            }
            waitForText("Amount you paid")
            onNodeWithText("Send").performClick()
            waitForText("Write the amount you paid.")
            // Text fields are picked by order: the first takes the amount and the second takes the
            // date.
            onAllNodes(hasSetTextAction())[0].performTextInput("640")
            onAllNodes(hasSetTextAction())[1].performTextInput("2025-12-05")
            onNodeWithText("Pick from the list").performClick()
            waitForText("Lab supplies")
            onNodeWithText("Lab supplies").performClick()
            waitForText("Amount you paid")
            onNodeWithText("Send").performClick()
            // The draft list empties once sending ends, which is the signal the test waits on
            // before it checks the server.
            waitUntil(timeoutMillis = 30_000) { store!!.drafts.value.isEmpty() }
        }
        // Reloads the store so that claims holds the server's list. The newest claim comes first
        // and must have amount 640 with status waiting.
        runBlocking { store!!.load() }
        val newest = store!!.claims.value.data!!.first()
        assertEquals(640L to "waiting", newest.amount to newest.status)
    }

    @Test
    fun `a sent claim's page shows its head once`() {
        stub = signInOnStandIn("claim-page-test", dir, "9800000002", "ram#teach1")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, accountsModule) }) {
                    AppTheme { AccScreens.AccountsRouteScreen("claim", "c-104", CallbackPair({}, { _, _ -> })) }
                }
            }
            waitForText("Tea and snacks")
            // The status head must appear exactly once on the claim's page.
            onAllNodesWithText("Waiting for approval").assertCountEquals(1)
        }
    }

    @Test
    fun `a claim's page in a narrow window still says who claimed it`() {
        stub = signInOnStandIn("claim-narrow-test", dir, "9800000002", "ram#teach1")
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, accountsModule) }) {
                    AppTheme {
                        // At 420 dp wide, the claimant line must still be shown.
                        Box(Modifier.width(420.dp)) { AccScreens.AccountsRouteScreen("claim", "c-104", CallbackPair({}, { _, _ -> })) }
                    }
                }
            }
            waitForText("Tea and snacks")
            waitForText("Claimed by Ram Karki")
        }
    }
}
