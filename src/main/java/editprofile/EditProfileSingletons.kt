/*
 * Holds shared composable content for the confirm and cancel buttons, each a row-scoped lambda
 * that shows a fixed text label.
 */
package editprofile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object EditProfileSingletons {
    val confirmButtonContent: (@Composable RowScope.() -> Unit) = { Text("Confirm") }
    val cancelButtonContent: (@Composable RowScope.() -> Unit) = { Text("Cancel") }
}
