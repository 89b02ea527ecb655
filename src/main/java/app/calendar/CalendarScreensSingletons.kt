/*
 * Holds the calendar screens' composable item lambdas as values of one object. Each lambda is
 * built once, when the object is first used, and is then the same instance wherever it is passed.
 */
package app.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import staff.ui.staffEmpty

// Composable lambdas shared by the calendar screens.
internal object CalendarScreensSingletons {
    /**
     * The loading and trailing-loading items have the same body, which renders StaleLine only.
     */
    val loadingIndicatorLambda: @Composable LazyItemScope.() -> Unit = {
        app.attendance.ui.StaleLine()
    }
    /**
     * This empty state gives a title and no detail line.
     */
    val emptyDayLambda: @Composable LazyItemScope.() -> Unit = {
        staffEmpty(
            icon = Icons.Outlined.CalendarMonth,
            title = "Nothing planned for this day",
        )
    }
    val trailingLoadingLambda: @Composable LazyItemScope.() -> Unit = {
        app.attendance.ui.StaleLine()
    }
}
