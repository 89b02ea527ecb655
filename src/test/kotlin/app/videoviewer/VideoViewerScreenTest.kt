/*
 * Drives the composed lesson viewer through the Compose UI test API, with the APIs coming from a
 * Koin graph that StandInKoin builds and a user signed in before each test. Every UI test first
 * calls lesson(), which builds a VideoViewerViewModel, a CommentViewModel and a
 * ChapterBookmarkViewModel on one shared VideoViewerApi and sets VideoViewerScreen as content. The
 * test then uses scrollTo to wait for asynchronously loaded rows and bring them into the tree
 * before clicking them. Callbacks handed to lesson() record what the screen asks its caller to
 * open, and the assertions compare those recorded values. The last test leaves the UI aside and
 * decrypts an HLS segment through SegmentPlaylist directly.
 */
package app.videoviewer

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals

/** The lesson viewer's screen on the stand-in: its chapters, its chapter tree and its comment rows. */
@OptIn(ExperimentalTestApi::class)
class VideoViewerScreenTest {

    /**
     * JUnit gives each test a fresh temporary directory, and both StandInKoin and VideoDownloads
     * write under it, so no storage carries from one test to the next.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Rebuilt in start() and closed in stop() around every test, so each test gets its own Koin
     * graph and signed-in session.
     */
    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("video-ui-test", dir, videoViewerModule)
        // The login must finish before any view model is built, so that the screen's first loads
        // run as an authenticated user; runBlocking holds setup until it returns.
        runBlocking { standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
    }

    @AfterEach
    fun stop() = standIn.close()

    private fun ComposeUiTest.lesson(
        url: String = "api/videos/media/v-1.mp4",
        browser: UriHandler? = null,
        onVideoClick: (String, String) -> Unit = { _, _ -> },
        onTestClick: (String, String, String) -> Unit = { _, _, _ -> },
    ) {
        // The API is resolved from the same graph the login went through, so its calls carry that
        // session.
        val api = standIn.koin.get<VideoViewerApi>()
        // Downloads go to a "video" folder under the temp directory, which the download test later
        // reads back with its own VideoDownloads over the same folder.
        val viewModel = VideoViewerViewModel(api, VideoDownloads(File(dir, "video")), url, "")
        setContent {
            // With no browser given, the ambient LocalUriHandler is kept, so only tests that pass
            // a handler can observe which links the screen opens.
            CompositionLocalProvider(LocalUriHandler provides (browser ?: LocalUriHandler.current)) {
                // Only onVideoClick and onTestClick are threaded through from the caller; the
                // other lambdas are no-ops that no test here asserts on.
                VideoViewerScreen({}, onVideoClick, { _, _ -> }, onTestClick, {}, viewModel, CommentViewModel(api), ChapterBookmarkViewModel(api))
            }
        }
    }

