package app.coursedetails.components

import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import app.style.SizeTokens
import colors.ColorHelper
import colors.fromHex
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

// The colour, spacing and formatting helpers the course detail sections call, joined to the
// app's own (server colours: colors.ColorHelper; paddings: app.style.SizeTokens).

/** The screens' side padding. */
internal val ScreenHorizontalPadding: Dp get() = SizeTokens.screenHorizontalPadding
internal val HorizontalScreenPadding: Dp get() = SizeTokens.screenHorizontalPadding

/** A server colour pair (light, dark) for the current theme, or [primaryColor] without one. */
internal object ColorResolver {
    @Composable
    fun resolve(primaryColor: Color, primaryColorArgbHex: String?, darkHex: String? = null): Color =
        ColorHelper.resolve(primaryColor, primaryColorArgbHex, darkHex)
}

/** The plan cards' colours: the plan's pair, or the theme's default. */
internal object PlanColors {
    @Composable
    fun resolve(default: Color, light: String?, dark: String? = null): Color = ColorHelper.resolve(default, light, dark)
}

@Composable
internal fun faqColor(fallback: Color, light: String?, dark: String?): Color = ColorHelper.resolve(fallback, light, dark)

@Composable
internal fun resolveColor(lightColor: Color, startColor: String?, endColor: String?): Color =
    ColorHelper.resolve(lightColor, startColor, endColor)

/** The colour [hex] names, or [default] when it is missing or not a colour. */
internal fun parseColorOrDefault(default: Color, hex: String?): Color = fromHex(hex) ?: default

/** The button colours of the instructor section. */
internal class CustomColors(val buttonContainer: Color, val buttonContent: Color)

internal val MaterialTheme.customColors: CustomColors
    @Composable get() = CustomColors(colorScheme.primary, colorScheme.onPrimary)

/** A determinate bar filled to [progress] (0..1). */
@Composable
internal fun linearProgressWithProgress(
    progress: () -> Float,
    modifier: Modifier = Modifier,
    foregroundColor: Color,
    backgroundColor: Color,
) = LinearProgressIndicator(
    progress = progress,
    modifier = modifier,
    color = foregroundColor,
    trackColor = backgroundColor,
    strokeCap = StrokeCap.Round,
    gapSize = Dp.Hairline,
    drawStopIndicator = {},
)

internal object NumberFormatter {
    /** 4.56 -> "4.6". */
    fun formatRating(rating: Double): String = String.format(Locale.ROOT, "%.1f", rating)

    /** 950 -> "950", 1200 -> "1.2K", 3400000 -> "3.4M". */
    fun formatCount(count: Int): String = when {
        count >= 1_000_000 -> trim(count / 1_000_000.0) + "M"
        count >= 1_000 -> trim(count / 1_000.0) + "K"
        else -> count.toString()
    }

    private fun trim(value: Double): String = String.format(Locale.ROOT, "%.1f", value).removeSuffix(".0")
}

internal object DateFormatter {
    /** An ISO date or date-time as "12 Jan 2026"; other text is shown as it came. */
    fun format(raw: String): String {
        val out = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
        return runCatching { LocalDate.parse(raw.take(10)).format(out) }.getOrDefault(raw)
    }

    /** [raw] in [pattern], or "Invalid Date" when it is no date. */
    fun format(raw: String, pattern: String): String =
        runCatching { LocalDate.parse(raw.take(10)).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)) }
            .getOrDefault("Invalid Date")
}

internal object OfferFormatter {
    /** "2d 4h left", "3h 12m left", "5m 10s left" until [endsAt] (ISO instant); null once passed. */
    fun formatTimeLeft(endsAt: String?, nowMillis: Long): String? {
        val end = endsAt?.let {
            runCatching { Instant.parse(it).toEpochMilli() }
                .recoverCatching { _ -> OffsetDateTime.parse(endsAt).toInstant().toEpochMilli() }
                .getOrNull()
        } ?: return null
        val seconds = (end - nowMillis) / 1000
        if (seconds <= 0) return null
        val d = seconds / 86_400
        val h = seconds % 86_400 / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return when {
            d > 0 -> "${d}d ${h}h left"
            h > 0 -> "${h}h ${m}m left"
            else -> "${m}m ${s}s left"
        }
    }

    fun formatLabel(label: String?): String? = label?.trim()?.takeIf { it.isNotEmpty() }
}
