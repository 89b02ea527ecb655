/*
 * Draws one PDF page with its annotations and turns touches into new annotations for the chosen
 * tool, writing them into the shared AnnotationHistory. Positions are stored as fractions of the
 * page and turned into pixels only when drawing, so marks keep their place at any size. Marks in
 * progress live in local state (points, a rectangle, a draft text box) and go to the history only
 * when a gesture ends or the tool changes. Zoom buttons and a loading message complete the board.
 */
package app.pdfannotation.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.annotation.history.AnnotationHistory
import app.annotation.model.AnnotationTool
import app.annotation.model.PageHighlight
import app.annotation.model.PageStroke
import app.annotation.model.PageTextBox
import app.zoom.ZoomState
import kotlin.math.hypot

/** The highlighter's marks are drawn at this opacity, as renderPdf writes them. */
private const val HIGHLIGHT_ALPHA = 0.38f

/** How near (a share of the page width) the eraser must pass to a stroke's point. */
private const val ERASER_REACH = 0.015f

/**
 * One page of the annotation board: the page's image with its highlights, strokes and text boxes
 * from [history] on top, and, while [tool] is not NONE, the input that adds them. Positions are
 * kept as shares of the page's width and height (y downwards), as renderPdf reads them.
 * [onDrawingStarted] is told when a mark starts; until then ([drawingStarted] false) the first
 * page shows a hint.
 */
