/*
 * Exercises the video viewer's view models directly from coroutines, with StandInKoin supplying
 * the video, course and test score APIs in-process. Each test signs in, builds a view model, and
 * reads its state flow with first { ... } inside withTimeout, so an expected state that never
 * arrives fails the test instead of hanging it. Screen actions go through small wrapper types such
 * as SortSelectRef, CancelDownloadFunction and VideoActionClickAdapter: each wraps a view model
 * and is called the way the screen calls it. Downloads land in a temp folder, where an
 * OfflineVideoViewModel and the VideoDownloads list read them back.
 */
package app.videoviewer

import app.test.taking.SubmitAnswersRequest
import app.test.taking.TestPaperApi
import courses.api.CoursesApi
import courses.di.coursesModule
import courses.di.testScoreModule
import events.ChapterEvent
import events.ChapterEventKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import network.AuthApi
import network.EnrollResult
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The video viewers' view models against the stand-in started in-process (no VLC needed). */
class VideoViewerViewModelTest {

    /**
     * Each test gets its own temporary directory, which holds both the StandInKoin storage and the
     * downloaded videos.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Rebuilt per test in start() and closed in stop().
     */
    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        // The course and test score modules are loaded as well, so that CoursesApi and
        // TestPaperApi resolve for the submitted attempt at the end of the first test.
        standIn = StandInKoin("video-test", dir, videoViewerModule, coursesModule, testScoreModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `plays a lesson, comments on it, keeps it offline and pages solution answers`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val api = standIn.koin.get<VideoViewerApi>()
        val downloads = VideoDownloads(File(dir, "video"))
        // The view model is given the lesson's media path and a title.
        val vm = VideoViewerViewModel(api, downloads, "api/videos/media/v-1.mp4", "Distance and displacement")
        // The lesson loads asynchronously; the wait returns the first state that holds it, or
        // fails after 10 s.
        val lesson = withTimeout(10_000) { vm.uiState.first { it.lesson != null } }.lesson!!
        // Each flattened item is paired with a flag, and only v-1, the lesson that was opened, is
        // true, so the flag marks the item now playing.
        assertEquals(listOf("v-1" to true, "v-2" to false, "p-1" to false, "t-1" to false), vm.getFlattenedItems().map { it.first.id to it.second })

        // Clicking the test item t-1 does not navigate; it emits an OPEN_ITEM event carrying the
        // item's id, title and type.
        ChapterItemClickFunction(vm).onChapterItemClick2(lesson.chapterTitle.orEmpty(), "t-1", null, null)
        val openTest = mapOf("id" to "t-1", "title" to "Motion quiz", "type" to "test")
        // Reading only the first event shows that the click produced exactly this payload.
        assertEquals(ChapterEvent.ChapterEventPayload(ChapterEventKind.OPEN_ITEM, openTest), vm.eventFlow.first())

        // Six seeded comments, five a page; "top" puts the most liked first. The screen's
        // comment actions go through the pieces' references.
        val comments = CommentViewModel(api)
        // Loading starts a fetch of page 1, which completes later in the state flow.
        comments.loadComments(lesson.id)
        val first = withTimeout(10_000) { comments.state.first { it.page == 1 && !it.isLoading } }
        // Six comments at five per page give a first page of five, and hasMore stays true for the
        // sixth.
        assertEquals(5, first.comments.size)
        assertTrue(first.hasMore)
        // Switching the sort reloads from page 1, so the wait below needs the new sort, page 1 and
        // loading finished all at once.
        SortSelectRef(comments)(CommentSort.TOP)
        val top = withTimeout(10_000) { comments.state.first { it.sort == CommentSort.TOP && it.page == 1 && !it.isLoading } }
        assertEquals("Ram", top.comments.first().author)
        // A null parent id posts a top-level comment.
        PostCommentRef2(comments)("Thanks for the lesson", null)
        val posted = withTimeout(10_000) { comments.state.first { s -> s.comments.any { it.text == "Thanks for the lesson" } } }
            .comments.first { it.text == "Thanks for the lesson" }
        // After this call the comment reads liked with one like, which the next wait checks.
        LikeCommentRef(comments)(posted.id, false, null)
        withTimeout(10_000) { comments.state.first { s -> s.comments.any { it.id == posted.id && it.liked && it.likes == 1 } } }
        // Passing the posted comment's id as the parent makes the text a reply, which then shows
        // as that comment's reply field.
        PostCommentRef2(comments)("A reply", posted.id)
        withTimeout(10_000) { comments.state.first { s -> s.comments.any { it.id == posted.id && it.reply?.text == "A reply" } } }
        // A reported comment is taken out of the list, so the wait is for its id to be absent.
        ReportCommentRef(comments)(top.comments.first().id)
        withTimeout(10_000) { comments.state.first { s -> s.comments.none { it.id == top.comments.first().id } } }

        // The download button offers the stand-in's two sizes; the one picked is kept.
        vm.onDownloadClick()
        // onDownloadClick on a lesson not yet downloaded opens the quality sheet.
        assertTrue(vm.uiState.value.showQualitySheet)
        vm.downloadVideo(lesson.qualities.first())
        // Completion needs both the DOWNLOADED status and 100% progress, so a state that is only
        // partly updated does not end the wait.
        withTimeout(10_000) { vm.uiState.first { it.download == DownloadStatus.DOWNLOADED && it.downloadProgress == 100f } }
        // The download keeps its course, which the downloads list groups by.
        assertEquals("Loksewa Kharidar Complete", downloads.list().single().courseName)
        // Opened with an empty title, the offline view model still shows the lesson's title, which
        // it must read from the stored download.
        val offline = OfflineVideoViewModel(downloads, "api/videos/media/v-1.mp4", "")
        assertEquals("Distance and displacement", offline.uiState.value.title)
        val file = File(offline.uiState.value.file!!)
        assertTrue(file.length() > 0)
        // The offline viewer's chapter list holds the download, marked as the one playing.
        assertEquals(listOf(file.path to true), FlattenedItemsGetter(offline)().map { it.first.content.id to it.second })
        // On a file already kept, the DOWNLOAD action opens the downloaded sheet rather than
        // starting another download.
        VideoActionClickAdapter(offline)(VideoActionType.DOWNLOAD)
        assertTrue(offline.uiState.value.showDownloadedSheet)
        // Deleting clears the state's file and removes the file from disk, as the next two checks
        // show.
        DeleteDownloadAction(offline)()
        assertEquals(null, offline.uiState.value.file)
        assertTrue(!file.exists())

        // The arguments are a question id, the solution set id and the question number.
        val solutions = SolutionVideoViewModel(api, "q-2", "s-101", "2")
        // The first answers page holds four entries, and the selected video follows the question
        // the view model was opened on.
        val loaded = withTimeout(10_000) { solutions.uiState.first { it.answersPage == 1 && !it.isLoadingAnswers } }
        assertEquals("sv-2", loaded.selectedVideoId)
        assertEquals(4, loaded.answers.size)
        // The next page is appended to the first, so the answer list grows from four to seven.
        solutions.loadNextAnswersPage()
        val all = withTimeout(10_000) { solutions.uiState.first { it.answersPage == 2 && !it.isLoadingAnswers } }
        assertEquals(7, all.answers.size)
        // With all seven loaded, hasMoreAnswers turns false and no further page is requested.
        assertEquals(false, all.hasMoreAnswers)
        // Before any attempt is submitted, the seeded answer for q-2 is marked incorrect.
        assertEquals(false, all.answers.first { it.questionId == "q-2" }.isCorrect)
        // The score page of t-201 opens its solutions under the test's id, at the question's video.
        val ofTest = SolutionVideoViewModel(api, "t-201-q2", "t-201", "2")
        assertEquals("sv-12", withTimeout(10_000) { ofTest.uiState.first { it.answersPage == 1 && !it.isLoadingAnswers } }.selectedVideoId)
        // Going to another solution video emits a SELECT_PAIR event carrying the question's title,
        // id and set id instead of navigating.
        GoSolutionVideoScreenRef(solutions).callTarget("sv-3", null)
        val pair = mapOf("title" to "3", "id" to "q-3", "second_id" to "s-101")
        assertEquals(ChapterEvent.ChapterEventPayload(ChapterEventKind.SELECT_PAIR, pair), solutions.events().first())

        // Once t-201 is handed in, its solutions show the attempt's picks, not the seed's.
        standIn.koin.get<CoursesApi>().startAttempt("t-201", restart = false)
        val papers = standIn.koin.get<TestPaperApi>()
        val attemptId = (papers.paper("t-201") as EnrollResult.Success).data!!.attemptId
        // Answers are keyed by question number, each holding a JSON array of the options picked.
        papers.submit("t-201", attemptId, SubmitAnswersRequest(buildJsonObject { put("2", JsonArray(listOf(JsonPrimitive("b")))) }))
        val after = SolutionVideoViewModel(api, "t-201-q2", "t-201", "2")
        val picks = withTimeout(10_000) { after.uiState.first { it.answersPage == 1 && !it.isLoadingAnswers } }.answers
        // After the submit, the first two answers are one with no pick, marked incorrect, and then
        // the attempt's own pick, marked correct.
        assertEquals(listOf(null to false, "newton" to true), picks.take(2).map { it.yourAnswer to it.isCorrect })
    }

