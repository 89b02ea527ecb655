package app.chat.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import io.github.vinceglb.filekit.PlatformFile
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals

/** The chat's send-files sheet, as the paperclip's Document opens it with a picked file. */
@OptIn(ExperimentalTestApi::class)
class SendFilesSheetTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `the sheet opens with the caption and Send on screen, and sends the file with its caption`() = runComposeUiTest {
        val file = File(dir, "notes.pdf").apply { writeBytes(ByteArray(1024)) }
        val sent = mutableListOf<String>()
        setContent { SendFilesSheet(listOf(PlatformFile(file)), "", {}, { items, caption, _ -> sent += items.map { it.name } + caption }) }
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Send 1 file")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Send").assertIsDisplayed()
        onNode(hasSetTextAction()).assertIsDisplayed().performTextInput("For Saturday")
        onNodeWithText("Send").performClick()
        assertEquals(listOf("notes.pdf", "For Saturday"), sent)
    }
}
