package app.office.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import app.style.AppTheme
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.officeModule
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

/** The office inbox's rows open a chat, whose thread sends through the office's endpoints. */
@OptIn(ExperimentalTestApi::class)
class OfficeInboxScreenTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @AfterEach
    fun stop() {
        stopKoin()
        Dispatchers.resetMain()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    private fun ComposeUiTest.waitForText(text: String) {
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `a chat opened from the inbox sends a message`() {
        FileStorage.init("office-inbox-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        val login = koinApplication { modules(networkModule) }
        runBlocking { login.koin.get<AuthApi>().login("9800000002", null, "ram#teach1") }
        login.koin.get<HttpClient>(primaryClientQualifier()).close()
        login.close()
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
