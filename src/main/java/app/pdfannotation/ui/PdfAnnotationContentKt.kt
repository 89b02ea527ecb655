/*
 * Shows a PDF as a vertical stack of pages that the user can zoom, pan and annotate, and hands the
 * annotated result back to the view model. PdfAnnotationContent opens the bytes into a session,
 * measures each page's aspect ratio, creates an AnnotationHistory sized to the page count, and
 * then fills in page bitmaps one at a time. Until the history and ratios exist, it shows a loading
 * message. PdfCanvasViewport lays the pages out at a width taken from adjustForTablet, reports
 * viewport and content sizes to the shared ZoomState, and applies its scale and offsets as a
 * graphics layer anchored at the top-left. Tool, colours and stroke width live in
 * PdfAnnotationContent and flow to both the toolbar and the pages, while saving reads the session
 * and history through their state holders.
 */
package app.pdfannotation.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.annotation.history.AnnotationHistory
import app.annotation.model.AnnotationColors
import app.annotation.model.AnnotationTool
import app.layout.adjustForTablet
import app.pdf.render.PdfSession
import app.pdf.render.close
import app.pdf.render.getPageCount
import app.pdf.render.getPageSize
import app.pdf.render.openDocument
import app.pdf.render.renderPage
import app.pdf.render.renderPdf
import app.pdfannotation.viewmodel.PdfAnnotationViewModel
import app.zoom.ZoomState
import app.zoom.collectPointers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PdfAnnotationContent(pdfBytes: ByteArray, viewModel: PdfAnnotationViewModel) {
    // The UI state is only used to drive the remarks dialog.
    val uiState by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    // Kept as a MutableState holder so the save lambda reads the session that is current when it
    // runs, not one captured at composition.
    val documentState = remember { mutableStateOf<PdfSession?>(null) }
    var document by documentState
    var pagesAspectRatios by remember { mutableStateOf<List<Float>>(emptyList()) }
    var pageBitmaps by remember { mutableStateOf<List<ImageBitmap?>>(emptyList()) }
    val historyState = remember { mutableStateOf<AnnotationHistory?>(null) }
    var history by historyState
    // Written by saveDocument and combined with the view model's isSaving before being passed to
    // the dialog.
    val exportingState = remember { mutableStateOf(false) }
    val isExporting by exportingState
    var currentTool by remember { mutableStateOf(AnnotationTool.NONE) }
    var currentPenColor by remember { mutableStateOf(AnnotationColors.penColors.first()) }
    var currentHighlightColor by remember { mutableStateOf(AnnotationColors.highlighterColors.first()) }
    var strokeWidthFraction by remember { mutableStateOf(0.005f) }
    // Remembered so that scale and offsets survive recomposition. The same instance is shared by
    // the viewport, the scrollbar and the zoom controls.
    val viewportState = remember { ZoomState() }

    // Keyed on pdfBytes, so new bytes cancel this run and start over with a fresh session, ratios,
    // bitmaps and history.
    LaunchedEffect(pdfBytes) {
        val session = openDocument(pdfBytes)
        document = session
        val count = session.getPageCount()
        // The ratio is clamped so that pageWidthPx / aspectRatio in the viewport stays finite. A
        // zero-width page becomes 0.01, giving a height 100 times the width.
        pagesAspectRatios = (0 until count).map { index ->
            val size = session.getPageSize(index)
            (size.widthPt / size.heightPt).coerceAtLeast(0.01f)
        }
        // Sized to the page count up front so every index already exists when the loop below calls
        // set on it.
        pageBitmaps = List(count) { null }
        history = AnnotationHistory(count)
        // Pages are rendered one by one so each appears as soon as it is ready
        val renderWidthPx = 1400
        for (index in 0 until count) {
            val bitmap = session.renderPage(index, renderWidthPx)
            // A copied list is assigned so the state receives a new object and recomposes.
            // Changing the old list in place would not notify readers.
            pageBitmaps = pageBitmaps.toMutableList().apply { set(index, bitmap) }
        }
    }

    // Keyed on Unit, so it runs once and closes whichever session document holds when this
    // composable leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            document?.close()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        val currentHistory = history
        // A document with zero pages leaves the ratios empty, so the loading message stays on
        // screen.
        if (currentHistory != null && pagesAspectRatios.isNotEmpty()) {
            PdfCanvasViewport(
                pageAspectRatios = pagesAspectRatios,
                pageBitmaps = pageBitmaps,
                history = currentHistory,
                tool = currentTool,
                penColor = currentPenColor,
                highlightColor = currentHighlightColor,
                strokeWidthFraction = strokeWidthFraction,
                viewportState = viewportState
            )
            BoardScrollbar(viewportState, Modifier.align(Alignment.CenterEnd))
            ZoomControls(
                viewportState,
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(top = 8.dp, end = 4.dp, bottom = 100.dp)
            )
        } else {
            LoadingMessage("Preparing pages…")
        }

        // Reads history through its state, so the value is recomputed when the history is first
        // created.
        val canUndo by remember { derivedStateOf { history?.canUndo ?: false } }
        val canRedo by remember { derivedStateOf { history?.canRedo ?: false } }

        // While history is null, the undo, redo and clear callbacks do nothing because of the safe
        // calls.
        AnnotationToolbar(
            currentTool,
            { currentTool = it },
            { currentTool = AnnotationTool.NONE },
            currentPenColor,
            { currentPenColor = it },
            currentHighlightColor,
            { currentHighlightColor = it },
            strokeWidthFraction,
            { strokeWidthFraction = it },
            canUndo,
            canRedo,
            { history?.undo() },
            { history?.redo() },
            { history?.clearAll() },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp)
        )
    }

    if (uiState.showRemarksDialog) {
        // The third argument is true while either the view model is saving or a local export is
        // running.
        SaveRemarksDialog(
            uiState.remarks,
            viewModel::updateRemarks,
            uiState.isSaving || isExporting,
            uiState.uploadError,
            { viewModel.setRemarksDialogVisible(false) },
            { saveDocument(scope, documentState, historyState, viewModel, exportingState) }
        )
    }
}

