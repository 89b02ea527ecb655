/*
 * Provides "Yes" and "No" labels as row-scoped composable lambdas held by an object, so each is
 * built once and shared. The Yes label uses the theme's primary color, and the No label uses
 * onSurface at 60% opacity.
 */
package app.ui.test

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.selvario.components.text.STextView

internal object TestInstructionSingletons {

    @Composable
    private fun RowScope.yesButton() {
        STextView(
            "Yes", color = MaterialTheme.colorScheme.primary
        )
    }

    @Composable
    private fun RowScope.noButton() {
        STextView(
            text = "No",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    val yesButtonLambda: @Composable RowScope.() -> Unit = {
        yesButton()
    }

    val noButtonLambda: @Composable RowScope.() -> Unit = {
        noButton()
    }
}
