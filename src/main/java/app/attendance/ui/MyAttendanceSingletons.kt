/*
 * Holds fixed item content for the attendance screen's lazy list: section headers, empty states,
 * load-error notes and full-width ghost blocks of set heights. Each entry is a composable lambda
 * with a LazyItemScope receiver, stored as a val in an object, so it is created once and callers
 * can pass the same instance to a lazy list's item content on every recomposition. None of them
 * read state or take arguments, so each always draws the same thing.
 */
package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import staff.ui.StaffInk
import staff.ui.ghost
import staff.ui.sectionHeader
import staff.ui.staffEmpty
import staff.ui.staffNote

/**
 * Leaf composables for the MyAttendance screen, kept as singletons.
 */
object MyAttendanceSingletons {

    /**
     * Shares its body with secondLoadingIndicator but is a separate instance, so the two list
     * slots stay distinct values.
     */
    val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
        StaleLine()
    }

    /**
     * The 90dp height is set here by the modifier, not by the caller, so changing it changes every
     * use.
     */
    val progressSpacer: @Composable LazyItemScope.() -> Unit = {
        ghost(Modifier.fillMaxWidth().height(90.dp))
    }

    val daysLabel: @Composable LazyItemScope.() -> Unit = {
        sectionHeader("Days")
    }

    val correctionHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Is a day wrong? Tap it to ask for a correction.",
            color = StaffInk.soft,
            fontSize = 12.sp,
        )
    }

    val secondLoadingIndicator: @Composable LazyItemScope.() -> Unit = {
        StaleLine()
    }

    val leaveLoadError: @Composable LazyItemScope.() -> Unit = {
        staffNote("Could not load your leave. Pull down to try again.")
    }

    /**
     * Two 72dp full-width ghosts with a 12dp spacedBy gap between them, so the column is 72 + 12 +
     * 72 = 156dp tall.
     */
    val leaveColumn: @Composable LazyItemScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ghost(Modifier.fillMaxWidth().height(72.dp))
            ghost(Modifier.fillMaxWidth().height(72.dp))
        }
    }

    val noLeaveTypes: @Composable LazyItemScope.() -> Unit = {
        staffEmpty(
            icon = Icons.Default.FlightTakeoff,
            title = "No kinds of leave yet",
            body = "Your office has not set up leave. Ask them.",
        )
    }

    val myRequestsTitle: @Composable LazyItemScope.() -> Unit = {
        sectionHeader("My requests")
    }

    /**
     * Empty state for leave requests; noRequests below is the one for corrections and other
     * requests.
     */
    val noLeaveRequests: @Composable LazyItemScope.() -> Unit = {
        staffEmpty(
            icon = Icons.Default.EventBusy,
            title = "No leave asked yet",
            body = "A request goes to your manager first. You see here where it stands.",
        )
    }

    val requestsLoadError: @Composable LazyItemScope.() -> Unit = {
        staffNote("Could not load your requests. Pull down to try again.")
    }

    val requestsSpacer: @Composable LazyItemScope.() -> Unit = {
        ghost(Modifier.fillMaxWidth().height(80.dp))
    }

    /**
     * The body names the cases for a correction (a missed punch, a device that was off) and says
     * the manager decides.
     */
    val noRequests: @Composable LazyItemScope.() -> Unit = {
        staffEmpty(
            icon = Icons.Default.Inbox,
            title = "No requests yet",
            body = "When a day is wrong (you forgot to punch, the device was off), ask for it to be put right. Your manager decides.",
        )
    }

    val pendingLoadError: @Composable LazyItemScope.() -> Unit = {
        staffNote("Could not load what is waiting. Pull down to try again.")
    }

    /**
     * At 120dp this is the tallest single ghost here, against 90dp and 80dp for the other spacers.
     */
    val pendingSpacer: @Composable LazyItemScope.() -> Unit = {
        ghost(Modifier.fillMaxWidth().height(120.dp))
    }

    /**
     * Reuses the EventBusy icon from noLeaveRequests, so the two empty states share an icon.
     */
    val noPending: @Composable LazyItemScope.() -> Unit = {
        staffEmpty(
            icon = Icons.Default.EventBusy,
            title = "Nothing is waiting for you",
            body = "Leave and corrections your team asks for come here for you to decide.",
        )
    }

    val leaveTabTitle: @Composable LazyItemScope.() -> Unit = {
        sectionHeader("Leave")
    }

    val otherRequestsTitle: @Composable LazyItemScope.() -> Unit = {
        sectionHeader("Corrections and other requests")
    }
}