/**
 * Hosts every page inside one zoomable, pannable column. It measures the column's content height
 * from the page ratios and keeps ZoomState's viewport and content sizes up to date. Zoom and pan
 * are applied as a single top-left graphics layer, so all pages move together.
 */
@Composable
private fun PdfCanvasViewport(
    pageAspectRatios: List<Float>,
    pageBitmaps: List<ImageBitmap?>,
    history: AnnotationHistory,
    tool: AnnotationTool,
    penColor: Color,
    highlightColor: Color,
    strokeWidthFraction: Float,
    viewportState: ZoomState,
) {
    val density = LocalDensity.current
    // Set on the first drawing callback from any page and never reset here. It is passed to every
    // page.
    var drawingStarted by remember { mutableStateOf(false) }
    // The gesture handler outlives recompositions, so it reads the tool picked since it started.
    val currentTool by rememberUpdatedState(tool)
    // onSizeChanged updates only the viewport size and keeps the existing content size. The
    // pointer handler takes a lambda, so it always sees the latest tool.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { size ->
                viewportState.setSizes(
                    Size(size.width.toFloat(), size.height.toFloat()),
                    viewportState.contentSize
                )
            }
            .collectPointers(viewportState) { currentTool }
    ) {
        val pageWidth = adjustForTablet(maxWidth.value).dp
        val pageWidthPx = with(density) { pageWidth.toPx() }
        // This must equal the Column's spacedBy value below, or contentHeight would no longer
        // match the laid-out column.
        val pageSpacingPx = with(density) { 12.dp.toPx() }
        // Each page height is the width divided by its ratio; for example, 1000 px at 0.707 gives
        // about 1414 px.
        val pageHeights = remember(pageAspectRatios, pageWidthPx) {
            pageAspectRatios.map { aspectRatio -> pageWidthPx / aspectRatio }
        }
        val contentHeight = remember(pageHeights, pageSpacingPx) {
            // For three 1414 px pages at 24 px spacing, the total is 4242 + 48 = 4290. With no
            // pages, the gap count is clamped to 0.
            pageHeights.sum() + pageSpacingPx * (pageHeights.size - 1).coerceAtLeast(0)
        }
        // Pushes the content size whenever width or height changes, reusing the viewport size last
        // reported by onSizeChanged.
        LaunchedEffect(pageWidthPx, contentHeight) {
            viewportState.setSizes(viewportState.viewportSize, Size(pageWidthPx, contentHeight))
        }
        Column(
            modifier = Modifier
                // Laid out at its full height from the top, where the viewport's offsets start.
                .wrapContentHeight(Alignment.Top, unbounded = true)
                .width(with(density) { pageWidthPx.toDp() })
                .graphicsLayer {
                    // The state is read inside the layer block, so zoom and pan changes only
                    // update the layer instead of recomposing the pages. The top-left origin makes
                    // the offsets measure from the content's corner.
                    scaleX = viewportState.scale
                    scaleY = viewportState.scale
                    translationX = viewportState.offsetX
                    translationY = viewportState.offsetY
                    transformOrigin = TransformOrigin(0f, 0f)
                },
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // getOrNull hands a null bitmap to any page whose index is beyond the bitmap list.
            pageAspectRatios.forEachIndexed { pageIndex, aspectRatio ->
                val pageBitmap = pageBitmaps.getOrNull(pageIndex)
                PdfPageView(
                    pageIndex,
                    pageBitmap,
                    aspectRatio,
                    history,
                    tool,
                    penColor,
                    highlightColor,
                    strokeWidthFraction,
                    drawingStarted,
                    {
                        // When a stroke begins, any running zoom animation is stopped so the
                        // content does not move under the pen.
                        drawingStarted = true
                        viewportState.cancelAnimations()
                    },
                    Modifier.background(Color.White)
                )
            }
        }
    }
}

/**
 * Starts an export of the annotated PDF. It returns without doing anything if the session or
 * history is not yet loaded. Otherwise it raises the exporting flag, renders the PDF from the
 * session and history on Dispatchers.Default, clears the flag, and passes the resulting bytes to
 * viewModel.updateDocument.
 */
private fun saveDocument(
    scope: CoroutineScope,
    documentState: MutableState<PdfSession?>,
    historyState: MutableState<AnnotationHistory?>,
    viewModel: PdfAnnotationViewModel,
    exportingState: MutableState<Boolean>
) {
    val session = documentState.value
    val h = historyState.value
    if (session == null || h == null) return

    scope.launch {
        exportingState.value = true
        // Rendering runs off the main thread; the flag changes and the view model call happen in
        // the caller's scope.
        val bytes = withContext(Dispatchers.Default) {
            renderPdf(session, h)
        }
        exportingState.value = false
        viewModel.updateDocument(bytes)
    }
}
