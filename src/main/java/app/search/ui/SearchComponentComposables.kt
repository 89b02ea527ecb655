/*
 * Defines five icon-only composable lambdas as properties of a singleton object, so every caller
 * shares one lambda instance across recompositions instead of allocating a new one each time.
 */
package app.search.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search

internal object SearchComponentComposables {
    /**
     * contentDescription is null, so accessibility services treat this icon as decorative; its
     * tint matches the clear icon below.
     */
    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    /**
     * Unlike the search icon, this one has a spoken label, so screen readers announce it.
     */
    val clearIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Clear",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * Sized to 18 dp rather than taken from Icon defaults.
     */
    val leadingIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
    /**
     * No tint is passed here or for the check icon, so these icons take the surrounding content
     * color rather than onSurfaceVariant.
     */
    val previousMonthLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.ChevronLeft,
            contentDescription = "Previous month",
        )
    }
    /**
     * Mirrors the previous-month icon with its own label, so each direction is announced
     * separately.
     */
    val nextMonthLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = "Next month",
        )
    }
}
