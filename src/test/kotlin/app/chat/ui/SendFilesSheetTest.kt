/*
 * Renders SendFilesSheet directly with picked files and checks two things. First, that the caption
 * field and Send show, and that Send passes the file names and the caption to the send callback.
 * Second, that picked images are drawn as thumbnails. Thumbnails are checked by capturing every
 * drawn root as pixels and polling until both test colours appear.
 */
package app.chat.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.selvario.setUpImageLoader
import io.github.vinceglb.filekit.PlatformFile
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.assertEquals

/** The chat's send-files sheet, as the paperclip's Document or Photo opens it with the picked files. */
@OptIn(ExperimentalTestApi::class)
class SendFilesSheetTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `the sheet opens with the caption and Send on screen, and sends the file with its caption`() = runComposeUiTest {
        // Only the file's name is checked; its content is 1024 zero bytes.
        val file = File(dir, "notes.pdf").apply { writeBytes(ByteArray(1024)) }
        val sent = mutableListOf<String>()
        // The send callback flattens the item names and the caption into one list, names first and
        // caption last.
        setContent { SendFilesSheet(listOf(PlatformFile(file)), "", {}, { items, caption, _ -> sent += items.map { it.name } + caption }) }
        // The header counts the picked files, here one.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Send 1 file")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Send").assertIsDisplayed()
        onNode(hasSetTextAction()).assertIsDisplayed().performTextInput("For Saturday")
        onNodeWithText("Send").performClick()
        assertEquals(listOf("notes.pdf", "For Saturday"), sent)
    }

    @Test
    fun `a picked PNG and a picked JPEG show their thumbnails`() = runComposeUiTest {
        // One plain red PNG and one plain blue JPEG, through the image loader the app starts with.
        fun picture(name: String, rgb: Int) = File(dir, name).also { file ->
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
            // Turns the jpg extension into the jpeg format name, while png passes through
            // unchanged.
            ImageIO.write(image, file.extension.replace("jpg", "jpeg"), file)
        }
        // Set up the way the app sets it up, so the sheet loads thumbnails through the same
        // loader.
        setUpImageLoader()
        setContent { SendFilesSheet(listOf(PlatformFile(picture("red.png", 0xD02020)), PlatformFile(picture("blue.jpg", 0x2040D0))), "", {}, { _, _, _ -> }) }
        // Each drawn root's pixels, read once a poll: both pictures show once both colours are among them.
        fun drawn() = onAllNodes(isRoot()).fetchSemanticsNodes().withIndex()
            .filter { (_, node) -> node.size.width > 0 && node.size.height > 0 }
            .map { (root, _) -> onAllNodes(isRoot())[root].captureToImage().toPixelMap() }
        // Checks every second pixel in each direction, a quarter of them, which still lands on a
        // thumbnail wider than a couple of pixels.
        fun List<PixelMap>.has(match: (Color) -> Boolean) =
            any { pixels -> (0 until pixels.width step 2).any { x -> (0 until pixels.height step 2).any { y -> match(pixels[x, y]) } } }
        waitUntil(timeoutMillis = 10_000) {
            val roots = drawn()
            // The colour bounds are loose so that scaling and JPEG compression, which shift the
            // exact values, still match the filled colours.
            roots.has { it.red > 0.7f && it.green < 0.25f && it.blue < 0.25f } && roots.has { it.blue > 0.7f && it.red < 0.25f && it.green < 0.4f }
        }
    }
}
