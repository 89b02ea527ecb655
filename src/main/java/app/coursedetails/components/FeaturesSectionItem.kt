/*
 * Renders a course's feature section from a FeaturesWrapper: an optional bold heading above a
 * vertical list of rows, each showing an icon beside a feature title. FeaturesSectionItem resolves
 * one text color and one icon color from the wrapper's color pairs and the theme. It then passes
 * both colors to every FeatureItemRow, so all rows share the same tint. Each row turns its
 * feature's icon key into an image through the lookup at the bottom, which returns a fallback icon
 * for unknown or null keys.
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
import N.t
import N.u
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
import androidx.compose.ui.unit.sp
import app.color.resolveColor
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
private fun iconForName(name: String?): aG.e_2 = when (name?.lowercase()) {
    "verified" -> bf_2.a(K.a.a.a())
    "support" -> ba_2.a(K.a.a.a())
    "language" -> aj_2.a(K.a.a.a())
    "community" -> aa.a(K.a.a.a())
    "teacher" -> O_2.a(K.a.a.a())
    "device" -> H.a(K.a.a.a())
    "thumbup" -> bc.a(K.a.a.a())
    "global" -> aJ.a(K.a.a.a())
    "mobile" -> aC_2.a(K.a.a.a())
    "people" -> aV.a(K.a.a.a())
    "screen" -> at.a(K.a.a.a())
    "smiley" -> aU_2.a(K.a.a.a())
    "trophy" -> O_2.a(K.a.a.a())
    "update" -> j_2.a(K.a.a.a())
    "schedule" -> aR.a(K.a.a.a())
    "card" -> B.a(K.a.a.a())
    "face" -> aU_2.a(K.a.a.a())
    "help" -> ba_2.a(K.a.a.a())
    "pace" -> aR.a(K.a.a.a())
    "play" -> aH_2.a(K.a.a.a())
    "star" -> aY.a(K.a.a.a())
    "team" -> aa.a(K.a.a.a())
    "time" -> aR.a(K.a.a.a())
    "award" -> O_2.a(K.a.a.a())
    "badge" -> bf_2.a(K.a.a.a())
    "check" -> u.a(K.a.a.a())
    "clock" -> aR.a(K.a.a.a())
    "group" -> aa.a(K.a.a.a())
    "happy" -> aU_2.a(K.a.a.a())
    "phone" -> aC_2.a(K.a.a.a())
    "share" -> aV.a(K.a.a.a())
    "thumb" -> bc.a(K.a.a.a())
    "video" -> aH_2.a(K.a.a.a())
    "world" -> aJ.a(K.a.a.a())
    "infinity" -> d_2.a(K.a.a.a())
    "checkmark" -> u.a(K.a.a.a())
    "document" -> h.a(K.a.a.a())
    "professional" -> bc.a(K.a.a.a())
    "lifetime" -> d_2.a(K.a.a.a())
    "assignment" -> h.a(K.a.a.a())
    "favorite" -> aY.a(K.a.a.a())
    "translate" -> aj_2.a(K.a.a.a())
    "refresh" -> j_2.a(K.a.a.a())
    "monitor" -> at.a(K.a.a.a())
    "download" -> K_2.a(K.a.a.a())
    "devices" -> H.a(K.a.a.a())
    "production" -> aa.a(K.a.a.a())
    "network" -> aV.a(K.a.a.a())
    "certificate" -> O_2.a(K.a.a.a())
    "playcircle" -> aH_2.a(K.a.a.a())
    else -> t.a(K.a.a.a())
}
