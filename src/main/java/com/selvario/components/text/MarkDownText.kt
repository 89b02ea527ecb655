package com.selvario.components.text

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * SMarkDownText under the names the screens call it by. [md] is the older name of [text]; a tap on
 * an image opens it through [goFullPhotoScreen].
 */
@Composable
fun MarkDownText(
    text: String = "",
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    goFullPhotoScreen: (String) -> Unit = {},
    md: String = text,
) = SMarkDownText(text = md, color = textColor, onImageClicked = goFullPhotoScreen, modifier = modifier)

/** SMarkDownText for question, option and explanation texts. */
@Composable
fun RichText(
    text: String,
    color: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
    goFullPhotoScreen: (String) -> Unit = {},
) = SMarkDownText(text = text, color = color, onImageClicked = goFullPhotoScreen, modifier = modifier)
