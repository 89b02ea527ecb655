/*
 * Draws one preview line of text, swapping a leading glyph split off by EmojiPrefixParser for an
 * icon from AppIcons. When no glyph comes back, the original text is drawn on its own; otherwise
 * an icon, a 4dp gap and the remaining body sit in a vertically centered Row, sharing one color,
 * style and ellipsis setting.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.icons.AppIcons

@Composable
fun PreviewLine(
    text: String,
    style: TextStyle,
    color: Color = LocalContentColor.current,
    maxLines: Int = 1,
    modifier: Modifier = Modifier
) {
    val (glyph, body) = EmojiPrefixParser.parseLeadingEmoji(text)
    // With no glyph, the full original text is shown rather than body, and the Row is skipped.
    if (glyph == null) {
        Text(
            text = text,
            modifier = modifier,
            color = color,
            overflow = TextOverflow.Ellipsis,
            style = style,
            maxLines = maxLines
        )
        return
    }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The mark follows the text size when that size is given in sp.
        val markSize = if (style.fontSize.isSp) style.fontSize.value + 2f else 16f
        Icon(
            imageVector = AppIcons.vector(glyph),
            contentDescription = null,
            modifier = Modifier.size(markSize.dp),
            tint = color
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = body,
            color = color,
            overflow = TextOverflow.Ellipsis,
            style = style,
            maxLines = maxLines
        )
    }
}
