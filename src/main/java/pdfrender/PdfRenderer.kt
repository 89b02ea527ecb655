/*
 * Opens the PDF bytes into a session and lists its pages in a lazy column, rendering each one to a
 * bitmap at the column's pixel width. The session, a failure flag and a render mutex are
 * remembered per source and shared by every page, and the mutex lets only one page render at a
 * time. A spinner shows until opening finishes, and an exception while opening replaces the list
 * with an error text.
 */
package pdfrender

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.pdf.render.PdfSession
import app.pdf.render.close
import app.pdf.render.getPageCount
import app.pdf.render.getPageSize
import app.pdf.render.openDocument
import app.pdf.render.renderPage
import app.pdfviewer.PageSelection
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Shows the pages of the PDF in [source] one under another, each drawn at the width it is shown
 * at. Tells [onPdfRendered] the page count once the document is open and [onPageChanged] the
 * first visible page (from 1) as the list scrolls; scrolls to [pageNumberToNavigate] when it
 * changes.
 */
@Composable
fun PdfRenderer(
    modifier: Modifier = Modifier,
    source: ByteArray,
    password: String? = null,
    onPageChanged: (Int) -> Unit,
    onPdfRendered: (Int) -> Unit,
    pageNumberToNavigate: PageSelection? = null,
) {
    // Keyed on source, so new bytes start again with no session and no failure; the old session is
    // closed by the DisposableEffect below.
    var session by remember(source) { mutableStateOf<PdfSession?>(null) }
    var failed by remember(source) { mutableStateOf(false) }
    // PDFBox's renderer is not safe for use from two threads at once.
    val renderLock = remember(source) { Mutex() }

    // Any exception from openDocument is caught and turned into the failure text; on success the
    // page count goes to onPdfRendered before the list is drawn.
    LaunchedEffect(source, password) {
        val opened = runCatching { openDocument(source, password) }.getOrNull()
        if (opened == null) {
            failed = true
        } else {
            session = opened
            onPdfRendered(opened.getPageCount())
        }
    }
    DisposableEffect(source) {
        // Reads session when the composable leaves or source changes, so the session open at that
        // moment is closed; nothing is closed if opening never finished.
        onDispose { session?.close() }
    }

    val current = session
    when {
        failed -> Box(modifier, contentAlignment = Alignment.Center) {
            Text("This PDF could not be opened.", color = MaterialTheme.colorScheme.error)
        }
        current == null -> Box(modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        else -> {
            val listState = rememberLazyListState()
            LaunchedEffect(listState) {
                // snapshotFlow emits the starting index and then each change, so onPageChanged
                // gets 1 at once; index 4 at the top reports page 5.
                snapshotFlow { listState.firstVisibleItemIndex }.collect { onPageChanged(it + 1) }
            }
            LaunchedEffect(pageNumberToNavigate) {
                val target = pageNumberToNavigate?.pageIndex() ?: return@LaunchedEffect
                // The selection is taken as counted from 1 and clamped into the list: with 10
                // pages, 0 goes to item 0 and 50 to item 9; with no pages the range is 0..0.
                listState.animateScrollToItem((target - 1).coerceIn(0, (current.getPageCount() - 1).coerceAtLeast(0)))
            }
            BoxWithConstraints(modifier) {
                // At least 1 px, so a zero-width layout never asks renderPage for a zero-width
                // bitmap.
                val widthPx = with(LocalDensity.current) { maxWidth.roundToPx() }.coerceAtLeast(1)
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainerLow),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(current.getPageCount()) { index ->
                        PdfPage(current, index, widthPx, renderLock)
                    }
                }
            }
        }
    }
}

@Composable
private fun PdfPage(session: PdfSession, index: Int, widthPx: Int, lock: Mutex) {
    val size = remember(session, index) { session.getPageSize(index) }
    // A zero or negative height falls back to square, avoiding a division by zero; a 612 by 792 pt
    // page gives about 0.77, so a 700 px wide row is about 906 px tall.
    val ratio = if (size.heightPt > 0f) size.widthPt / size.heightPt else 1f
    val image by produceState<ImageBitmap?>(null, session, index, widthPx) {
        // Every render holds the shared mutex; a failed render becomes null and the page keeps its
        // spinner. A new width renders the page again.
        value = runCatching { lock.withLock { session.renderPage(index, widthPx) } }.getOrNull()
    }
    Box(
        modifier = Modifier.fillMaxWidth().aspectRatio(ratio).background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        val bitmap = image
        if (bitmap == null) {
            CircularProgressIndicator()
        } else {
            Image(bitmap = bitmap, contentDescription = "Page ${index + 1}", modifier = Modifier.fillMaxSize())
        }
    }
}
