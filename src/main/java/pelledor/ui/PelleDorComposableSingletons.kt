/*
 * Keeps two composable lambdas, each built once and handed out by a getter: one centers a
 * LoadingIndicator in a full-width box with 16 dp vertical padding, the other draws a Spacer with
 * 24 dp bottom padding. The getters return the stored instances, so callers receive the same
 * lambda object on every access.
 */
package pelledor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.LoadingIndicator
import n.bc
import q.r_2

internal object PelleDorComposableSingletons {
    private val courseBoxLambda: @Composable (r_2) -> Unit = { scope ->
        CourseBoxContent(scope)
    }

    private val courseFallbackLambda: @Composable (r_2) -> Unit = { scope ->
        CourseFallbackContent(scope)
    }

    val getCourseBoxLambda: @Composable (r_2) -> Unit
        get() = courseBoxLambda

    val getCourseFallbackLambda: @Composable (r_2) -> Unit
        get() = courseFallbackLambda

    @Composable
    private fun CourseBoxContent(scope: r_2) {
        val fullWidth = Modifier.fillMaxWidth()
        val verticalPadding = 16.dp
        // Vertical padding adds 16 dp above and below, so the box is 32 dp taller than the
        // indicator it centers.
        val boxModifier = fullWidth.padding(vertical = verticalPadding)
        Box(boxModifier, Alignment.Center) {
            LoadingIndicator()
        }
    }

    @Composable
    private fun CourseFallbackContent(scope: r_2) {
        val baseModifier = bc.d(Modifier)
        val bottomPadding = 24.dp
        val modifier = baseModifier.padding(bottom = bottomPadding)
        Spacer(modifier)
    }
}
