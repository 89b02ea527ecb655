/*
 * Holds the error, loading and empty-list content for the payments list as lambdas in object vals.
 * Each lambda is built once when the object initializes, so callers pass the same instance every
 * time. Each lambda only forwards to a private composable. The no-argument lambdas match a single
 * lazy-list item's content, and the loading lambda takes the item index, so a list can repeat it
 * over a row count.
 */
package staff.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable lambdas shared by StaffOffice.kt.
 */
object StaffOfficeComposables {

    val paymentsErrorLambda: @Composable LazyItemScope.() -> Unit =
        { paymentsErrorContent() }

    val paymentsLoadingLambda: @Composable LazyItemScope.(Int) -> Unit =
        { paymentsLoadingContent(it) }

    val paymentsEmptyLambda: @Composable LazyItemScope.() -> Unit =
        { paymentsEmptyContent() }

    @Composable
    private fun paymentsErrorContent() = staffEmpty(
        icon = Icons.Outlined.CloudOff,
        title = "Could not load the payments",
    )

    /**
     * A full-width placeholder 72 dp tall stands in for each payment row while the list loads.
     */
    @Composable
    private fun paymentsLoadingContent(idx: Int) {
        loadingPlaceholder(Modifier.fillMaxWidth().height(72.dp))
    }

    @Composable
    private fun paymentsEmptyContent() = staffEmpty(
        icon = Icons.Outlined.CheckCircle,
        title = "No payment is waiting",
        body = "A payment proof shows here the moment a student sends it.",
    )
}
