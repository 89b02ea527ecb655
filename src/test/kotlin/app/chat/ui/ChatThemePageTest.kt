package app.chat.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.selvario.chat.ChatStore
import com.selvario.chat.ThemePick
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.dsl.koinApplication
import stubs.BackendStub
import testing.signInOnStandIn
import testing.waitForText
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The chat theme page from the chat list's menu, on the stand-in. */
class ChatThemePageTest {

    @TempDir
    lateinit var dir: File

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the list's menu sets the theme of all chats, the threads take it, and reset brings the default back`() {
        val stub: BackendStub = signInOnStandIn("chat-theme-test", dir, "9800000001", "asha@1234")
        val koin = koinApplication { modules(networkModule) }
        try {
            val store = ChatStore(koin.koin.get(primaryClientQualifier()), koin.koin.get())
            fun openThemePage(test: androidx.compose.ui.test.ComposeUiTest) = with(test) {
                onNodeWithContentDescription("More options").performClick()
                onNodeWithText("Chat theme").performClick()
                waitForText("All chats")
            }
            javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
                setContent {
                    CompositionLocalProvider(chatStoreKey provides store) { ChatListScreen(onOpenChat = { _, _ -> }) }
                }
                waitForText("Physics batch A")
                openThemePage(this)
                onNodeWithText("Ocean").performScrollTo().performClick()
                onNodeWithText("Save").performScrollTo().performClick()
                waitForText("Theme saved")
                // Saved for all chats, so a thread without a pick of its own is drawn in it.
                assertEquals("ocean", store.themePickFor("c-physics-a", null).themeId)
                openThemePage(this)
                onNodeWithText("Reset to default").performScrollTo().performClick()
                waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("All chats").fetchSemanticsNodes().isEmpty() }
            } }
            // Reset cleared the pick for all chats; a thread is drawn in the default theme again.
            assertNull(store.themePrefs.value.current)
            assertEquals(ThemePick(), store.themePickFor("c-physics-a", null))

            runBlocking {
                assertNull(store.saveTheme(null, ThemePick("ocean", wallpaper = "sand"), false))
                // Only the group's owner gives the group a theme; the user's own pick stays untouched.
                assertEquals("Only the group's owner sets its theme.", store.saveTheme("c-physics-a", ThemePick("forest"), true))
            }
            // The pick is kept on the device: a new store reads it, and every thread takes it.
            val again = ChatStore(koin.koin.get(primaryClientQualifier()), koin.koin.get())
            assertEquals(ThemePick("ocean", wallpaper = "sand"), again.themePickFor("c-physics-a", null))
            assertNull(again.themePrefs.value.byChat["c-physics-a"])
        } finally {
            koin.koin.get<HttpClient>(primaryClientQualifier()).close()
            koin.close()
            stub.stop()
            System.clearProperty("selvario.api.url")
        }
    }
}
