/*
 * Holds fixed LazyItemScope content lambdas for a search list, namely hint texts, a section header
 * and several entries that each draw Loader(), stored once so list items reuse them.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object SearchScreenComposables {
    val searchHintLambda: @Composable LazyItemScope.() -> Unit = {
        Hint("Type to search this course, or open “By date” to see what was uploaded on a day.")
    }
    val spacerLambda: @Composable LazyItemScope.() -> Unit = { Loader() }
    /**
     * The four-day window exists only in this text; nothing here computes it.
     */
    val noNewCoursesLambda: @Composable LazyItemScope.() -> Unit = {
        Hint("Nothing new in your courses in the last 4 days.")
    }
    val quickMatchesHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("QUICK MATCHES")
    }
    /**
     * These three properties have identical bodies but stay separate, so each can serve as its own
     * item content.
     */
    val firstMatchSpacerLambda: @Composable LazyItemScope.() -> Unit = { Loader() }
    val secondMatchSpacerLambda: @Composable LazyItemScope.() -> Unit = { Loader() }
    val thirdMatchSpacerLambda: @Composable LazyItemScope.() -> Unit = { Loader() }
    val nothingUploadedLambda: @Composable LazyItemScope.() -> Unit = {
        Hint("Nothing was uploaded on this day.")
    }
    /**
     * Like the other spacer properties, this draws Loader() despite its name.
     */
    val dayResultsSpacerLambda: @Composable LazyItemScope.() -> Unit = { Loader() }
}
