package app.attendance.ui

import com.selvario.attendance.Batch

/** Form state for adding a new class. */
data class NewClassForm(
    val kind: String = "course",
    val batch: Batch? = null,
    val search: String = "",
    val day: String = "",
    val start: String = "", val end: String = "",
    val topic: String = "", val room: String = "",
    val mode: String = "roll",
)
