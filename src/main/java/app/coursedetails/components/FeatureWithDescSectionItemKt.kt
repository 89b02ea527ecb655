/*
 * Renders a feature section: an optional heading followed by one row per feature item. Each row
 * shows an icon, a title with an optional chip, and an optional description. The public composable
 * resolves three colors once from the theme and the wrapper's fields. It then hands those colors,
 * along with the wrapper's c() value, to every row, so all rows share one styling. Each row picks
 * either a remote image or a vector icon that iconFor chooses from the item's c() key, and it uses
 * theme colors wherever a passed color is null.
 */
package app.coursedetails.components

import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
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
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.dashboard.component.CourseChip
import app.theme.Dimens

import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.FeatureWithDescItem
import com.selvario.models.FeatureWithDescWrapper

/**
 * Entry point for the section. Nothing here is remembered, so the colors are resolved again on
 * every recomposition from the current theme and wrapper.
 */
@Composable
public fun FeatureWithDescSectionItem(
    featureWithDescWrapper: FeatureWithDescWrapper,
    modifier: Modifier = Modifier,
) {
    // These three theme colors are only fallback inputs to ColorResolver.resolve, one for each of
    // title, description and icon. primary and secondary come from the same getter, so those two
    // start from the same base.
    val primary = MaterialTheme.colorScheme.onBackground
    val secondary = MaterialTheme.colorScheme.onBackground
    val tertiary = MaterialTheme.colorScheme.primary
    // Each resolved color pairs one theme base with two wrapper values: d/e for the title, f/g for
    // the description and h/i for the icon.
    val titleColor = ColorResolver.resolve(
        primary,
        featureWithDescWrapper.titleColorLight,
        featureWithDescWrapper.titleColorDark
    )
    val descriptionColor = ColorResolver.resolve(
        secondary,
        featureWithDescWrapper.descriptionColorLight,
        featureWithDescWrapper.descriptionColorDark
    )
    val iconColor = ColorResolver.resolve(
        tertiary,
        featureWithDescWrapper.iconColorLight,
        featureWithDescWrapper.iconColorDark
    )

    // The 24.dp spacing applies only between the heading block and the item list. If either is
    // absent, no gap is added.
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = Dimens.dimen1),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null a() drops the whole heading block, so the list moves up to the top of the
        // section.
        featureWithDescWrapper.title?.let { title ->
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                AppText(
                    text = title,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold
                    ),
                    color = titleColor
                )
            }
        }

        // A null b() renders no rows at all. An empty list still emits an inner Column, but it has
        // no children.
        featureWithDescWrapper.items?.let { items ->
            Column(
                verticalArrangement = Arrangement.spacedBy(32.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // All rows receive the same wrapper-level c() value, so a single custom icon URL
                // replaces the icon of every item in the section.
                items.forEach { item ->
                    FeatureWithDescItemRow(
                        item = item,
                        titleColor = titleColor,
                        descriptionColor = descriptionColor,
                        iconColor = iconColor,
                        customIconUrl = featureWithDescWrapper.iconUrl
                    )
                }
            }
        }
    }
}

/**
 * Lays out one item as a row: a 32-unit icon on the left and a text column filling the rest.
 */
@Composable
private fun FeatureWithDescItemRow(
    item: FeatureWithDescItem,
    titleColor: Color?,
    descriptionColor: Color?,
    iconColor: Color?,
    customIconUrl: String?
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty string counts as missing here. For example, a customIconUrl of "" falls through
        // to the vector icon chosen from the item's key.
        if (!customIconUrl.isNullOrEmpty()) {
            ImageView(
                url = customIconUrl,
                size = 32,
                modifier = Modifier.size(32.dp)
            )
        } else {
            // The item's c() key does double duty: it selects the icon and also serves as its
            // content description, which becomes "" when the key is null.
            val iconVector = iconFor(item.icon)
            Icon(
                imageVector = iconVector,
                contentDescription = item.icon ?: "",
                modifier = Modifier.size(32.dp),
                tint = iconColor ?: MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
            )
        }

        // weight(1f) gives the text column all the width left after the 32.dp icon and the 16.dp
        // gap, so long text wraps instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A null title still emits an empty text view, so the chip keeps its position next
                // to it.
                AppText(
                    text = item.title ?: "",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.ExtraBold
                    ),
                    color = titleColor ?: MaterialTheme.colorScheme.onBackground
                )
                // The chip is drawn only when the item supplies d(). It is top-aligned with the
                // title.
                item.chip?.let { chip ->
                    CourseChip(
                        chip = chip
                    )
                }
            }

            // The description is omitted entirely when b() is null, which also removes the 8.dp
            // gap below the title line.
            item.description?.let { description ->
                AppText(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        lineHeight = 22.sp
                    ),
                    color = descriptionColor ?: MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
                )
            }
        }
    }
}

// Maps a feature's icon key (case-insensitive) to an icon; unknown or missing keys get a fallback icon.
private fun iconFor(iconId: String?): ImageVector =
    when (iconId?.lowercase()) {
        "world", "global", "community" -> Icons.Default.Public
        "device", "devices" -> Icons.Default.Devices
        "monitor", "screen", "video" -> Icons.Default.Monitor
        "mobile", "phone" -> Icons.Default.PhoneAndroid
        "teacher", "trophy", "award" -> Icons.Default.EmojiEvents
        "download" -> Icons.Default.Download
        "certificate", "badge", "card" -> Icons.Default.CreditCard
        "people", "share", "network" -> Icons.Default.Share
        "infinity", "lifetime" -> Icons.Default.AllInclusive
        "update", "refresh" -> Icons.Default.Autorenew
        "support", "help" -> Icons.Default.SupportAgent
        "play", "playcircle" -> Icons.Default.PlayCircle
        "smiley", "happy", "face" -> Icons.Default.SentimentSatisfied
        "schedule", "time", "clock", "pace" -> Icons.Default.Schedule
        "verified" -> Icons.Default.Verified
        "document", "assignment" -> Icons.Default.Assignment
        "star", "favorite" -> Icons.Default.Star
        "check", "checkmark" -> Icons.Default.CheckCircle
        "language", "translate" -> Icons.Default.Language
        "team", "group", "production" -> Icons.Default.Groups
        "thumb", "thumbup", "professional" -> Icons.Default.ThumbUp
        else -> Icons.Default.Circle
    }
