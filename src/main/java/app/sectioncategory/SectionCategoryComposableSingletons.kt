/*
 * Holds one composable lambda, created once and exposed through a getter, that draws a Spacer with
 * 24 dp of bottom padding.
 */
package app.sectioncategory

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import n.bc
import q.r_2

internal object SectionCategoryComposableSingletons {
    private val sectionCategoryLambda: @Composable (r_2) -> Unit =
        { scope -> SectionCategoryContent(scope) }

    val getSectionCategoryLambda: @Composable (r_2) -> Unit
        get() = sectionCategoryLambda

    @Composable
    private fun SectionCategoryContent(scope: r_2) {
        // Padding is chained after bc.d(Modifier), adding to that modifier rather than replacing
        // it.
        val baseModifier = bc.d(Modifier)
        val bottomPadding = 24.dp
        val modifier = baseModifier.padding(bottom = bottomPadding)
        Spacer(modifier)
    }
}
