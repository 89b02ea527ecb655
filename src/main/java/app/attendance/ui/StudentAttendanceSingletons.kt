/*
 * Holds ready-made composable lambdas for the student attendance list: a stale-line row, a loading
 * skeleton, and the live-classes header with its explanation. Each one is a val in an object that
 * takes a LazyItemScope receiver, so the list can pass the same instance to its items on every
 * composition.
 */
package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import staff.ui.StaffInk
import staff.ui.ghost
import staff.ui.sectionHeader

internal object StudentAttendanceSingletons {
    val placeholderSpacer: @Composable (LazyItemScope.() -> Unit) = { StaleLine() }
    /**
     * Stacks three full-width ghost blocks 12 dp apart, so 150 + 72 + 72 + 2 × 12 gives a column
     * 318 dp tall.
     */
    val skeletonColumn: @Composable (LazyItemScope.() -> Unit) = {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ghost(Modifier.fillMaxWidth().height(150.dp))
            ghost(Modifier.fillMaxWidth().height(72.dp))
            ghost(Modifier.fillMaxWidth().height(72.dp))
        }
    }
    val liveClassesTitle: @Composable (LazyItemScope.() -> Unit) = {
        sectionHeader("Live classes")
    }
    val liveClassesDescription: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            "A live class is counted by itself from how long you stayed in it. " +
                "It shows as absent only after it has ended.",
            color = StaffInk.softColor,
            fontSize = 12.sp,
        )
    }
}
