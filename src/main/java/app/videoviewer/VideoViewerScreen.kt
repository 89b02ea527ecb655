/*
 * Draws the course video viewer and wires it to three view models: the lesson's, the comments' and
 * the bookmarks'. A load effect runs each time a different lesson id appears, an event effect
 * routes taps to navigation, and the last player position is kept locally for bookmarks, the
 * chapter highlight and a forced progress save when the screen leaves. The list holds the player,
 * the lesson's details, the download action, a chapter or bookmark tab, and the comments; note,
 * quality and download sheets are laid over it from flags in the states. The closing dialog asks
 * before a kept video is deleted.
 */
package app.videoviewer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import app.comments.ChapterItemContent
import app.coursedetails.ChapterTreeNode
import app.videoviewer.components.ChapterTreeItem
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.TextButton
import app.comments.DownloadedInfoSheetComposables
import app.comments.DownloadingInfoSheet
import com.selvario.models.DownloadedVideoMeta
import com.selvario.models.DrmConfig
import com.selvario.models.DrmType
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import app.videoviewer.components.BookmarkNoteSheet
import app.videoviewer.components.LazyItemContent
import androidx.compose.material3.ModalBottomSheet
import app.videoviewer.components.bookmarkItems
import app.videoviewer.components.ClearDialogErrorRef
import app.videoviewer.components.CloseEditDialogRef
import app.videoviewer.components.DeleteBookmarkRef
import app.videoviewer.components.NotePreviewSheet
import app.videoviewer.components.OpenEditDialogRef
import app.videoviewer.components.TabSelectionRef
import kotlinx.coroutines.flow.MutableSharedFlow
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.components.titlebar.appbar.SCenterAlignedAppBar
import org.koin.compose.viewmodel.koinViewModel

/**
 * The course video viewer: the lesson's video, its chapter (videos, PDFs, tests), downloading it
 * for offline use, and its comments.
 */
