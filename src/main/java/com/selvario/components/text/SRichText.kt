/*
 * Renders a markdown string through Markdown, using the default style with a transparent
 * background and, when one is given, the text color. Images are drawn with SImageViewAsync, and a
 * click on one passes its URL to onImageClicked. Links open through the platform URI handler.
 */
package com.selvario.components.text

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isUnspecified
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import com.selvario.components.image.SImageViewAsync

@Composable
fun SMarkDownText(
    text: String,
    color: Color = Color.Unspecified,
    onImageClicked: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val uriHandler = LocalUriHandler.current
    // When color is Unspecified, only the background is changed, so the default text color is
    // kept; otherwise color also replaces the color in textStyle.
    val style = MarkdownDefaults.style().let { base ->
        if (color.isUnspecified) {
            base.copy(backgroundColor = Color.Transparent)
        } else {
            base.copy(
                backgroundColor = Color.Transparent,
                textStyle = base.textStyle.copy(color = color),
            )
        }
    }
    // Images are rendered by the app's own async image view and report clicks with their link.
    val renderBlock = @Composable { block: MarkdownBlock.Image, blockModifier: Modifier ->
        SImageViewAsync(
            block.url,
            blockModifier.clickable { onImageClicked(block.url) },
            null,
            ContentScale.Fit,
        )
    }
    // Blank URLs are dropped here instead of being passed to openUri.
    val openLink = { url: String ->
        if (url.isNotBlank()) {
            uriHandler.openUri(url)
        }
    }

    Markdown(
        text = text,
        modifier = modifier,
        style = style,
        renderBlock = renderBlock,
        onLinkClicked = openLink,
    )
}
