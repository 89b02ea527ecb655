package com.selvario.components.image

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * Displays an image loaded asynchronously from the given model.
 *
 * @param image The model of the image to load.
 * @param modifier The modifier to be applied to the image.
 * @param size The width and height of the image in dp; no size constraint is applied when null.
 * @param contentScale The scaling of the image into its bounds.
 */
@Composable
fun SImageViewAsync(
    image: String,
    modifier: Modifier = Modifier,
    size: Int? = 24,
    contentScale: ContentScale = ContentScale.Crop
) {
    // The caller's modifier comes first, so its constraints apply before the square size. size 24
    // gives 24.dp by 24.dp, while null adds nothing and leaves sizing to the incoming constraints.
    val actualModifier = modifier.then(if (size != null) Modifier.size(size.dp) else Modifier)
    AsyncImage(
        model = image,
        contentDescription = "",
        modifier = actualModifier,
        alignment = Alignment.Center,
        contentScale = contentScale
    )
}

/**
 * Displays an image from a raw byte array.
 *
 * @param image The byte array of the image.
 * @param modifier The modifier to be applied to the image.
 * @param size The width and height of the image in dp; no size constraint is applied when null.
 * @param contentScale The scaling of the image into its bounds.
 */
@Composable
fun SImageViewAsync(
    image: ByteArray,
    modifier: Modifier = Modifier,
    size: Int? = 24,
    contentScale: ContentScale = ContentScale.Crop
) {
    // Same sizing rule as the String overload; the byte array itself is handed to Coil as the
    // model.
    val actualModifier = modifier.then(if (size != null) Modifier.size(size.dp) else Modifier)
    AsyncImage(
        model = image,
        contentDescription = "",
        modifier = actualModifier,
        alignment = Alignment.Center,
        contentScale = contentScale
    )
}

/**
 * The name most screens call (SImageViewAsync for a URL). Callers pass the address positionally or
 * as url / imageUrl.
 */
@Composable
fun ImageView(
    image: String? = null,
    modifier: Modifier = Modifier,
    size: Int? = 24,
    contentScale: ContentScale = ContentScale.Crop,
    url: String? = image,
    imageUrl: String? = url,
    contentDescription: String? = null,
) = SImageViewAsync(image = imageUrl.orEmpty(), modifier = modifier, size = size, contentScale = contentScale)
