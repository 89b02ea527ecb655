/*
 * Renders a feature section: an optional heading followed by one row per feature item. Each row
 * shows an icon, a title with an optional chip, and an optional description. The public composable
 * resolves three colors once from the theme and the wrapper's fields. It then hands those colors,
 * along with the wrapper's c() value, to every row, so all rows share one styling. Each row picks
 * either a remote image or a vector icon that iconFor chooses from the item's c() key, and it uses
 * theme colors wherever a passed color is null.
 */
package app.coursedetails.components

import N.B
import N.H
import N.K_2
import N.O_2
import N.aC_2
import N.aH_2
import N.aJ
import N.aR
import N.aU_2
import N.aV
import N.aY
import N.aa
import N.aj_2
import N.at
import N.ba_2
import N.bc
import N.bf_2
import N.d_2
import N.h
import N.j_2
import N.u
import N.x_2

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

import app.color.ColorResolver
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
    val primary = MaterialTheme.colorScheme.o()
    val secondary = MaterialTheme.colorScheme.o()
    val tertiary = MaterialTheme.colorScheme.a()
    // Each resolved color pairs one theme base with two wrapper values: d/e for the title, f/g for
    // the description and h/i for the icon.
    val titleColor = ColorResolver.resolve(
        primary,
        featureWithDescWrapper.d(),
        featureWithDescWrapper.e()
    )
    val descriptionColor = ColorResolver.resolve(
        secondary,
        featureWithDescWrapper.f(),
        featureWithDescWrapper.g()
    )
    val iconColor = ColorResolver.resolve(
        tertiary,
        featureWithDescWrapper.h(),
        featureWithDescWrapper.i()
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
        featureWithDescWrapper.a()?.let { title ->
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                AppText.STextView(
                    text = title,
                    style = MaterialTheme.typography.h().copy(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.h()
                    ),
                    color = titleColor
                )
            }
        }

        // A null b() renders no rows at all. An empty list still emits an inner Column, but it has
        // no children.
        featureWithDescWrapper.b()?.let { items ->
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
                        customIconUrl = featureWithDescWrapper.c()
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
                imagePath = customIconUrl,
                imageSize = 32
            )
        } else {
            // The item's c() key does double duty: it selects the icon and also serves as its
            // content description, which becomes "" when the key is null.
            val iconVector = iconFor(item.c())
            Icon(
                imageVector = iconVector,
                contentDescription = item.c() ?: "",
                modifier = Modifier.size(32.dp),
                tint = iconColor ?: MaterialTheme.colorScheme.o().copy(alpha = 0.7f)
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
                AppText.STextView(
                    text = item.a() ?: "",
                    style = MaterialTheme.typography.h().copy(
                        fontWeight = FontWeight.h()
                    ),
                    color = titleColor ?: MaterialTheme.colorScheme.o()
                )
                // The chip is drawn only when the item supplies d(). It is top-aligned with the
                // title.
                item.d()?.let { chip ->
                    CourseChip(
                        data = chip
                    )
                }
            }

            // The description is omitted entirely when b() is null, which also removes the 8.dp
            // gap below the title line.
            item.b()?.let { description ->
                AppText.STextView(
                    text = description,
                    style = MaterialTheme.typography.k().copy(
                        lineHeight = 22.sp
                    ),
                    color = descriptionColor ?: MaterialTheme.colorScheme.o().copy(alpha = 0.7f)
                )
            }
        }
    }
}

// Maps a feature's icon key (case-insensitive) to an icon; unknown or missing keys get a fallback icon.
private fun iconFor(iconId: String?): ImageVector =
    when (iconId?.lowercase()) {
        "world", "global", "community" -> aJ.a(Icons.Default)
        "device", "devices" -> H.a(Icons.Default)
        "monitor", "screen", "video" -> at.a(Icons.Default)
        "mobile", "phone" -> aC_2.a(Icons.Default)
        "teacher", "trophy", "award" -> O_2.a(Icons.Default)
        "download" -> K_2.a(Icons.Default)
        "certificate", "badge", "card" -> B.a(Icons.Default)
        "people", "share", "network" -> aV.a(Icons.Default)
        "infinity", "lifetime" -> d_2.a(Icons.Default)
        "update", "refresh" -> j_2.a(Icons.Default)
        "support", "help" -> ba_2.a(Icons.Default)
        "play", "playcircle" -> aH_2.a(Icons.Default)
        "smiley", "happy", "face" -> aU_2.a(Icons.Default)
        "schedule", "time", "clock", "pace" -> aR.a(Icons.Default)
        "verified" -> bf_2.a(Icons.Default)
        "document", "assignment" -> h.a(Icons.Default)
        "star", "favorite" -> aY.a(Icons.Default)
        "check", "checkmark" -> u.a(Icons.Default)
        "language", "translate" -> aj_2.a(Icons.Default)
        "team", "group", "production" -> aa.a(Icons.Default)
        "thumb", "thumbup", "professional" -> bc.a(Icons.Default)
        else -> x_2.a(Icons.Default)
    }
