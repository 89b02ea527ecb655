/*
 * The names under which screens call STextView: AppText (function form), the object forms
 * STextView.render / STextView.renderText / AppText.STextView, and renderText.
 */
package com.selvario.components.text

import androidx.compose.material3.LocalTextStyle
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
 * Passes each argument unchanged, under the same name, to STextView. The defaults are overflow
 * Ellipsis and maxLines Int.MAX_VALUE, so text is cut with an ellipsis only when a caller sets a
 * smaller maxLines; for example, maxLines = 2 shows two lines ending in "…". This is the only form
 * in this file that forwards minLines and textDecoration.
 */
@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    textAlign: TextAlign? = null,
    color: Color = Color.Unspecified,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    textDecoration: TextDecoration? = null,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontStyle: FontStyle? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
) = STextView(
    text = text, modifier = modifier, style = style, textAlign = textAlign, color = color,
    overflow = overflow, textDecoration = textDecoration, maxLines = maxLines, minLines = minLines,
    fontSize = fontSize, fontWeight = fontWeight, fontStyle = fontStyle, lineHeight = lineHeight,
    letterSpacing = letterSpacing
)

/** Object form used as `AppText.STextView(text, modifier, textStyle, textAlign, textColor)`. */
object AppText {
    // Renames textStyle to style and textColor to color for STextView. It does not pass fontSize,
    // fontWeight, fontStyle, lineHeight, letterSpacing, minLines or textDecoration, so STextView's
    // own defaults apply to those.
    @Composable
    fun STextView(
        text: String,
        modifier: Modifier = Modifier,
        textStyle: TextStyle = LocalTextStyle.current,
        textAlign: TextAlign? = null,
        textColor: Color = Color.Unspecified,
        maxLines: Int = Int.MAX_VALUE,
        overflow: TextOverflow = TextOverflow.Ellipsis,
    ) = STextView(
        text = text, modifier = modifier, style = textStyle, textAlign = textAlign,
        color = textColor, maxLines = maxLines, overflow = overflow
    )
}

/** Object form used as `STextView.render(...)` and `STextView.renderText(...)`. */
object STextView {
    /**
     * Takes both style and textStyle, and both color and textColor. textStyle defaults to style
     * and textColor to color, so either name works. Only textStyle and textColor are forwarded, so
     * when a caller sets both names the second one wins: renderText(text, style = A, textStyle =
     * B) draws with B. minLines and textDecoration are not forwarded.
     */
    @Composable
    fun renderText(
        text: String,
        modifier: Modifier = Modifier,
        style: TextStyle = LocalTextStyle.current,
        textAlign: TextAlign? = null,
        color: Color = Color.Unspecified,
        overflow: TextOverflow = TextOverflow.Ellipsis,
        maxLines: Int = Int.MAX_VALUE,
        fontSize: TextUnit = TextUnit.Unspecified,
        fontWeight: FontWeight? = null,
        fontStyle: FontStyle? = null,
        lineHeight: TextUnit = TextUnit.Unspecified,
        letterSpacing: TextUnit = TextUnit.Unspecified,
        textStyle: TextStyle = style,
        textColor: Color = color,
    ) = STextView(
        text = text, modifier = modifier, style = textStyle, textAlign = textAlign,
        color = textColor, overflow = overflow, maxLines = maxLines, fontSize = fontSize,
        fontWeight = fontWeight, fontStyle = fontStyle, lineHeight = lineHeight,
        letterSpacing = letterSpacing
    )

    /**
     * Calls the member renderText above, since a member of the object takes precedence over the
     * top-level renderText. The style and colour are already settled through textStyle and
     * textColor before the call. Overflow, fontStyle, lineHeight and letterSpacing are not passed,
     * so they take renderText's defaults; overflow therefore stays Ellipsis.
     */
    @Composable
    fun render(
        text: String,
        modifier: Modifier = Modifier,
        style: TextStyle = LocalTextStyle.current,
        textAlign: TextAlign? = null,
        color: Color = Color.Unspecified,
        maxLines: Int = Int.MAX_VALUE,
        fontWeight: FontWeight? = null,
        fontSize: TextUnit = TextUnit.Unspecified,
        textStyle: TextStyle = style,
        textColor: Color = color,
    ) = renderText(
        text = text, modifier = modifier, textStyle = textStyle, textAlign = textAlign,
        textColor = textColor, maxLines = maxLines, fontWeight = fontWeight, fontSize = fontSize
    )
}

/** Top-level form used as `renderText(text, style, color)`. */
@Composable
fun renderText(
    text: String,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
) = STextView(text = text, style = style, color = color, modifier = modifier)
