/*
 * Holds two composable content lambdas as object fields, so every reference to them returns the
 * same instance for the lifetime of the process. One lambda fills a row slot with a video icon and
 * a "Watch the preview" label. The other draws a small "LIVE" badge: a dot followed by the word,
 * both tinted with liveColor.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.icons.AppIcons
import com.selvario.components.text.AppText

internal object ChatCardViewsSingletons {
    /**
     * The RowScope receiver is needed because buildVideoPreview is a RowScope extension, so this
     * lambda fits only Row-style slots.
     */
    val videoPreviewLambda: @Composable RowScope.() -> Unit = { buildVideoPreview() }
    val liveBadgeLambda: @Composable () -> Unit = { buildLiveBadge() }

    @Composable
    private fun RowScope.buildVideoPreview() {
        // The description is null, so accessibility services skip the icon; the label text beside
        // it carries the meaning.
        Icon(imageVector = AppIcons.vector("video"), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Watch the preview", style = MaterialTheme.typography.labelLarge)
    }

    @Composable
    private fun buildLiveBadge() {
        // Five dp of spacing between the dot and the text, with both centred vertically, keeps the
        // dot level with the label's middle.
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 7 dp circle uses the same liveColor as the text, so the dot and the word always
            // match.
            Box(modifier = Modifier.size(7.dp).background(liveColor, CircleShape))
            AppText(
                "LIVE",
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W900),
                color = liveColor,
            )
        }
    }
}
