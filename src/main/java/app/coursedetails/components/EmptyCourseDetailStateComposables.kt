/*
 * Builds the state shown when a course's details cannot be loaded: a centered column with a
 * message above a button whose click runs the caller's onRetry. The button's label comes from
 * renderRetryButton in the object below. Because that function is a RowScope extension, it is
 * brought into scope with with(), inside Button's content lambda, which supplies the RowScope
 * receiver.
 */
package app.coursedetails.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.selvario.components.text.AppText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object EmptyCourseDetailStateComposables {

    /**
     * Declared on RowScope, so it can only be called where a row receiver exists, such as a Button
     * content lambda.
     */
    @Composable
    fun RowScope.renderRetryButton() {
        AppText(
            text = "Retry",
            color = Color.White
        )
    }
}

/** Shown when the course could not be loaded: a short message and a Retry button. */
@Composable
fun EmptyCourseDetailState(onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so the 24 dp padding is applied inside any
    // size or background the caller sets.
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        AppText(
            text = "This course could not be loaded.",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Button(onClick = onRetry) {
            // The with block puts the object's members in scope; Button's lambda provides the
            // RowScope that renderRetryButton needs.
            with(EmptyCourseDetailStateComposables) { renderRetryButton() }
        }
    }
}
