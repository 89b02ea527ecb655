/*
 * Draws the offline viewer from OfflineVideoViewModel's uiState: a player for the local file or a
 * notice, the action row, and a row for each download, with the downloaded-info sheet on top when
 * the state asks for it. Navigation runs through the model's event channel: a row click goes to
 * the model, which sends OpenVideo, and the collector here passes its address and title to
 * onVideoClick.
 */
package app.videoviewer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.components.titlebar.appbar.SCenterAlignedAppBar
import app.coursedetails.components.ChapterContentItemClean
import org.koin.compose.viewmodel.koinViewModel
import java.io.File

/**
 * The downloaded-video viewer, for use without a connection: plays the file and lists the other
 * downloads (open or delete). onVideoClick gets the other download's file and title.
 */
@Composable
fun OfflineVideoViewerScreen(
    onVideoClick: (String, String) -> Unit,
    goPdfViewerScreen: (String, String) -> Unit,
    goTestInstructionScreen: (String, String) -> Unit,
    goSystemBack: () -> Unit,
    viewModel: OfflineVideoViewModel = koinViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Lets the long-lived collector below call the newest onVideoClick without restarting.
    val open = rememberUpdatedState(onVideoClick)
    LaunchedEffect(viewModel) {
        // Only OpenVideo events lead anywhere; other events are ignored.
        viewModel.events.collect { if (it is VideoViewerEvent.OpenVideo) open.value(it.url, it.title) }
    }
    val actions = remember { listOf(VideoActionItem(VideoActionType.DOWNLOAD, "Downloaded")) }
    // Both click wrappers are built once per view model, not on each recomposition.
    val onAction = remember(viewModel) { VideoActionClickRef(viewModel) }
    val openItem = remember(viewModel) { ChapterClickRef(viewModel) }
    Scaffold(topBar = { SCenterAlignedAppBar(title = state.title, onBackClicked = goSystemBack) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            val file = state.file
            item(key = "player") {
                if (file != null) {
                    // The path becomes a file URI, which has a scheme and so passes through
                    // absoluteMediaUrl unchanged. Playback starts at 0 and progress is dropped.
                    LessonPlayer(url = File(file).toPath().toUri().toString(), startMs = 0L, onProgress = { _, _ -> })
                } else {
                    Text("This video is no longer on this computer.", modifier = Modifier.padding(16.dp))
                }
            }
            if (file != null) {
                // Shown only with a file, as is the sheet the action opens.
                items(actions.size) { index -> ItemsContentRenderer(actions, onAction).renderItem(this, index) }
            }
            // Rebuilt on each recomposition from the current uiState; each pair is a row and
            // whether it is the one playing.
            val chapter = FlattenedItemsGetter(viewModel)()
            if (chapter.isNotEmpty()) {
                item(key = "others") {
                    Text("Downloads", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
                }
            }
            // The chapter rows of the downloads; the one playing is marked, another one opens.
            items(chapter, key = { it.first.content.id.orEmpty() }) { (node, playing) ->
                val video = state.all.first { it.file == node.content.id }
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The file is passed as the item id. The model looks it up only among the
                    // other downloads, so clicking the playing row opens nothing.
                    ChapterContentItemClean(node, playing, isPurchased = true, accentColor = MaterialTheme.colorScheme.primary, onClick = {
                        openItem(node.chapterTitle, video.file, node.chapterTitle, video.title)
                    }, modifier = Modifier.weight(1f))
                    // The playing video cannot be deleted here; it is deleted through the
                    // downloaded-info sheet.
                    if (!playing) TextButton(onClick = { viewModel.deleteDownload(video) }) {
                        Text("Delete", color = MaterialTheme.colorScheme.error)
                    }
                }
                ThinDivider(16.dp)
            }
        }
    }
    if (state.showDownloadedSheet) {
        // Shown while showDownloadedSheet is set, which the Downloaded action does only when a
        // file is playing.
        DownloadedInfoSheet(
            title = state.title,
            onDelete = DeleteDownloadAction(viewModel),
            onDismiss = DismissDownloadedSheetAction(viewModel),
        )
    }
}
