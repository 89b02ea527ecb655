package app.coursedetails.components

import N.aT_2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ChaptersSectionItemSingletons {
    /**
     * Kept as an object property, so one lambda instance is built once and reused on every
     * recomposition.
     */
    val lambda_1: @Composable (() -> Unit) = {
        Icon(
            imageVector = aT_2.a(K.a.b.a),
            contentDescription = "Search in this course",
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