@Composable
internal fun PdfPageView(
    pageIndex: Int,
    pageBitmap: ImageBitmap?,
    aspectRatio: Float,
    history: AnnotationHistory,
    tool: AnnotationTool,
    penColor: Color,
    highlightColor: Color,
    strokeWidthFraction: Float,
    drawingStarted: Boolean,
    onDrawingStarted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // history.pages must hold pageIndex. The eraser changes this page's lists in place.
    val page = history.pages[pageIndex]
    // The pen's points, the highlighter's rectangle and the text box being written exist only
    // during input. remember keeps them across recompositions of this page.
    var livePoints by remember { mutableStateOf<List<Offset>>(emptyList()) }
    var liveRect by remember { mutableStateOf<Rect?>(null) }
    var draft by remember { mutableStateOf<PageTextBox?>(null) }

    // A text box being written is kept once the tool changes, if it holds text.
    fun commitDraft() {
        // Blank drafts are dropped. The draft is cleared either way, so a second call adds
        // nothing.
        draft?.takeIf { it.text.isNotBlank() }?.let { history.addTextBox(pageIndex, it) }
        draft = null
    }
    // Keyed on tool, so it runs on each tool change and also on first composition, when there is
    // no draft yet.
    LaunchedEffect(tool) { if (tool != AnnotationTool.TEXT) commitDraft() }

    // aspectRatio sets the height from the width, so widthPx and heightPx below are the page's
    // size in pixels.
    BoxWithConstraints(modifier.fillMaxWidth().aspectRatio(aspectRatio)) {
        val widthPx = constraints.maxWidth.toFloat()
        val heightPx = constraints.maxHeight.toFloat()
        val density = LocalDensity.current
        // Turns a pixel position into page fractions clamped to 0..1. On a 1000×1400 page, a drag
        // at (250, 2000) gives (0.25, 1).
        fun share(p: Offset) = Offset((p.x / widthPx).coerceIn(0f, 1f), (p.y / heightPx).coerceIn(0f, 1f))

        if (pageBitmap != null) {
            Image(bitmap = pageBitmap, contentDescription = "Page ${pageIndex + 1}", modifier = Modifier.fillMaxSize())
        } else {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }

        // Only the current tool's modifier is built. The keys restart each pointerInput when a
        // value its handler captured changes.
        val input = when (tool) {
            AnnotationTool.NONE -> Modifier
            AnnotationTool.TEXT -> Modifier.pointerInput(tool, penColor, widthPx, heightPx) {
                // Each tap first saves any open box, so tapping elsewhere starts a new one.
                detectTapGestures { tap ->
                    commitDraft()
                    onDrawingStarted()
                    val at = share(tap)
                    // A new box is 0.4 of the width wide and 0.05 high, cut off at the page edge:
                    // a tap at x 0.8 gives a box from 0.8 to 1. Its font size is 0.025 of the
                    // width.
                    draft = PageTextBox(
                        System.nanoTime(), Rect(at.x, at.y, (at.x + 0.4f).coerceAtMost(1f), (at.y + 0.05f).coerceAtMost(1f)),
                        "", penColor, 0.025f,
                    )
                }
            }
            AnnotationTool.ERASER -> Modifier.pointerInput(tool, widthPx, heightPx) {
                // Everything removed during one drag is collected, so the whole drag becomes one
                // history entry.
                val removedStrokes = mutableListOf<PageStroke>()
                val removedHighlights = mutableListOf<PageHighlight>()
                fun eraseAt(p: Offset) {
                    val at = share(p)
                    // The y gap is divided by aspectRatio (width over height) to turn it into
                    // width units, so the reach is a circle on screen. With a ratio of 0.7, a y
                    // gap of 0.01 counts as about 0.0143. A stroke goes when any one of its points
                    // is within reach.
                    page.strokes.filter { s -> s.points.any { hypot(it.x - at.x, (it.y - at.y) / aspectRatio) < ERASER_REACH } }
                        .forEach { page.strokes.remove(it); removedStrokes += it }
                    // A highlight is removed only when the touch point lies inside its rectangle.
                    page.highlights.filter { it.rect.contains(at) }
                        .forEach { page.highlights.remove(it); removedHighlights += it }
                }
                // Erasing begins at the touch-down point, before any movement.
                detectDragGestures(
                    onDragStart = { onDrawingStarted(); eraseAt(it) },
                    onDrag = { change, _ -> eraseAt(change.position) },
                    onDragEnd = {
                        history.recordEraseOnPage(pageIndex, removedStrokes.toList(), removedHighlights.toList())
                        removedStrokes.clear()
                        removedHighlights.clear()
                    },
                )
            }
            AnnotationTool.HIGHLIGHTER -> Modifier.pointerInput(tool, highlightColor, widthPx, heightPx) {
                // start holds the drag's first point across that drag's callbacks.
                var start = Offset.Zero
                // The rectangle is rebuilt from start and the current point with min and max, so
                // dragging up or left still gives a positive width and height. A zero-area
                // rectangle, such as a tap, is not saved.
                detectDragGestures(
                    onDragStart = { onDrawingStarted(); start = share(it); liveRect = Rect(start, start) },
                    onDrag = { change, _ ->
                        val end = share(change.position)
                        liveRect = Rect(minOf(start.x, end.x), minOf(start.y, end.y), maxOf(start.x, end.x), maxOf(start.y, end.y))
                    },
                    onDragEnd = {
                        liveRect?.takeIf { it.width > 0f && it.height > 0f }
                            ?.let { history.addHighlight(pageIndex, PageHighlight(System.nanoTime(), it, highlightColor)) }
                        liveRect = null
                    },
                    onDragCancel = { liveRect = null },
                )
            }
            AnnotationTool.PEN -> Modifier.pointerInput(tool, penColor, strokeWidthFraction, widthPx, heightPx) {
                // Each move appends one clamped point. A stroke needs at least two points, so a
                // touch without movement is dropped.
                detectDragGestures(
                    onDragStart = { onDrawingStarted(); livePoints = listOf(share(it)) },
                    onDrag = { change, _ -> livePoints = livePoints + share(change.position) },
                    onDragEnd = {
                        if (livePoints.size >= 2) {
                            // The stroke keeps its width as a fraction of the page width, so it
                            // scales with the page.
                            history.addStroke(pageIndex, PageStroke(System.nanoTime(), livePoints, penColor, strokeWidthFraction))
                        }
                        livePoints = emptyList()
                    },
                    onDragCancel = { livePoints = emptyList() },
                )
            }
        }

        // Input goes on the Canvas, which fills the page, so touch positions share the page
        // image's coordinates.
        Canvas(Modifier.fillMaxSize().then(input)) {
            // The page's size: inside the extension, a bare size would be the rectangle's own.
            val pageSize = size
            // Scales a fraction rectangle to pixels: (0.1, 0.2, 0.5, 0.3) on a 1000×1400 canvas
            // becomes (100, 280, 500, 420).
            fun Rect.onPage() = Rect(left * pageSize.width, top * pageSize.height, right * pageSize.width, bottom * pageSize.height)
            // Drawing order sets the layers: saved highlights, then the live rectangle, then saved
            // strokes, with the live stroke on top.
            page.highlights.forEach { h ->
                val r = h.rect.onPage()
                drawRect(h.color.copy(alpha = HIGHLIGHT_ALPHA), r.topLeft, Size(r.width, r.height))
            }
            liveRect?.onPage()?.let { drawRect(highlightColor.copy(alpha = HIGHLIGHT_ALPHA), it.topLeft, Size(it.width, it.height)) }
            fun drawStroke(points: List<Offset>, color: Color, widthFraction: Float) {
                // A single point draws nothing. This also covers the empty live list when no pen
                // drag is running.
                if (points.size < 2) return
                val path = Path().apply {
                    moveTo(points[0].x * size.width, points[0].y * size.height)
                    points.drop(1).forEach { lineTo(it.x * size.width, it.y * size.height) }
                }
                // A width fraction of 0.005 on a 1000-pixel page gives a 5-pixel line. Round caps
                // and joins smooth the ends and corners.
                drawPath(path, color, style = Stroke(widthFraction * size.width, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            page.strokes.forEach { drawStroke(it.points, it.color, it.widthFraction) }
            drawStroke(livePoints, penColor, strokeWidthFraction)
        }

        // Gives the pixel values toDp and toSp. Font size is a width fraction too, so 0.025 on a
        // 1000-pixel page gives 25 pixels.
        with(density) {
            page.textBoxes.forEach { box ->
                Text(
                    box.text,
                    color = box.color,
                    style = TextStyle(fontSize = (box.fontSizeFraction * widthPx).toSp()),
                    modifier = Modifier
                        .offset((box.rect.left * widthPx).toDp(), (box.rect.top * heightPx).toDp())
                        .width(((box.rect.right - box.rect.left) * widthPx).toDp()),
                )
            }
            // The open draft is an editable field placed at its rectangle, and each keystroke
            // replaces draft with a copy. Saved boxes above are plain text.
            draft?.let { box ->
                val focus = remember(box.id) { FocusRequester() }
                BasicTextField(
                    value = box.text,
                    onValueChange = { draft = box.copy(text = it) },
                    textStyle = TextStyle(color = box.color, fontSize = (box.fontSizeFraction * widthPx).toSp()),
                    modifier = Modifier
                        .offset((box.rect.left * widthPx).toDp(), (box.rect.top * heightPx).toDp())
                        .width(((box.rect.right - box.rect.left) * widthPx).toDp())
                        .border(1.dp, MaterialTheme.colorScheme.primary)
                        .padding(2.dp)
                        .focusRequester(focus),
                )
                LaunchedEffect(box.id) { focus.requestFocus() }
            }
        }

        // The hint shows only on the first page, only before any mark has started and only while a
        // tool is chosen.
        if (!drawingStarted && pageIndex == 0 && tool != AnnotationTool.NONE) {
            Text(
                if (tool == AnnotationTool.TEXT) "Tap the page to write" else "Draw on the page",
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.align(Alignment.TopCenter).padding(8.dp),
            )
        }
    }
}

/** Zoom in and out buttons for the board: each steps the scale about the viewport's centre. */
@Composable
internal fun ZoomControls(state: ZoomState, modifier: Modifier = Modifier) {
    // The viewport's centre in its own pixels, passed to zoomAt as the point to scale about.
    val centre = Offset(state.viewportSize.width / 2f, state.viewportSize.height / 2f)
    Column(modifier.padding(end = 28.dp)) {
        // Zoom in (×1.25) is enabled below scale 5 and zoom out (×0.8) above scale 1. One step of
        // each gives 1.25 × 0.8 = 1.
        FilledTonalIconButton(onClick = { state.zoomAt(centre, 1.25f) }, enabled = state.scale < 5f) {
            Icon(Icons.Filled.Add, contentDescription = "Zoom in")
        }
        FilledTonalIconButton(onClick = { state.zoomAt(centre, 0.8f) }, enabled = state.scale > 1f) {
            Icon(Icons.Filled.Remove, contentDescription = "Zoom out")
        }
    }
}

/** A spinner with [text] under it, in the middle of the space. */
@Composable
internal fun LoadingMessage(text: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Text(text, modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodyMedium)
        }
    }
}
