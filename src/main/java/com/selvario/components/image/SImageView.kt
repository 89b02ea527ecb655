/*
 * Draws a painter through Compose's Image with centred alignment and Crop scaling by default;
 * AppImage forwards to SImageView with renamed parameters and no colour filter.
 */
package com.selvario.components.image

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale

/**
 * The painter, modifier and colorFilter pass straight through, so this wrapper adds no size.
 */
@Composable
fun SImageView(
    painter: Painter,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    colorFilter: ColorFilter? = null,
    contentScale: ContentScale = ContentScale.Crop
) {
    // Alignment is fixed at Center, so a cropped or letterboxed image stays centred in its bounds.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier,
        alignment = Alignment.Center,
        contentScale = contentScale,
        colorFilter = colorFilter
    )
}

/** SImageView under the name the auth images call it by. */
@Composable
fun AppImage(
    data: Painter,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    scale: ContentScale = ContentScale.Crop
) = SImageView(painter = data, modifier = modifier, contentDescription = contentDescription, contentScale = scale)