@Composable
fun VideoViewerScreen(
    goInstructorScreen: (String) -> Unit,
    onVideoClick: (String, String) -> Unit,
    goPdfViewerScreen: (String, String) -> Unit,
    goTestInstructionScreen: (String, String, String) -> Unit,
    goSystemBack: () -> Unit,
    viewModel: VideoViewerViewModel = koinViewModel(),
    commentViewModel: CommentViewModel = koinViewModel(),
    bookmarkViewModel: ChapterBookmarkViewModel = koinViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val comments by commentViewModel.state.collectAsStateWithLifecycle()
    val bookmarks by bookmarkViewModel.state.collectAsStateWithLifecycle()
    // Runs on first composition, while the id is still null, and again whenever a different lesson
    // is loaded.
    LaunchedEffect(state.lesson?.id) {
        with(LoadAndApplyEffect(viewModel, commentViewModel, bookmarkViewModel)) { runInScope() }
    }
    // extraBufferCapacity 1 lets click handlers hand a seek over with tryEmit without suspending;
    // a further seek made before the first is taken is dropped.
    val seeks = remember { MutableSharedFlow<Long>(extraBufferCapacity = 1) }
    // A non-null text opens the note preview sheet at the bottom of this screen.
    var notePreview by remember { mutableStateOf<String?>(null) }
    var replyTo by remember { mutableStateOf<CommentModel?>(null) }
    // The tab shown under the video and whether the note sheet is open, which the events bring in line.
    val bookmarkTab = remember { mutableStateOf(bookmarkViewModel.state.value.tab) }
    val noteSheet = remember { mutableStateOf(bookmarkViewModel.state.value.editing != null) }
    // A chapter item opens by its type: a video or a PDF at its address, a test by its id.
    val openItem = rememberUpdatedState<(String, String, String) -> Unit> { id, title, type ->
        val item = state.lesson?.items?.firstOrNull { it.id == id }
        // Types are matched case-insensitively; any other type, or an id not in the lesson's
        // items, does nothing, and a test with no category or end time opens with empty strings
        // for them.
        when (type.uppercase()) {
            "VIDEO" -> item?.url?.let { onVideoClick(it, title) }
            "PDF" -> item?.url?.let { goPdfViewerScreen(it, title) }
            "TEST" -> item?.testId?.let { goTestInstructionScreen(it, item.categoryId.orEmpty(), item.endDateTime.orEmpty()) }
        }
    }
    val openInstructor = rememberUpdatedState(goInstructorScreen)
    LaunchedEffect(viewModel) {
        // Reads the callbacks through their updated states, so this effect, started once per view
        // model, uses the newest ones.
        ObserveEventsLambda(viewModel, { id, title, type -> openItem.value(id, title, type) }, { openInstructor.value(it) }, bookmarkViewModel, bookmarkTab, noteSheet)
            .launchCollection(this)
    }

    // The last position seen is saved when the viewer goes away.
    val lastPosition = remember { mutableLongStateOf(-1L) }
    DisposableEffect(viewModel) {
        // -1 means no position has been seen yet, and then nothing is saved; a real position is
        // saved with force.
        onDispose { if (lastPosition.longValue >= 0) viewModel.saveProgress(lastPosition.longValue, force = true) }
    }

    Scaffold(topBar = { SCenterAlignedAppBar(title = viewModel.title(), onBackClicked = goSystemBack) }) { padding ->
        val lesson = state.lesson
        when {
            // The spinner shows only before any lesson is held; a reload of a shown lesson keeps
            // it on screen.
            lesson == null && state.isLoading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // A failed first load shows the error, or a fallback text, with a retry.
            lesson == null -> Column(
                Modifier.fillMaxSize().padding(padding),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
            ) {
                Text(state.error ?: "The video could not be loaded.", modifier = Modifier.padding(16.dp))
                Button(onClick = RetryChapterVideosAdapter(viewModel)) { Text("Retry") }
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                item(key = "player") {
                    // Playback starts at the stored positionMs; a DRM key is passed only when
                    // keyUri is set, and chapter starts go from seconds to milliseconds, 90 s
                    // becoming 90000 ms. Each progress report is stored locally before the view
                    // model is asked to save it without force.
                    LessonPlayer(
                        url = lesson.url,
                        startMs = lesson.positionMs,
                        seeks = seeks,
                        drmConfig = lesson.keyUri?.let { DrmConfig(DrmType.BASE64_KEY, keyString = it) },
                        chapters = lesson.chapters.map { com.selvario.models.Chapter(it.title, it.startSeconds * 1000) },
                        onProgress = { position, _ ->
                            lastPosition.longValue = position
                            viewModel.saveProgress(position)
                        },
                    )
                }
                item(key = "about") {
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text(lesson.title, style = MaterialTheme.typography.titleLarge)
                        lesson.instructorName?.let { name ->
                            Text(
                                name,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.clickable(onClick = viewModel::onInstructorClick).padding(vertical = 4.dp),
                            )
                        }
                    }
                }
                // Progress is cut to a whole percent: 42.7 shows as "Downloading 42%".
                val label = when (state.download) {
                    DownloadStatus.NONE -> "Download"
                    DownloadStatus.FAILED -> "Download failed, retry"
                    DownloadStatus.DOWNLOADING -> "Downloading ${state.downloadProgress.toInt()}%"
                    DownloadStatus.DOWNLOADED -> "Downloaded"
                }
                // Only a lesson with files to download (its qualities) offers the download.
                val actions = if (lesson.qualities.isEmpty()) emptyList() else listOf(VideoActionItem(VideoActionType.DOWNLOAD, label))
                // Zero or one action row, keyed by index.
                items(actions.size, key = { "action-$it" }) { index ->
                    ItemsContentRenderer(actions, ViewerActionAdapter(viewModel)).renderItem(this, index)
                }
                item(key = "tabs") {
                    // The tab index is the enum's ordinal; a tap sets the local tab first and then
                    // tells the bookmark view model.
                    TabRow(selectedTabIndex = bookmarkTab.value.ordinal) {
                        ChapterBookmarkTab.entries.forEach { tab ->
                            Tab(selected = tab == bookmarkTab.value, onClick = { bookmarkTab.value = tab; TabSelectionRef(bookmarkViewModel)(tab) }, text = { Text(tab.label) })
                        }
                    }
                }
                // Computed on each build of the list; each entry pairs a chapter item with the
                // flag passed on as isExpanded.
                val chapter = viewModel.getFlattenedItems()
                if (bookmarkTab.value == ChapterBookmarkTab.BOOKMARKS) {
                    // Adds at the last position seen, clamped so that -1 before any progress
                    // becomes 0, then tells the lesson view model.
                    val add = { bookmarkViewModel.addBookmark(lastPosition.longValue.coerceAtLeast(0L)); viewModel.onBookmarkChanged() }
                    // The local flag and the view model's editing item must both be set for the
                    // note sheet below to show.
                    val edit = { item: BookmarkItemState -> noteSheet.value = true; OpenEditDialogRef(bookmarkViewModel)(item) }
                    // Tapping a bookmark emits its time into seeks, which is handed to the player.
                    bookmarkItems(bookmarks, bookmarkViewModel, add, edit, { notePreview = it }, { seeks.tryEmit(it) })
                } else {
                    if (lesson.chapters.isNotEmpty()) {
                        item(key = "video-chapters") {
                            Text("In this video", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
                        }
                        // The chapter playing is the last one that starts at or before the position.
                        val playing = lesson.chapters.indexOfLast { it.startSeconds * 1000L <= lastPosition.longValue.coerceAtLeast(0L) }
                        // With chapters at 0, 60 and 120 s and a position of 75000 ms, playing
                        // above is 1; when no chapter starts at or before the position it is -1. A
                        // tap emits the chapter's start in milliseconds.
                        val rows = ChapterItemContent(lesson.chapters, lesson.chapters, playing) { seeks.tryEmit(it.startSeconds * 1000L) }
                        items(lesson.chapters.size, key = { "vc-$it" }) { with(rows) { renderItem(it) } }
                    }
                    // The heading and the rows appear only when the flattened chapter has items.
                    if (chapter.isNotEmpty()) item(key = "chapter") {
                        Text(
                            lesson.chapterTitle ?: "In this chapter",
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                    // Keys use item ids, so ids must be unique in the flattened chapter.
                    if (chapter.isNotEmpty()) items(chapter, key = { pair -> "i-" + pair.first.id }) { (item, selected) ->
                        ChapterTreeItem(ChapterTreeNode(item), isExpanded = selected, isPurchased = true, onClick = {
                            ChapterItemClickAdapter(viewModel)(lesson.chapterTitle.orEmpty(), item.id, lesson.chapterTitle, item.title)
                        })
                    }
                }
                // Comments close the list under either tab.
                commentItems(comments, commentViewModel, replyTo) { replyTo = it }
            }
        }
    }
    // Shown only while the bookmark view model holds an item being edited and the local flag is
    // set; saving passes saveNote's result on to the lesson view model.
    bookmarks.editing?.takeIf { noteSheet.value }?.let { item ->
        BookmarkNoteSheet(
            item = item,
            error = bookmarks.dialogError,
            onSave = { viewModel.onBookmarkChanged(bookmarkViewModel.saveNote(it)) },
            onDelete = { DeleteBookmarkRef(bookmarkViewModel)(it); CloseEditDialogRef(bookmarkViewModel)(); viewModel.onBookmarkChanged() },
            onClearError = ClearDialogErrorRef(bookmarkViewModel),
            onDismiss = { closeSheet(bookmarkViewModel, bookmarkTab, noteSheet) },
        )
    }
    // Closing the preview clears the text.
    notePreview?.let { NotePreviewSheet(it) { notePreview = null } }
    // The lesson is read again outside the Scaffold because the sheets below need it; each sheet
    // needs a lesson as well as its flag.
    val lesson = state.lesson
    if (state.showQualitySheet && lesson != null) {
        ModalBottomSheet(onDismissRequest = DismissQualitySheetFunction(viewModel)::dismissQualitySheet3) {
            Text("Download quality", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // Rows get the qualities, whether a download is running and the lesson's length; a
            // chosen row calls downloadVideo.
            val rows = LazyItemContent(lesson.qualities, state.download == DownloadStatus.DOWNLOADING, lesson.durationMs, viewModel::downloadVideo)
            LazyColumn(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
                // Keyed by file address, so two qualities may not share one.
                items(lesson.qualities.size, key = { lesson.qualities[it].url }) { with(rows) { renderItem(it) } }
            }
        }
    }
    if (state.showDownloadingSheet && lesson != null) {
        // Duration goes to the sheet in seconds, 125000 ms as 125, and the entry is never shown as
        // queued.
        DownloadingInfoSheet(
            meta = DownloadedVideoMeta(lesson.title, state.downloadQuality, lesson.durationMs / 1000, lesson.courseName),
            progress = state.downloadProgress,
            isQueued = false,
            onCancel = CancelDownloadFunction(viewModel)::cancelDownload3,
            onDismiss = DismissDownloadingSheetFunction(viewModel)::dismissDownloadingSheet3,
        )
    }
    if (state.showDownloadedSheet && lesson != null) {
        // Offers deleting the kept file through the view model, or closing.
        DownloadedInfoSheet(
            title = lesson.title,
            onDelete = DeleteDownloadFunction(viewModel)::deleteDownload3,
            onDismiss = DismissDownloadedSheetFunction(viewModel)::dismissDownloadedSheet3,
        )
    }
}

/** Asks whether to delete a kept video, with the sheet's own "Cancel" and "Delete" labels. */
@Composable
fun DownloadedInfoSheet(title: String, onDelete: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside or going back calls onDismiss, the same as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Downloaded") },
        text = { Text("\"$title\" is kept on this computer and plays without a connection.") },
        confirmButton = { TextButton(onClick = onDelete, content = DownloadedInfoSheetComposables.deleteLambda) },
        dismissButton = { TextButton(onClick = onDismiss, content = DownloadedInfoSheetComposables.cancelLambda) },
    )
}
