/*
 * Immutable leave form state; every field has a default, so LeaveForm() gives a blank form.
 */
package app.attendance.ui

data class LeaveForm(
    val typeId: String = "",
    val from: String = "",
    val to: String = "",
    val afterFirstHalf: Boolean = false,
    val untilFirstHalf: Boolean = false,
    val reason: String = ""
)
