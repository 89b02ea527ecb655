/*
 * Wraps Material 3 Text and passes every argument through unchanged. Its defaults differ from Text
 * only in overflow, which ellipsizes instead of clipping.
 */
package com.selvario.components.text

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * A caller that passes no style inherits the ambient LocalTextStyle, and an unspecified color lets
 * Text fall back to the style's own color.
 */
@Composable
fun STextView(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current, // Default to the ambient text style
    textAlign : TextAlign?  = null,
    color : Color = Color.Unspecified,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    textDecoration: TextDecoration? = null,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontStyle: FontStyle? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
) {
    // maxLines defaults to unbounded, so the ellipsis normally appears only when a caller limits
    // maxLines or height.
    Text(
        text = text,
        modifier = modifier,
        color = color, style = style,
        textDecoration = textDecoration,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        minLines = minLines,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        lineHeight = lineHeight,
        letterSpacing = letterSpacing
    )
}