    @Test
    fun `the downloading sheet cancels a download and the downloaded sheet deletes a kept one`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val downloads = VideoDownloads(File(dir, "video"))
        val vm = VideoViewerViewModel(standIn.koin.get(), downloads, "api/videos/media/v-1.mp4", "")
        // The first quality option of the loaded lesson is downloaded in both halves of this test.
        val option = withTimeout(10_000) { vm.uiState.first { it.lesson != null } }.lesson!!.qualities.first()
        // Both on the UI thread: the download waits on the stand-in when the cancel comes.
        withContext(Dispatchers.Main) {
            vm.downloadVideo(option)
            CancelDownloadFunction(vm).cancelDownload3()
        }
        // Cancelling puts the status straight back to NONE.
        assertEquals(DownloadStatus.NONE, vm.uiState.value.download)
        // Waiting a second and checking again shows the cancelled download does not later finish
        // and change the status.
        delay(1_000)
        assertEquals(DownloadStatus.NONE, vm.uiState.value.download)
        // Nothing was kept on disk by the cancelled download.
        assertTrue(downloads.list().isEmpty())

        // Started again, this time with no cancel, the same download runs to DOWNLOADED.
        vm.downloadVideo(option)
        withTimeout(10_000) { vm.uiState.first { it.download == DownloadStatus.DOWNLOADED } }
        val kept = File(downloads.list().single().file)
        // Once the lesson is downloaded, onDownloadClick opens the downloaded sheet instead of the
        // quality sheet.
        vm.onDownloadClick()
        assertTrue(vm.uiState.value.showDownloadedSheet)
        DeleteDownloadFunction(vm).deleteDownload3()
        // Deleting resets the status to NONE and removes both the list entry and the file.
        assertEquals(DownloadStatus.NONE, vm.uiState.value.download)
        assertTrue(downloads.list().isEmpty() && !kept.exists())
    }

    @Test
    fun `bookmarks the current moment, writes its note and deletes it`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = ChapterBookmarkViewModel(standIn.koin.get())
        // The bookmarks tab is selected before the load, as the screen does when the tab is
        // opened.
        app.videoviewer.components.TabSelectionRef(vm)(ChapterBookmarkTab.BOOKMARKS)
        // Bookmarks are loaded for lesson v-1, and the wait below passes once loading ends with no
        // error.
        vm.loadBookmarks("v-1")
        withTimeout(10_000) { vm.state.first { !it.isLoading && it.error == null } }
        // The position is in milliseconds: 65 400 ms is stored as 65 s, as the check below shows,
        // so the fraction of a second is dropped rather than rounded up.
        vm.addBookmark(65_400)
        val added = withTimeout(10_000) { vm.state.first { it.bookmarks.isNotEmpty() } }.bookmarks.single()
        assertEquals(65L, added.detail.seconds)

        // Opening the edit dialog selects this bookmark, and saveNote then writes to it; once
        // saved, editing goes back to null.
        app.videoviewer.components.OpenEditDialogRef(vm)(added)
        vm.saveNote("velocity vs speed")
        val noted = withTimeout(10_000) { vm.state.first { it.editing == null } }.bookmarks.single()
        assertEquals("velocity vs speed", noted.detail.text)

        // Deleting by the bookmark detail's id empties the local list.
        app.videoviewer.components.DeleteBookmarkRef(vm)(noted.detail.id)
        withTimeout(10_000) { vm.state.first { it.bookmarks.isEmpty() } }
        // Reloading from the server and finding it still empty shows that the delete reached the
        // server, not only the local list.
        vm.loadBookmarks()
        assertTrue(withTimeout(10_000) { vm.state.first { !it.isLoading } }.bookmarks.isEmpty())
    }
}
