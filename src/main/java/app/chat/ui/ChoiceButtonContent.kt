/*
 * Draws the label of a choice chip; ChoiceItemRenderer creates one per item inside its outlined
 * Surface.
 */
package app.chat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class ChoiceButtonContent(
    private val text: String
) {
    @Composable
    fun drawChoiceButton() {
        Text(
            modifier = Modifier
                .widthIn(max = 240.dp)
                .padding(horizontal = 14.dp, vertical = 9.dp),
            text = this.text,
            color = MaterialTheme.colorScheme.primary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
