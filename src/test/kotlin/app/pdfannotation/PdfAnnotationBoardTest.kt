package app.pdfannotation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pdfannotation.viewmodel.PdfAnnotationViewModel
import app.style.AppTheme
import com.selvario.staff.staffModule
import io.ktor.client.HttpClient
import kotlinx.coroutines.test.StandardTestDispatcher
import network.networkModule
import network.primaryClientQualifier
import network.secondaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import org.koin.compose.KoinApplication
import org.koin.compose.koinInject
import pdf.annotation.ui.PdfAnnotationScreen
import staff.ui.StaffActions
import staff.ui.staffRouteScreen
import stubs.BackendStub
import testing.signInOnStandIn
import testing.stopStandIn
import testing.waitForText
import java.io.File
import kotlin.test.Test
import kotlin.test.assertTrue

/**
 * A paper to check, picked on the staff tools' paper page, opens on the annotation board: the pen and the highlighter mark
 * the first page where they pass, and once it is sent back with remarks the page shows the paper checked.
 */
@OptIn(ExperimentalTestApi::class)
class PdfAnnotationBoardTest {

    /**
     * A fresh temporary directory per test, handed to signInOnStandIn.
     */
    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub

    @AfterEach
    fun stop() {
        stopStandIn(stub)
    }

    @Test
    fun `a picked paper opens on the board, a pen stroke and a highlight show, and sent back it is checked`() {
        // Assigned first, since stop() reads it after the test.
        stub = signInOnStandIn("annotation-board-test", dir, "9800000005", "maya@1234")
        // A dispatching test dispatcher, so the board's effects run in later frames and not inside
        // the frame that composes them.
        runComposeUiTest(StandardTestDispatcher()) {
            setContent {
                // The staff frame's paper page; a picked paper opens the board as the home graph's PdfAnnotation route does.
                var paper by remember { mutableStateOf<String?>(null) }
                KoinApplication(application = { modules(networkModule, staffModule) }) {
                    // The primary client serves the API calls; the secondary one is passed as the
                    // view model's files client.
                    val api = koinInject<HttpClient>(primaryClientQualifier())
                    val files = koinInject<HttpClient>(secondaryClientQualifier())
                    AppTheme {
                        val id = paper
                        if (id == null) {
                            // The last StaffActions callback receives the picked paper's id and
                            // opens the board.
                            staffRouteScreen("paper", "t-optics", "Optics chapter test", StaffActions({}, { _, _, _ -> }, { _, _ -> }, {}, { paper = it }))
                        } else {
                            // remember(id) keeps one view model per paper across recompositions; a
                            // different id builds a new one.
                            PdfAnnotationScreen(remember(id) { PdfAnnotationViewModel(api, files, id) }, onPopBackStack = { paper = null })
                        }
                    }
                }
            }
            waitForText("To check")
            onNodeWithText("Sita Gurung").performClick()
            waitForText("Optics chapter test · Sita Gurung")
            // The page node appears only after the PDF is rendered; assertExists throws until
            // then, and runCatching turns that into the poll's true or false.
            waitUntil(timeoutMillis = 30_000) { runCatching { onNodeWithContentDescription("Page 1").assertExists() }.isSuccess }
            val page = onNodeWithContentDescription("Page 1")
            // The board starts at the first page's top, under the top bar (not hidden above it).
            assertTrue(page.getBoundsInRoot().top > 0.dp)
            // With no tool a drag pans the board; a tool picked afterwards draws.
            page.performTouchInput { swipe(center, center + Offset(50f, 0f)) }

            // The pill's tool buttons carry no description: the pen and the highlighter sit left of "More".
            val more = onNodeWithContentDescription("More").getBoundsInRoot()
            // Clicks at a point leftOfMore dp to the left of More's left edge, at More's vertical
            // centre, converted to pixels.
            fun tapTool(leftOfMore: Dp) = onRoot().performTouchInput {
                click(Offset((more.left - leftOfMore).toPx(), ((more.top + more.bottom) / 2).toPx()))
            }
            // The pen; the red check at 20% height belongs to the stroke drawn next.
            tapTool(123.dp)
            // A horizontal stroke from 10% to 90% of the width at 20% height, so the sample at
            // (0.5, 0.2) lies on it.
            page.performTouchInput { swipe(Offset(width * 0.1f, height * 0.2f), Offset(width * 0.9f, height * 0.2f)) }
            // The highlighter, used for the second stroke.
            tapTool(77.dp)
            // The stroke runs from (0.2, 0.3) to (0.8, 0.35); halfway across, at x 0.5, its y is
            // (0.3 + 0.35) / 2 = 0.325, where it is sampled.
            page.performTouchInput { swipe(Offset(width * 0.2f, height * 0.3f), Offset(width * 0.8f, height * 0.35f)) }
            // All drawing must be composed before the screen is captured.
            waitForIdle()

            val bounds = page.getBoundsInRoot()
            val pixels = onRoot().captureToImage().toPixelMap()
            // Maps fractions of the page's bounds to a pixel of the capture. For example, (0.5,
            // 0.2) is the page's left edge plus half its width, and its top plus a fifth of its
            // height, each rounded to pixels with the test's density.
            fun at(x: Float, y: Float) = with(density) {
                pixels[(bounds.left + (bounds.right - bounds.left) * x).roundToPx(), (bounds.top + (bounds.bottom - bounds.top) * y).roundToPx()]
            }
            val stroke = at(0.5f, 0.2f)
            // The pen pixel must be strongly red with little green.
            assertTrue(stroke.red > 0.8f && stroke.green < 0.4f, "pen pixel $stroke")
            val highlight = at(0.5f, 0.325f)
            // The highlight keeps red and green near full and only lowers blue, so the page still
            // shows through it.
            assertTrue(highlight.red > 0.9f && highlight.green > 0.85f && highlight.blue < 0.8f, "highlight pixel $highlight")

            // Save asks for remarks before uploading.
            onNodeWithText("Save").performClick()
            waitForText("Marks / remarks")
            onNodeWithText("Marks / remarks").performTextInput("Show the ray diagram")
            onNodeWithText("Upload").performClick()
            waitForText("The annotated PDF was uploaded.")
            onNodeWithContentDescription("Close").performClick()
            // Closing returns to the paper page, whose counter reads "0 / 0" and whose "To check"
            // list is gone.
            waitForText("0 / 0")
            assertTrue(onAllNodes(hasText("To check")).fetchSemanticsNodes().isEmpty())
        }
    }
}
