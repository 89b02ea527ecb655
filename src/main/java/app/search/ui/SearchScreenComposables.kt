package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Fixed list items, each lambda created once and reused across recompositions.
 */
internal object SearchScreenComposables {
    val searchHintLambda: @Composable LazyItemScope.() -> Unit = {
        showHint("Type to search this course, or open “By date” to see what was uploaded on a day.")
    }
    val spacerLambda: @Composable LazyItemScope.() -> Unit = { showLoader() }
    /**
     * Wording names a 4-day window; it must match whatever filters the list.
     */
    val noNewCoursesLambda: @Composable LazyItemScope.() -> Unit = {
        showHint("Nothing new in your courses in the last 4 days.")
    }
    val quickMatchesHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        searchSectionHeader("QUICK MATCHES")
    }
    /**
     * Three separate loader slots that render identically.
     */
    val firstMatchSpacerLambda: @Composable LazyItemScope.() -> Unit = { showLoader() }
    val secondMatchSpacerLambda: @Composable LazyItemScope.() -> Unit = { showLoader() }
    val thirdMatchSpacerLambda: @Composable LazyItemScope.() -> Unit = { showLoader() }
    val nothingUploadedLambda: @Composable LazyItemScope.() -> Unit = {
        showHint("Nothing was uploaded on this day.")
    }
    val dayResultsSpacerLambda: @Composable LazyItemScope.() -> Unit = { showLoader() }
}
