package app.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/*
 * Compose singleton lambda used by `AppUpdatePrompt` as the "Later" button content.
 */
object ComposableSingletonsAppUpdatePrompt {
    /**
     * One stored instance lets each recomposition reuse the same lambda object.
     */
    val laterButtonLambda: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "Later")
        }
}
