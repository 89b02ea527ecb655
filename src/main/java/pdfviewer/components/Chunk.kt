package pdfviewer.components

import androidx.compose.ui.graphics.Color

/**
 * A colored chunk that flies along an arc from its start point to its end point.
 */
private data class Chunk(
    val color: Color,
    val width: Float,
    val height: Float,
    val startX: Float,        // Starting X position
    val startY: Float,        // Starting Y position
    val endX: Float,          // Ending X position
    val endY: Float,          // Ending Y position
    val arcHeight: Float,     // Height of the arc
    val durationMs: Int,      // Duration of the flight
    val startTimeMs: Long     // Timestamp when chunk started
)
