package app.pdfviewer

import app.pdf.render.close
import app.pdf.render.getPageCount
import app.pdf.render.openDocument
import downloads.ui.PdfDownloads
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import network.secondaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The PDF viewer's view model against the stand-in started in-process. */
class PdfViewerViewModelTest {

    /**
     * A fresh temporary directory per test, for file storage and the offline folder.
     */
    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication

    /**
     * Storage comes first and the URL property is set before the Koin application is built, which
     * creates its clients.
     */
    @BeforeEach
    fun start() {
        FileStorage.init("pdf-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        koin = koinApplication { modules(networkModule) }
    }

    @AfterEach
    fun stop() {
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `fetches a note, opens its pages and chapters and keeps it for offline reading`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val offline = File(dir, "offline")
        // Both view models get the same address, title and offline folder, so the second one looks
        // for the note the first one saved.
        fun viewModel() = PdfViewerViewModel(
            koin.koin.get(primaryClientQualifier()), koin.koin.get(secondaryClientQualifier()),
            "api/files/sample-note.pdf", "Sample note", offline,
        )
        val vm = viewModel()
        val opened = withTimeout(10_000) { vm.uiState.first { it.pdfFile != null } }
        val bytes = opened.pdfFile!!.bytes
        // The chapters drawer lists the note's outline with the pages it points at.
        assertEquals(listOf(1, 2), opened.chapterWrapper!!.chapters!!.map { it.page })
        // The first chapter has one topic, which points at page 2.
        assertEquals(listOf(2), opened.chapterWrapper!!.chapters!![0].topics!!.map { it.page })
        val session = openDocument(bytes)
        // The fetched bytes open as a document of two pages.
        assertEquals(2, session.getPageCount())
        session.close()

        vm.downloadPdf()
        assertTrue(withTimeout(10_000) { vm.uiState.first { it.isDownloaded } }.isDownloaded)
        // Recorded, so the downloads list shows its title and opens it by its address.
        assertEquals(listOf("Sample note"), PdfDownloads(offline).entries().map { it.title })
        // With the server gone, the note can only come from the offline copy.
        stub.stop()
        // Saved for offline use: opens with the server gone.
        val again = viewModel()
        // The offline copy must match the bytes fetched from the server byte for byte.
        assertTrue(withTimeout(10_000) { again.uiState.first { it.pdfFile != null } }.pdfFile!!.bytes.contentEquals(bytes))
        stub = BackendStub.start(0)
    }
}
