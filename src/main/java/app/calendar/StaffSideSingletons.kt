/*
 * Holds the staff-side screens' composable lambdas as values of one object, so each is built once
 * and passed around as the same instance. Some lambdas are plain icons, and the others are
 * LazyItemScope items for loading and empty states. The four loading lambdas share one body, which
 * renders StaleLine only.
 */
package app.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import staff.ui.StaffInk
import staff.ui.staffEmpty

// Composable lambdas shared by the staff-side screens.
internal object StaffSideSingletons {
    /**
     * The button content is only an icon, so this contentDescription is the only text a screen
     * reader receives.
     */
    val askForChangeLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = "Ask for a change",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    val loadingLambdaFirst: @Composable LazyItemScope.() -> Unit = {
        app.attendance.ui.StaleLine()
    }
    val loadingLambdaSecond: @Composable LazyItemScope.() -> Unit = {
        app.attendance.ui.StaleLine()
    }
    /**
     * This empty state passes a detail line under its title.
     */
    val noDocumentsLambda: @Composable LazyItemScope.() -> Unit = {
        staffEmpty(
            icon = Icons.Outlined.Description,
            title = "No documents yet",
            detail = "The office adds your citizenship, contract and licences here. You are told before one expires.",
        )
    }
    val loadingLambdaThird: @Composable LazyItemScope.() -> Unit = {
        app.attendance.ui.StaleLine()
    }
    /**
     * Because contentDescription is null, accessibility services skip this arrow. Its tint comes
     * from StaffInk.faintColor() instead of the theme.
     */
    val staffIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = StaffInk.faintColor(),
        )
    }
    val loadingLambdaFourth: @Composable LazyItemScope.() -> Unit = {
        app.attendance.ui.StaleLine()
    }
    /**
     * This empty state also passes a detail line under its title.
     */
    val noLeadLambda: @Composable LazyItemScope.() -> Unit = {
        staffEmpty(
            icon = Icons.Outlined.Groups,
            title = "Your lead and team are not set yet",
            detail = "The office sets who you report to.",
        )
    }
}
