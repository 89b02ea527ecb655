/*
 * Shows a feature list as a vertical block: an optional heading, then one row per item with an
 * icon, a title with an optional chip, and an optional description. FeatureWithDescSectionItem
 * resolves three colors once and passes them, with the wrapper's customIcon, to
 * FeatureWithDescItemRow for every item. Each row either shows that shared image or asks iconFor
 * to turn the item's icon name into a vector.
 */
package coursedetails.components

import P.E
import P.H
import P.L_2
import P.W
import P.aG_2
import P.aJ
import P.aM_2
import P.aO
import P.aQ_2
import P.aS
import P.ak
import P.`as`
import P.ax_2
import com.selvario.models.FeatureWithDescItem
import com.selvario.models.FeatureWithDescWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.components.themecolor.rememberThemeColor
import app.dashboard.component.CourseChip
import app.style.SizeTokens
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme

/**
 * Feature with description section: a large title and rows with an icon, a title and a description.
 * Driven by backend data - adapts to different feature list types without hardcoding.
 */
@Composable
fun FeatureWithDescSectionItem(
    featureWithDescWrapper: FeatureWithDescWrapper,
    modifier: Modifier = Modifier
    ) {
    // Theme colors for text and icons
    val headingTextColor = rememberThemeColor(
        MaterialTheme.colorScheme.o(),
        featureWithDescWrapper.headingColorLight,
        featureWithDescWrapper.headingColorDark
    )

    // Item descriptions use the wrapper's sub-heading colors, while item titles reuse the heading
    // color, so titles match the section heading.
    val subHeadingTextColor = rememberThemeColor(
        MaterialTheme.colorScheme.o(),
        featureWithDescWrapper.subHeadingColorLight,
        featureWithDescWrapper.subHeadingColorDark
    )

    // The icon tint starts from a different scheme color than the text colors, and it only applies
    // to vector icons because the custom image path takes no tint.
    val iconColor = rememberThemeColor(
        MaterialTheme.colorScheme.a(),
        featureWithDescWrapper.iconColorLight,
        featureWithDescWrapper.iconColorDark
    )

    // The 24dp gap separates the heading block from the item list. A null title or null items
    // skips that block and its gap, so if both are null only the empty padded column remains.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SizeTokens.iconSizeCompact),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Render title if present
        featureWithDescWrapper.title?.let { title ->
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The section title keeps the heading typography but forces 20sp. Item titles keep
                // the style's own size.
                STextView.renderText(
                    text = title,
                    fontStyle = MaterialTheme.typography.h().copy(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.h()
                    ),
                    textColor = headingTextColor
                )
            }
        }

        // Render data items if present
        featureWithDescWrapper.items?.let { items ->
            Column(
                verticalArrangement = Arrangement.spacedBy(32.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each row gets the same three colors and the same customIcon, drawn in list order
                // 32dp apart. An empty list draws no rows.
                items.forEach { item ->
                    FeatureWithDescItemRow(
                        feature = item,
                        textColor = headingTextColor,
                        descriptionColor = subHeadingTextColor,
                        iconColor = iconColor,
                        customIcon = featureWithDescWrapper.customIcon
                    )
                }
            }
        }
    }
}

/**
 * Each null color falls back to a scheme color. The fallback is dimmed to 0.7 alpha for the icon
 * tint and the description, and kept at full opacity for the title.
 */
@Composable
private fun FeatureWithDescItemRow(
    feature: FeatureWithDescItem,
    textColor: Color?,
    descriptionColor: Color?,
    iconColor: Color?,
    customIcon: String?
    ) {
    // Top alignment keeps the 32dp icon level with the first line of the title. The text column's
    // weight(1f) gives it all the width left after the icon and the 16dp gap, so long descriptions
    // wrap.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Icon - use custom icon if provided, otherwise use item icon
        if (customIcon.isNullOrEmpty()) {
            // Map the item's icon name to a vector icon
            val iconVector = iconFor(feature.icon)
            // The content description is the raw icon name, not lowercased, or an empty string
            // when the name is null. An empty customIcon string also takes this path.
            Icon(
                imageVector = iconVector,
                contentDescription = feature.icon ?: "",
                modifier = Modifier.size(32.dp),
                tint = iconColor ?: MaterialTheme.colorScheme.o().copy(alpha = 0.7f)
            )
        } else {
            // Custom icon image
            SImageViewAsync(
                imageUrl = customIcon,
                identifier = 32,
                )
        }
        // Text content
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Title row
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null title still renders an empty text, so any chip keeps its place on this
                // line.
                STextView.renderText(
                    text = feature.title ?: "",
                    fontStyle = MaterialTheme.typography.h().copy(
                        fontWeight = FontWeight.h()
                    ),
                    textColor = textColor ?: MaterialTheme.colorScheme.o()
                )

                // Optional chip
                feature.chip?.let { chipData ->
                    CourseChip(chipData)
                }
            }

            // Description
            feature.description?.let { description ->
                STextView.renderText(text = description,
                   fontStyle = MaterialTheme.typography.k().copy(
                       lineHeight = 22.sp
                   ),
                  textColor = descriptionColor ?: MaterialTheme.colorScheme.o().copy(alpha = 0.7f)
                )
            }
        }
    }
}

// Maps an icon name to a Material icon, with a fallback for unknown names
private fun iconFor(iconName: String?): ImageVector {
    // Lowercasing makes matching case-insensitive: "Trophy" hits the first branch. A null name,
    // like any unlisted name such as "rocket", falls to the else fallback. Several names share one
    // icon; "people", "share" and "network" all give aJ. No name appears in two branches, so
    // branch order never changes the result.
    return when (iconName?.lowercase()) {
        "trophy", "award", "teacher" -> L_2.a(Icons.Default)
        "certificate", "badge" -> P.y.a(Icons.Default)
        "smiley", "face", "happy" -> P.aI.a(Icons.Default)
        "community" -> P.az_2.a(Icons.Default)
        "people" -> aJ.a(Icons.Default)
        "group", "team" -> W.a(Icons.Default)
        "mobile", "phone" -> `as`.a(Icons.Default)
        "monitor", "video", "screen" -> ak.a(Icons.Default)
        "update", "refresh" -> P.i.a(Icons.Default)
        "translate", "language" -> P.ac.a(Icons.Default)
        "world", "global" -> P.az_2.a(Icons.Default)
        "support", "help" -> aO.a(Icons.Default)
        "lifetime", "infinity" -> P.d.a(Icons.Default)
        "verified" -> aS.a(Icons.Default)
        "check", "checkmark" -> P.s.a(Icons.Default)
        "schedule", "time", "pace", "clock" -> aG_2.a(Icons.Default)
        "assignment", "document" -> P.g.a(Icons.Default)
        "device", "devices" -> E.a(Icons.Default)
        "share" -> aJ.a(Icons.Default)
        "professional", "thumb", "thumbup" -> aQ_2.a(Icons.Default)
        "production" -> W.a(Icons.Default)
        "star", "favorite" -> aM_2.a(Icons.Default)
        "download" -> H.a(Icons.Default)
        "network" -> aJ.a(Icons.Default)
        "card" -> P.y.a(Icons.Default)
        "play", "playcircle" -> ax_2.a(Icons.Default)
        else -> P.u.a(Icons.Default)
    }
}
