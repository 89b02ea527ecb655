package model

/** One piece of a line of text; clickable pieces are coloured and report taps (STextViewWithClickable). */
data class TextSegment(
    val text: String,
    val isClickable: Boolean = false,
)
