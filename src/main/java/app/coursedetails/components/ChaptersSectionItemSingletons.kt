/*
 * Holds one composable lambda, kept as an object property so the same instance is reused, which
 * draws a search icon tinted with the theme's primary color and labeled for accessibility.
 */
package app.coursedetails.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ChaptersSectionItemSingletons {
    val lambda_1: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Search in this course",
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
