/*
 * Keeps the update prompt's "Later" button label as one shared composable lambda.
 */
package app.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AppUpdatePromptComposables {
    val laterButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Later")
    }
}
