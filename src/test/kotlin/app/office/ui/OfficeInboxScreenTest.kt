package app.office.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.officeModule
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

/** The office inbox's rows open a chat, whose thread sends through the office's endpoints. */
@OptIn(ExperimentalTestApi::class)
class OfficeInboxScreenTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @AfterEach
    fun stop() {
        stopStandIn(stub)
    }

    @Test
    fun `a chat opened from the inbox sends a message`() {
        stub = signInOnStandIn("office-inbox-test", dir, "9800000002", "ram#teach1")
        var office: OfficeChatStore? = null
        runComposeUiTest {
            setContent {
                KoinApplication(application = { modules(networkModule, officeModule) }) {
                    office = org.koin.compose.koinInject()
                    AppTheme {
                        var open by remember { mutableStateOf<Pair<String, String>?>(null) }
                        val chat = open
                        if (chat == null) {
                            OfficeInboxScreen({}, { id, title -> open = id to title })
                        } else {
                            OfficeChatScreen(chat.first, chat.second, { open = null })
                        }
                    }
                }
            }
            waitForText("Asha Shrestha")
            onNodeWithText("Asha Shrestha").performClick()
            waitForText("Message")
            onNodeWithText("Message").performTextInput("Your receipt is ready")
            onNodeWithContentDescription("Send").performClick()
            waitUntil(timeoutMillis = 30_000) {
                runBlocking { office!!.refresh() }
                office!!.chats.value.firstOrNull { it.title == "Asha Shrestha" }?.lastMessage == "Your receipt is ready"
            }
        }
        assertEquals("Your receipt is ready", office!!.chats.value.first { it.title == "Asha Shrestha" }.lastMessage)
    }
}
