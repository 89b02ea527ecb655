/*
 * Supplies Yes and No label composables for a button row: Yes uses the theme's primary color, and
 * No uses onSurface at 0.6 alpha.
 */
package ui.testinstruction

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.selvario.components.text.STextView

object InstructionSingletons {

    val yesButtonLambda: @Composable (RowScope) -> Unit = @Composable {
        STextView(
            "Yes",
            color = MaterialTheme.colorScheme.primary
        )
    }

    val noButtonLambda: @Composable (RowScope) -> Unit = @Composable {
        STextView(
            "No",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }
}
