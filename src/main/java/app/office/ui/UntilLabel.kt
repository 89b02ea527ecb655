package app.office.ui

/**
 * Pairs a fixed label with a function that turns a Long into text (null: no end).
 */
class UntilLabel(
    val label: String,
    val until: (Long) -> String?,
)
