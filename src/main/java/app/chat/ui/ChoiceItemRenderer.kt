/*
 * Renders one suggested-reply chip in a lazy list: the item at index becomes an outlined,
 * clickable rounded Surface whose click passes that item's text to onChoice through
 * CallbackAction.
 */
package app.chat.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

class ChoiceItemRenderer(
    private val items: List<String>,
    private val onChoice: Function1<String, Unit>,
) {
    @Composable
    fun LazyItemScope.renderChoice(index: Int) {
        val text = items[index]

        // Keyed on onChoice and text, so recomposition reuses the same handler unless one of them
        // changes.
        val onClick = remember(onChoice, text) { CallbackAction(onChoice, text) }
        Surface(
            onClick = onClick,
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.55f)),
        ) {
            ChoiceButtonContent(text).drawChoiceButton()
        }
    }
}
