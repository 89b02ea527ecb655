/*
 * Holds two composable row-content lambdas, one drawing the text Confirm and one drawing Cancel.
 * Both are created once and reused.
 */
package app.profile.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object EditProfileSingletons {
    internal val confirmButtonLambda: @Composable RowScope.() -> Unit = { Text("Confirm") }
    internal val cancelButtonLambda: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
