/*
 * Bundles color, size, start and end coordinates, arc height and millisecond timing for one chunk,
 * visible only within this file.
 */
package ui.pdfviewer.components

import androidx.compose.ui.graphics.Color

private data class Chunk(
    val color: Color,
    val width: Float,
    val height: Float,
    val startX: Float,
    val startY: Float,
    val endX: Float,
    val endY: Float,
    val arcHeight: Float,
    val durationMs: Int,
    val startTimeMs: Long
)
