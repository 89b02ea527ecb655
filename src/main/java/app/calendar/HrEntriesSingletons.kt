/*
 * Holds one header lambda, built once with the object, that draws the person icon through
 * iconPatch in the theme's primary colour.
 */
package app.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import staff.ui.iconPatch

// Composable lambdas shared by the HR entries screen.
internal object HrEntriesSingletons {
    val headerLambda = @Composable {
        iconPatch(
            icon = Icons.Outlined.Person,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
