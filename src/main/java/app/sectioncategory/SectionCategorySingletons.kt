/*
 * Holds one composable lambda that places an empty spacer. Its height is the on-screen keyboard
 * inset plus 24 dp, so content stays above the keyboard.
 */
package app.sectioncategory

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SectionCategorySingletons {
    val lambda: @Composable BoxScope.() -> Unit = {
        Spacer(Modifier.imePadding().padding(bottom = 24.dp))
    }
}
