/*
 * Supplies fixed call-screen colours, plus a warning colour read from StaffInk each time it is
 * composed.
 */
package app.calls.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import staff.ui.StaffInk

/** Colours used by the call screens. */
object CallInk {
    val normalColor = Color(0xFF16A34A)

    val warnColor = Color(0xFFE5484D)

    val warn: Color @Composable get() = StaffInk.lateColor()
}
