/*
 * Holds the fixed composable pieces of the teacher's attendance list as single lambda values in
 * one object. These are a stale-line row, a loading skeleton, the empty-day message, an info icon,
 * and the notes for closed, view-only, auto-marked and hand-marked classes. Every piece except
 * infoIcon takes a LazyItemScope receiver, so it needs a lazy list item scope to run. Because each
 * is an object val, it is one shared instance that is reused across compositions.
 */
package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import staff.ui.StaffInk
import staff.ui.ghost
import staff.ui.staffEmpty
import staff.ui.staffNote

internal object TeachAttendanceSingletons {
    val spacer: @Composable (LazyItemScope.() -> Unit) = { StaleLine() }
    /**
     * Two 96 dp ghost blocks with one 12 dp gap between them make a column 204 dp tall.
     */
    val skeletonColumn: @Composable (LazyItemScope.() -> Unit) = {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ghost(Modifier.fillMaxWidth().height(96.dp))
            ghost(Modifier.fillMaxWidth().height(96.dp))
        }
    }
    val noClassesMessage: @Composable (LazyItemScope.() -> Unit) = {
        staffEmpty(
            Icons.Outlined.EventBusy,
            "No classes on this day",
            "Make a class for a course or a package: everyone enrolled in it " +
                "is put on its roll.",
        )
    }
    /**
     * This has no LazyItemScope receiver, so the icon can sit in any composable slot. A null
     * contentDescription keeps it out of accessibility announcements.
     */
    val infoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.HelpOutline,
            contentDescription = null,
            tint = StaffInk.faintColor,
        )
    }
    val closedClassText: @Composable (LazyItemScope.() -> Unit) = {
        staffNote(
            "This class is closed. The office can correct a mark in the panel.",
            color = StaffInk.softColor,
        )
    }
    val viewOnlyText: @Composable (LazyItemScope.() -> Unit) = {
        staffNote(
            "You can look at this class. Marking it is for its teacher or the office.",
            color = StaffInk.softColor,
        )
    }
    /**
     * Unlike the other notes, this one takes its color from the Material theme's onSurfaceVariant
     * rather than from StaffInk.
     */
    val autoMarkText: @Composable (LazyItemScope.() -> Unit) = {
        staffNote(
            "Students punch at your devices: their marks appear here by themselves. " +
                "You can still mark anyone by hand.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * This is a plain 12 sp Text rather than a staffNote, styled the same as the live-classes
     * description in the student list.
     */
    val markingHintText: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            "Tap P present, L late, A absent or E excused. " +
                "Tap the same letter again to take it off.",
            color = StaffInk.softColor,
            fontSize = 12.sp,
        )
    }
}
