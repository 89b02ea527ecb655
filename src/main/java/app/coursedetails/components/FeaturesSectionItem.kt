/*
 * Renders a course's feature section from a FeaturesWrapper: an optional bold heading above a
 * vertical list of rows, each showing an icon beside a feature title. FeaturesSectionItem resolves
 * one text color and one icon color from the wrapper's color pairs and the theme. It then passes
 * both colors to every FeatureItemRow, so all rows share the same tint. Each row turns its
 * feature's icon key into an image through the lookup at the bottom, which returns a fallback icon
 * for unknown or null keys.
 */
package app.coursedetails.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SentimentSatisfied
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Verified

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp
import app.icons.SIconView
import app.theme.Dimens
import com.selvario.components.text.STextView
import com.selvario.models.FeatureItem
import com.selvario.models.FeaturesWrapper

/**
 * Holds no state of its own: everything shown comes from featuresWrapper. The caller's modifier is
 * applied first, and the full width and horizontal padding are chained after it.
 */
@Composable
fun FeaturesSectionItem(
    featuresWrapper: FeaturesWrapper,
    modifier: Modifier = Modifier
) {
    // The text color is built from the wrapper's startColor and endColor, with onSurface as the
    // light color. The heading and every row title use this one value.
    val textColor = resolveColor(
        lightColor = MaterialTheme.colorScheme.onSurface,
        startColor = featuresWrapper.startColor,
        endColor = featuresWrapper.endColor
    )

    // The icon color is resolved separately from the icon-specific color pair, with primary as the
    // light color, so icons can be tinted differently from text.
    val iconColor = resolveColor(
        lightColor = MaterialTheme.colorScheme.primary,
        startColor = featuresWrapper.iconStartColor,
        endColor = featuresWrapper.iconEndColor
    )

    // The title and the feature list are 16dp apart. If both title and features are null, this
    // column renders nothing.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dimen1),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null title adds no child, so the feature list moves to the top with no leading gap.
        featuresWrapper.title?.let {
            STextView(
                text = it,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                ),
                color = textColor
            )
        }

        // A null list adds nothing. An empty list adds an inner column that has no rows.
        featuresWrapper.features?.let { features ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Rows are emitted in list order without keys, so each row is tracked by its
                // position.
                features.forEach { feature ->
                    FeatureItemRow(
                        feature = feature,
                        textColor = textColor,
                        iconColor = iconColor
                    )
                }
            }
        }
    }
}

/**
 * The colors are nullable here. A null icon color falls back to primary, and a null text color
 * falls back to onSurface.
 */
@Composable
private fun FeatureItemRow(
    feature: FeatureItem,
    textColor: Color?,
    iconColor: Color?
) {
    // The 24dp icon and the 12dp gap take fixed space, and the title gets the rest. For example,
    // in a 360dp row the title is 360 − 24 − 12 = 324dp wide. A null title renders as an empty
    // string, so the icon still shows.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon
        SIconView(
            imageVector = iconForName(feature.icon),
            modifier = Modifier.size(24.dp),
            tint = iconColor ?: MaterialTheme.colorScheme.primary
        )

        // Title takes the remaining width of the row
        STextView(
            text = feature.title ?: "",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            color = textColor ?: MaterialTheme.colorScheme.onSurface
        )
    }
}

// Maps a feature's icon key (case-insensitive) to an icon, with a fallback for unknown keys
private fun iconForName(name: String?): ImageVector = when (name?.lowercase()) {
    "verified" -> Icons.Default.Verified
    "support" -> Icons.Default.SupportAgent
    "language" -> Icons.Default.Language
    "community" -> Icons.Default.Groups
    "teacher" -> Icons.Default.EmojiEvents
    "device" -> Icons.Default.Devices
    "thumbup" -> Icons.Default.ThumbUp
    "global" -> Icons.Default.Public
    "mobile" -> Icons.Default.PhoneAndroid
    "people" -> Icons.Default.Share
    "screen" -> Icons.Default.Monitor
    "smiley" -> Icons.Default.SentimentSatisfied
    "trophy" -> Icons.Default.EmojiEvents
    "update" -> Icons.Default.Autorenew
    "schedule" -> Icons.Default.Schedule
    "card" -> Icons.Default.CreditCard
    "face" -> Icons.Default.SentimentSatisfied
    "help" -> Icons.Default.SupportAgent
    "pace" -> Icons.Default.Schedule
    "play" -> Icons.Default.PlayCircle
    "star" -> Icons.Default.Star
    "team" -> Icons.Default.Groups
    "time" -> Icons.Default.Schedule
    "award" -> Icons.Default.EmojiEvents
    "badge" -> Icons.Default.Verified
    "check" -> Icons.Default.CheckCircle
    "clock" -> Icons.Default.Schedule
    "group" -> Icons.Default.Groups
    "happy" -> Icons.Default.SentimentSatisfied
    "phone" -> Icons.Default.PhoneAndroid
    "share" -> Icons.Default.Share
    "thumb" -> Icons.Default.ThumbUp
    "video" -> Icons.Default.PlayCircle
    "world" -> Icons.Default.Public
    "infinity" -> Icons.Default.AllInclusive
    "checkmark" -> Icons.Default.CheckCircle
    "document" -> Icons.Default.Assignment
    "professional" -> Icons.Default.ThumbUp
    "lifetime" -> Icons.Default.AllInclusive
    "assignment" -> Icons.Default.Assignment
    "favorite" -> Icons.Default.Star
    "translate" -> Icons.Default.Language
    "refresh" -> Icons.Default.Autorenew
    "monitor" -> Icons.Default.Monitor
    "download" -> Icons.Default.Download
    "devices" -> Icons.Default.Devices
    "production" -> Icons.Default.Groups
    "network" -> Icons.Default.Share
    "certificate" -> Icons.Default.EmojiEvents
    "playcircle" -> Icons.Default.PlayCircle
    else -> Icons.Default.Check
}
