/*
 * Immutable text fields for one correction, each empty by default.
 */
package app.attendance.ui

data class CorrectForm(val day: String = "", val came: String = "", val left: String = "", val reason: String = "")
