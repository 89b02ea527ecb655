/*
 * Renders a text label in the theme's primary colour that acts as a button through the sClickable
 * modifier. LinkTextButton forwards to it and keeps the default labelLarge style.
 */
package com.selvario.components.button

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import components.modifiers.sClickable
import com.selvario.components.text.STextView
import app.style.getExtendedColors

@Composable
fun STextButton(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.labelLarge,
    onClick: () -> Unit,
) {
    val extendedColors = MaterialTheme.getExtendedColors()
    // The padding comes after sClickable in the chain, so the 8.dp above and below lie inside the
    // element that sClickable wraps.
    STextView.renderText(
        text = text,
        modifier =
            modifier
                .sClickable(
                    onClick = onClick,
                )
                .padding(
                    vertical = 8.dp,
                ),
        style = style,
        color = extendedColors.primary,
    )
}

/** The name the forms call for a text link button (STextButton). */
@Composable
fun LinkTextButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) = STextButton(text = text, modifier = modifier, onClick = onClick)
