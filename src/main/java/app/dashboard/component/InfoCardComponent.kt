/*
 * Renders a server-described info card as a rounded, tinted panel with an icon, an optional title
 * and message, and a grid of link buttons. InfoCardSectionItem trims the texts, drops buttons that
 * have no label or no URL from resolveButtonUrl, and draws nothing when title, message and buttons
 * are all empty. toneColors turns the tone string into a background and foreground colour pair,
 * and iconFor maps icon keys to Material icons. Each button is a TextButton showing an optional
 * icon above a label, and a click resolves the URL again and passes it to the platform URI
 * handler.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.selvario.components.text.AppText
import com.selvario.models.InfoCardButtonData
import com.selvario.models.InfoCardResponseWrapper
import app.dashboard.resolveButtonUrl
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Mail
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
fun InfoCardSectionItem(
    wrapper: InfoCardResponseWrapper,
    modifier: Modifier = Modifier
) {
    // The handler is read here, during composition, because the click lambdas run outside
    // composition and cannot read a CompositionLocal themselves.
    val uriHandler = LocalUriHandler.current
    // Destructures the Pair from toneColors: background fills the panel, and foreground tints the
    // icon, the texts and every button.
    val (background, foreground) = toneColors(wrapper.tone)
    // A button is kept only if it has a non-blank label and resolveButtonUrl returns a URL for it,
    // so no rendered button lacks a link to open.
    val buttons = wrapper.buttons.orEmpty().filter {
        !it.label.isNullOrBlank() && resolveButtonUrl(it) != null
    }
    val header = wrapper.title?.trim().orEmpty()
    val description = wrapper.message?.trim().orEmpty()
    // Returning before any layout means an empty card takes no space, not even its 16dp side
    // margins.
    if (header.isEmpty() && description.isEmpty() && buttons.isEmpty()) return

    // The padding before clip insets the card from the screen edges, while the padding after
    // background is inner spacing inside the coloured shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // read only the texts.
            Icon(
                imageVector = iconFor(wrapper.icon),
                contentDescription = null,
                tint = foreground,
                modifier = Modifier
                    .padding(top = 2.dp)
                    .size(20.dp)
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                if (header.isNotEmpty()) {
                    AppText(
                        text = header,
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                        color = foreground,
                        textAlign = TextAlign.Start
                    )
                }
                if (description.isNotEmpty()) {
                    // The message uses the foreground colour at 0.9 alpha, so it is slightly
                    // fainter than the title.
                    AppText(
                        text = description,
                        style = MaterialTheme.typography.bodyMedium,
                        color = foreground.copy(alpha = 0.9f),
                        textAlign = TextAlign.Start
                    )
                }
            }
        }

        if (buttons.isNotEmpty()) {
            // Up to three buttons share one row; more are laid out two per row.
            val columns = if (buttons.size <= 3) buttons.size else 2
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                buttons.chunked(columns).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { button ->
                            InfoCardButton(
                                button = button,
                                tint = foreground,
                                modifier = Modifier.weight(1f),
                                onClick = { openButtonLink(button, uriHandler) }
                            )
                        }
                        // Pads a short last row with weighted spacers so its buttons keep the
                        // width of the rows above; with 5 buttons the last row holds one button
                        // and one spacer, each half the width.
                        repeat(columns - row.size) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Null or unknown tones fall to the else branch. The success and warning branches use fixed
 * colours chosen by isSystemInDarkTheme rather than by the app's colour scheme.
 */
@Composable
private fun toneColors(tone: String?) = when (tone) {
    "notice" -> MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer
    "success" -> {
        if (isSystemInDarkTheme()) Color(0xFF14532D) to Color(0xFFBBF7D0)
        else Color(0xFFDCFCE7) to Color(0xFF166534)
    }

    "warning" -> {
        if (isSystemInDarkTheme()) Color(0xFF3A2F0B) to Color(0xFFFCD34D)
        else Color(0xFFFEF3C7) to Color(0xFF92400E)
    }

    else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f) to MaterialTheme.colorScheme.onSurfaceVariant
}

@Composable
private fun InfoCardButton(
    button: InfoCardButtonData,
    tint: Color,
    modifier: Modifier,
    onClick: () -> Unit
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
    ) {
        InfoCardButtonContent(button, tint)
    }
}

@Composable
private fun InfoCardButtonContent(button: InfoCardButtonData, tint: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // A null or blank icon key shows no icon on a button, whereas the card header passes a
        // null key to iconFor and gets the info icon.
        button.icon?.takeIf { it.isNotBlank() }?.let {
            Icon(
                imageVector = iconFor(it),
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(18.dp)
            )
        }
        // The filter in InfoCardSectionItem has already rejected blank labels, so orEmpty only
        // satisfies the nullable type; long labels are cut at two lines.
        AppText(
            text = button.label.orEmpty(),
            style = MaterialTheme.typography.labelMedium,
            color = tint,
            maxLines = 2
        )
    }
}

private fun openButtonLink(
    button: InfoCardButtonData,
    uriHandler: UriHandler
) {
    // The URL is resolved again at click time, and if that returns null the click does nothing.
    resolveButtonUrl(button)?.let(uriHandler::openUri)
}

/**
 * Keys are matched exactly and are case-sensitive, so any other value, including null, gives the
 * info icon.
 */
private fun iconFor(value: String?): ImageVector = when (value) {
    "school" -> Icons.Rounded.School
    "calendar" -> Icons.Rounded.CalendarMonth
    "book" -> Icons.AutoMirrored.Rounded.MenuBook
    "call" -> Icons.Rounded.Call
    "link" -> Icons.Rounded.Link
    "mail" -> Icons.Rounded.Mail
    "star" -> Icons.Rounded.Star
    "check" -> Icons.Rounded.CheckCircle
    "warning" -> Icons.Rounded.Warning
    else -> Icons.Rounded.Info
}