    /** Waits until a row with [text] is loaded, and scrolls the viewer to it. */
    private fun ComposeUiTest.scrollTo(text: String) {
        // waitUntil reruns the block until it returns true or 30 s pass, and runCatching turns a
        // failed scroll (the row not loaded or composed yet) into false, so the block keeps
        // polling; the substring match finds a row by part of its text.
        waitUntil(timeoutMillis = 30_000) {
            runCatching { onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }
    }

    @Test
    fun `a chapter row opens that lesson`() = runComposeUiTest {
        // Both stay null until their callback fires, so a click that triggers nothing fails the
        // equality checks below.
        var opened: Pair<String, String>? = null
        var test: List<String>? = null
        lesson(onVideoClick = { url, title -> opened = url to title }, onTestClick = { id, category, end -> test = listOf(id, category, end) })
        // Each scrollTo waits for its row, so reaching the first chapter row before the second
        // moves down the chapter tree one step at a time.
        scrollTo("Displacement as a vector")
        scrollTo("Speed and velocity")
        onNodeWithText("Speed and velocity").performClick()
        waitForIdle()
        // The clicked chapter row reports its own media path and title, not those of the lesson
        // being played.
        assertEquals("api/videos/media/v-2.mp4" to "Speed and velocity", opened)
        scrollTo("Motion quiz")
        onNodeWithText("Motion quiz").performClick()
        waitForIdle()
        // onTestClick hands over the test id, its category and an end timestamp, in that order, as
        // gathered into the list on the callback above.
        assertEquals(listOf("t-201", "c-101", "2027-12-31T18:00:00Z"), test)
    }

    /** The lesson plays under the signed-in user's moving watermark. */
    @Test
    fun `the lesson's player shows the signed-in user's watermark`() = runComposeUiTest {
        lesson()
        // The watermark text is the signed-in user's name and phone joined by two spaces; the wait
        // fails the test if no such node appears within 30 s.
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Asha Shrestha  9800000001").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `a YouTube lesson opens its link in the browser`() = runComposeUiTest {
        val link = "https://www.youtube.com/watch?v=selvarioPct"
        val opened = mutableListOf<String>()
        // The recording UriHandler replaces the ambient one, so the link is captured in the list
        // instead of being launched.
        lesson(url = link, browser = object : UriHandler { override fun openUri(uri: String) { opened += uri } })
        // No click happens first: the screen opens the link on its own once the lesson loads.
        waitUntil(timeoutMillis = 30_000) { opened.isNotEmpty() }
        assertEquals(listOf(link), opened)
        // A YouTube link has no file to download, so no download is offered above the tabs.
        scrollTo("Bookmarks")
        // assertCountEquals(0) checks that no node with that text exists anywhere in the tree.
        onAllNodesWithText("Download").assertCountEquals(0)
    }

    @Test
    fun `a posted comment shows, and a reply to it shows under it`() = runComposeUiTest {
        lesson()
        scrollTo("Add a comment")
        // Matching both an editable node and its placeholder text picks the comment input out from
        // other nodes that show the same words.
        onNode(hasSetTextAction() and hasText("Add a comment")).performTextInput("Nice lesson")
        onNodeWithContentDescription("Send").performClick()
        scrollTo("Nice lesson")
        // Index 0 takes the first Reply control in the tree.
        onAllNodesWithText("Reply")[0].performClick()
        scrollTo("Reply to ")
        // After Reply is pressed, the input's placeholder begins with "Reply to " followed by more
        // text, hence the substring match.
        onNode(hasSetTextAction() and hasText("Reply to ", substring = true)).performTextInput("Thanks!")
        onNodeWithContentDescription("Send").performClick()
        scrollTo("Thanks!")
        // The reply count label confirms the reply was attached to the comment, not posted as a
        // new top-level one.
        onNodeWithText("Replies (1)").assertExists()
        // Under the comment once: posting does not open its replies list as well.
        onAllNodesWithText("Thanks!").assertCountEquals(1)
    }

    @Test
    fun `the download button offers the lesson's qualities and keeps the one picked`() = runComposeUiTest {
        // The HLS playlist path is used here because its lesson offers more than one quality.
        lesson(url = "api/videos/hls/index.m3u8")
        scrollTo("Download")
        onNodeWithText("Download").performClick()
        // The quality list loads asynchronously after the click, so the test waits for one option
        // before checking the other.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("90p").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("180p").assertExists()
        onNodeWithText("90p").performClick()
        // A fresh VideoDownloads over the same folder reads what the screen's own instance wrote,
        // so this proves the download reached disk.
        waitUntil(timeoutMillis = 30_000) { VideoDownloads(File(dir, "video")).list().isNotEmpty() }
        // The lower quality is kept as an MP4 file, which the offline viewer plays.
        val kept = File(VideoDownloads(File(dir, "video")).list().single().file)
        assertEquals("mp4", kept.extension)
        // In an MP4 (ISO base media) file, bytes 4 to 8 hold the first box's type, "ftyp", so this
        // checks the file's content and not only its name.
        assertEquals("ftyp", String(kept.readBytes().copyOfRange(4, 8)))
    }

    /** An HLS lesson comes with the key that decrypts its segments. */
    @Test
    fun encryptedHlsLessonSegmentsDecryptWithTheLessonsKey() = runBlocking {
        // The API is called directly here, with no screen composed.
        val result = standIn.koin.get<VideoViewerApi>().lesson("api/videos/hls/index.m3u8")
        // The cast fails the test outright if the call returns anything other than Success.
        val lesson = (result as network.EnrollResult.Success).data!!
        // keyUri carries the key itself as URL-safe base64, so it is decoded to raw bytes rather
        // than fetched.
        val key = app.player2.DecryptionKey.Decoded(java.util.Base64.getUrlDecoder().decode(lesson.keyUri!!))
        val playlist = app.player2.SegmentPlaylist(key, null)
        // load reports success as a Boolean, which must be true before any segment is fetched.
        kotlin.test.assertTrue(playlist.load(absoluteMediaUrl(lesson.url)))
        // A decrypted MPEG-TS segment starts with the sync byte 0x47.
        assertEquals(0x47.toByte(), playlist.fetch(playlist.segments.first())!!.first())
        // Closed at the end of the test, after the fetched segment has been checked.
        playlist.close()
    }
}
