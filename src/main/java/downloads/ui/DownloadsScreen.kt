/*
 * Shows the files held by DownloadsViewModel: a spinner while the folder is read, a hint when
 * nothing is saved, and otherwise a lazy list. Open events from the view model are collected for
 * as long as the screen is shown and handed to the open callbacks. While the state names a pending
 * delete, an alert asks the user to confirm or cancel and calls back into the view model.
 */
package downloads.ui

import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fI.CenterAlignedAppBar
import org.koin.compose.viewmodel.koinViewModel

/**
 * The videos and PDFs kept on this computer; works offline. A tap opens the file ([onOpenVideo] /
 * [onOpenPdf] get its title and its path or address), the bin deletes it after a prompt.
 */
@Composable
fun DownloadsScreen(
    viewModel: DownloadsViewModel = koinViewModel(),
    onOpenVideo: (title: String, path: String) -> Unit = { _, _ -> },
    onOpenPdf: (title: String, path: String) -> Unit = { _, _ -> },
    onBack: () -> Unit = {},
) {
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Restarts only if a different view model is supplied. The events come from a channel, so each
    // one reaches this collector once.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(DownloadEventCollector(onOpenVideo, onOpenPdf))
    }

    Scaffold(
        topBar = { CenterAlignedAppBar(title = "Downloads", onBack = onBack) },
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            val items = state.items
            // Loading is checked before empty, so the hint never shows before the first read ends,
            // when items are still empty.
            when {
                state.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                items.isEmpty() -> Text(
                    text = "No downloads yet. Videos and PDFs you save show here and open without internet.",
                    modifier = Modifier.align(Alignment.Center).padding(horizontal = 32.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> {
                    // Rebuilt only when the list or the view model changes, not on each
                    // recomposition.
                    val itemContent = remember(items, viewModel) {
                        LazyItemContent(
                            items,
                            spring(stiffness = 400f, visibilityThreshold = IntOffset(1, 1)),
                            ItemClickReference(viewModel),
                            DeleteRequestReference(viewModel),
                        )
                    }
                    LazyColumn(Modifier.fillMaxSize()) {
                        // The content type is the row's class name, so only rows of the same kind
                        // reuse each other's composition.
                        items(
                            count = items.size,
                            key = { index -> items[index].key },
                            contentType = { index -> IndexedItemMapperAlt({ it?.let { item -> item::class.simpleName } }, items)(index) },
                        ) { index ->
                            with(itemContent) { ItemContent(index) }
                        }
                    }
                }
            }
        }
    }

    // The alert is shown outside the Scaffold whenever a file is pending. Dismissing it or
    // pressing Cancel clears it through cancelDelete. Delete goes through confirmDelete, which
    // removes the file and reads the folder again.
    state.pendingDelete?.let { item ->
        AlertDialog(
            onDismissRequest = { viewModel.cancelDelete() },
            icon = DownloadsSingletons.completedItemIconOnly,
            title = DownloadsSingletons.deleteDialogTitleContent,
            text = { Text("\"${item.title}\" will be removed from this computer.") },
            confirmButton = { TextButton(onClick = { viewModel.confirmDelete() }) { Text("Delete") } },
            dismissButton = {
                TextButton(onClick = { viewModel.cancelDelete() }, content = DownloadsSingletons.cancelTextContent)
            },
        )
    }
}
