package app.annotation.model

/** Active editing tool. */
enum class AnnotationTool {
    /**
     * Reordering entries changes their ordinals and the order of entries.
     */
    NONE, PEN, HIGHLIGHTER, ERASER, TEXT
}
