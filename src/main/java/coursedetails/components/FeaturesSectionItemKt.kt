/*
 * Renders a course-features section: an optional title, then one row per feature with an icon
 * beside its text. FeaturesSectionItem works out a single text colour and a single icon colour
 * from the wrapper. It passes both to every FeatureItemRow, so all rows share them. Each row turns
 * its item's icon key into a vector through iconForName. Several keys share one vector, such as
 * "trophy" and "teacher", or "share" and "people".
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
import P.az_2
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.text.STextView
import com.selvario.models.FeatureItem
import com.selvario.models.FeaturesWrapper
import icon.drawIcon
import java.util.Locale
import app.style.SizeTokens
import themecolor.rememberThemeColor

@Composable
fun FeaturesSectionItem(
    wrapper: FeaturesWrapper,
    modifier: Modifier = Modifier
) {
    // The wrapper's custom hex and system key feed rememberThemeColor, with the scheme colour as
    // the default. The result is reused for the title and for every row's text.
    val textColor = rememberThemeColor(
        defaultColor = MaterialTheme.colorScheme.o(),
        customHex = wrapper.textColorHex,
        systemKey = wrapper.textColorKey
    )

    // Resolved the same way as the text colour, but from the wrapper's icon fields, and only the
    // row icons use it.
    val iconColor = rememberThemeColor(
        defaultColor = MaterialTheme.colorScheme.a(),
        customHex = wrapper.iconColorHex,
        systemKey = wrapper.iconColorKey
    )

    // Children are spaced 16dp apart. A null title or null features list emits nothing, so no gap
    // is added for it. An empty features list still emits an empty inner Column.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SizeTokens.screenHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        wrapper.title?.let { title ->
            STextView(
                title,
                textStyle = MaterialTheme.typography.h().copy(fontSize = 20.sp, fontWeight = FontWeight.h()),
                color = textColor
            )
        }

        wrapper.features?.let { itemsList ->
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Rows follow list order with 12dp between them, and each row gets the same two
                // resolved colours.
                itemsList.forEach { item ->
                    FeatureItemRow(item, textColor = textColor, iconColor = iconColor)
                }
            }
        }
    }
}

/**
 * Draws one feature. If a null colour reaches it, it falls back to the same scheme colours the
 * section uses as its defaults.
 */
@Composable
private fun FeatureItemRow(
    item: FeatureItem,
    textColor: Color?,
    iconColor: Color?
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keys are lowercased with Locale.ROOT, so "Video" and "VIDEO" both reach the "video"
        // branch whatever the device locale. Null or unmatched keys take the else branch.
        val icon = iconForName(item.icon)

        drawIcon(
            icon,
            modifier = Modifier.size(24.dp),
            color = iconColor ?: MaterialTheme.colorScheme.a()
        )

        // A null text becomes an empty string, so the icon still shows. weight(1f) gives the text
        // all the width left after the 24dp icon and 12dp gap, so long text wraps inside the row
        // instead of widening it.
        STextView(
            item.text ?: "",
            textStyle = MaterialTheme.typography.k(),
            modifier = Modifier.weight(1f),
            color = textColor ?: MaterialTheme.colorScheme.o()
        )
    }
}

// Maps a feature's icon key (case-insensitive) to an icon; unknown or missing keys get a fallback icon.
private fun iconForName(
    name: String?
): ImageVector =
    when (name?.lowercase(Locale.ROOT)) {
        "trophy", "award", "certificate" -> L_2.a(M.a.a.a())
        "document", "assignment" -> P.g.a(M.a.a.a())
        "play", "playcircle", "video" -> ax_2.a(M.a.a.a())
        "schedule", "clock", "time", "pace" -> aG_2.a(M.a.a.a())
        "device", "devices" -> E.a(M.a.a.a())
        "star", "favorite" -> aM_2.a(M.a.a.a())
        "refresh", "update" -> P.i.a(M.a.a.a())
        "check", "checkmark" -> P.s.a(M.a.a.a())
        "infinity", "lifetime" -> P.d.a(M.a.a.a())
        "community", "group", "team", "production" -> W.a(M.a.a.a())
        "thumbup", "thumb", "professional" -> aQ_2.a(M.a.a.a())
        "phone", "mobile" -> `as`.a(M.a.a.a())
        "monitor", "screen" -> ak.a(M.a.a.a())
        "world", "global" -> az_2.a(M.a.a.a())
        "support", "help" -> aO.a(M.a.a.a())
        "translate", "language" -> P.ac.a(M.a.a.a())
        "download" -> H.a(M.a.a.a())
        "teacher" -> L_2.a(M.a.a.a())
        "badge", "verified" -> aS.a(M.a.a.a())
        "smiley", "happy", "face" -> P.aI.a(M.a.a.a())
        "share", "network" -> aJ.a(M.a.a.a())
        "people" -> aJ.a(M.a.a.a())
        "card" -> P.y.a(M.a.a.a())
        else -> P.r_2.a(M.a.a.a())
    }
