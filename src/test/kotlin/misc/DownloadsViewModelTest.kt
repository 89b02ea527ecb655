/*
 * Builds a downloads list from a temporary download folder: one video saved through VideoDownloads
 * and one PDF written by hand and recorded in PdfDownloads, both under the same course.
 * DownloadsViewModel groups them under a course header. The test opens the PDF, which emits an app
 * event, then deletes the video in two steps and checks that both the list entry and the file are
 * gone.
 */
package misc

import app.videoviewer.VideoDownloads
import downloads.ui.DownloadListItem
import downloads.ui.DownloadsViewModel
import downloads.ui.PdfDownloads
import events.ActionType
import events.AppEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** The downloads list read from a download folder, opening and deleting a saved file. */
class DownloadsViewModelTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `lists saved videos and pdfs by course, opens a pdf by its address and deletes a video`() = runBlocking {
        val videos = VideoDownloads(File(dir, "video"))
        val pdfs = PdfDownloads(File(dir, "pdf"))
        // save writes the bytes and returns a record whose file path is used in the list keys
        // below.
        val video = videos.save("https://cdn.example/v/lesson-1.mp4", "Lesson 1", ByteArray(2048), courseName = "Physics")
        // The PDF is written directly, with its parent folder created first, and only then
        // recorded against its address.
        val pdfFile = File(dir, "pdf/0a1b.pdf").apply { parentFile.mkdirs(); writeBytes(ByteArray(10)) }
        pdfs.record("api/notes/n-1.pdf", "Chapter 1 notes", pdfFile, "Physics")

        val vm = DownloadsViewModel(videos, pdfs)
        val items = withTimeout(10_000) { vm.uiState.first { !it.isLoading } }.items
        // Keys are a course header followed by one file entry per download, the video before the
        // PDF.
        assertEquals(
            listOf("course:Physics", "file:${video.file}", "file:${pdfFile.absolutePath}"),
            items.map { it.key },
        )

        val pdf = items.filterIsInstance<DownloadListItem.CompletedItem>().first { it.kind == DownloadListItem.Kind.PDF }
        vm.onItemClick(pdf)
        // Opening a PDF emits an action carrying its title and the address it was recorded under
        // as the id.
        assertEquals(
            AppEvent.Action(ActionType.COURSE_COMPLETE, mapOf("title" to "Chapter 1 notes", "id" to "api/notes/n-1.pdf")),
            withTimeout(10_000) { vm.events.first() },
        )

        // The first completed item is the video; deletion takes effect only after confirmDelete.
        vm.requestDelete(items.filterIsInstance<DownloadListItem.CompletedItem>().first())
        vm.confirmDelete()
        val left = withTimeout(10_000) { vm.uiState.first { s -> s.items.none { it.key == "file:${video.file}" } } }.items
        assertEquals(listOf("course:Physics", "file:${pdfFile.absolutePath}"), left.map { it.key })
        // The file is removed from disk, not just from the list.
        assertFalse(File(video.file).exists())
    }
}
