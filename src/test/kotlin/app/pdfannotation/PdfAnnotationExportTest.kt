package app.pdfannotation

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import app.annotation.history.AnnotationHistory
import app.annotation.model.PageStroke
import app.pdf.render.openDocument
import app.pdf.render.renderPdf
import app.pdfannotation.viewmodel.PdfAnnotationViewModel
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import network.secondaryClientQualifier
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A pen stroke on a PDF the test makes is in the exported PDF that the stand-in receives and stores. */
class PdfAnnotationExportTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `the exported PDF carries the strokes and is uploaded with the remarks`() = runBlocking {
        // A blank A4 page saved to bytes, so the export starts from a known white page.
        val blank = ByteArrayOutputStream().also { out ->
            PDDocument().use { it.addPage(PDPage(PDRectangle.A4)); it.save(out) }
        }.toByteArray()
        val history = AnnotationHistory(1)
        // A thick red line across the middle of the page.
        history.addStroke(0, PageStroke(1, listOf(Offset(0.1f, 0.5f), Offset(0.9f, 0.5f)), Color.Red, 0.02f))
        // Draws the history's strokes into the exported PDF's bytes.
        val exported = renderPdf(openDocument(blank), history)

        // File storage is initialised before the network module is created.
        FileStorage.init("annotation-test", dir)
        // Port 0 lets the system pick a free port, which is then read from stub.port.
        val stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        val koin = koinApplication { modules(networkModule) }
        try {
            koin.koin.get<AuthApi>().login("9800000005", null, "maya@1234")
            val vm = PdfAnnotationViewModel(koin.koin.get(primaryClientQualifier()), koin.koin.get(secondaryClientQualifier()), "r-1")
            // The view model must have loaded the paper before it is given a new document to
            // upload.
            withTimeout(10_000) { vm.uiState.first { it.pdfBytes != null } }
            // Any copy left by an earlier run is deleted, so the file read below can only come
            // from this upload.
            val stored = File(System.getProperty("java.io.tmpdir"), "selvario-stub/annotations/r-1.pdf").apply { delete() }
            vm.updateRemarks("Good work")
            vm.updateDocument(exported)
            // Waits for a save or an upload error and fails unless it was saved.
            assertTrue(withTimeout(10_000) { vm.uiState.first { it.isSaved || it.uploadError != null } }.isSaved)
            // The copy the stand-in stored is read back: its page carries the stroke.
            PDDocument.load(stored).use { doc ->
                assertEquals(1, doc.numberOfPages)
                // At 72 DPI one image pixel is one PDF point, so the centre and quarter points
                // match the page's.
                val image = PDFRenderer(doc).renderImageWithDPI(0, 72f)
                // The page's centre lies on the stroke drawn at height 0.5.
                val onLine = java.awt.Color(image.getRGB(image.width / 2, image.height / 2))
                // A quarter of the way down is off the stroke and must stay white.
                val offLine = java.awt.Color(image.getRGB(image.width / 2, image.height / 4))
                assertTrue(onLine.red > 200 && onLine.green < 80, "stroke pixel $onLine")
                assertEquals(java.awt.Color.WHITE, offLine)
            }
        } finally {
            koin.koin.get<HttpClient>(primaryClientQualifier()).close()
            koin.close()
            stub.stop()
            System.clearProperty("selvario.api.url")
        }
    }

    @Test
    fun `a page turned a quarter keeps its shape in the export`() = runBlocking {
        val turned = ByteArrayOutputStream().also { out ->
            PDDocument().use { it.addPage(PDPage(PDRectangle.A4).apply { rotation = 90 }); it.save(out) }
        }.toByteArray()
        // Exported with no strokes, so only the page's shape is checked.
        val exported = renderPdf(openDocument(turned), AnnotationHistory(1))
        PDDocument.load(exported).use { doc ->
            val box = doc.getPage(0).mediaBox
            // A4 is 595 by 842 points; after export the page is 842 wide and 595 tall, within 1
            // point.
            assertEquals(PDRectangle.A4.height, box.width, 1f)
            assertEquals(PDRectangle.A4.width, box.height, 1f)
        }
    }
}
