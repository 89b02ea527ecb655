/*
 * Holds one composable lambda that draws iconPatch with the outlined payments icon in the theme's
 * primary colour; the lambda is built once and reused by every caller.
 */
package app.payroll.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import staff.ui.iconPatch

object PayEntriesSingletons {
    val payEntriesLambda: @Composable () -> Unit = { payEntriesContent() }

    @Composable
    private fun payEntriesContent() {
        iconPatch(
            Icons.Outlined.Payments,
            MaterialTheme.colorScheme.primary
        )
    }
}
