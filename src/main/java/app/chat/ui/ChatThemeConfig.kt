/*
 * Turns a ThemeMode into Compose theme values. Each colour comes from parseColor on the matching
 * mode field, and the pattern is looked up in WallpaperRegistry by its id. The gradient, highlight
 * and ARGB bubble colours are then built from the parsed colours. Most values are fixed when the
 * object is built, but the getters read the stored fields each time they are called.
 */
package app.chat.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import com.selvario.chat.ThemeMode
import com.selvario.chat.ThemePattern
import com.selvario.chat.WallpaperRegistry

class ChatThemeConfig(
    val mode: ThemeMode,
) {
    val primaryColor: Color? = parseColor(mode.primaryColor)
    val secondaryColor: Color? = parseColor(mode.secondaryColor)
    /**
     * A null patternId gives a null pattern without touching the registry.
     */
    val pattern: ThemePattern? = mode.patternId?.let { id ->
        WallpaperRegistry.patterns[id]
    }
    val tertiaryColor: Color? = parseColor(mode.tertiaryColor)
    val title: String? = mode.title
    /**
     * Falls back to the title, so with no subtitle and the title "Team", both read "Team".
     */
    val subtitle: String? = mode.subtitle ?: mode.title
    /**
     * Clamped to the range 0 to 0.8, so 1.2 becomes 0.8 and -0.5 becomes 0.
     */
    val scale: Float = mode.scale.coerceIn(0f, 0.8f)
    val backgroundColor: Color? = parseColor(mode.backgroundColor)

    private val accentColorField: Color? = parseColor(mode.accentColor)
    private val surfaceColorField: Color? = parseColor(mode.surfaceColor)
    private val textColorField: Color? = parseColor(mode.textColor)
    private val iconColorField: Color? = parseColor(mode.iconColor)
    private val dividerColor: Color? = parseColor(mode.dividerColor)
    /**
     * Runs top to bottom from the background colour to the accent colour, and is null if either
     * colour is missing.
     */
    val gradient: Brush? = if (backgroundColor != null && accentColorField != null) {
        Brush.verticalGradient(listOf(backgroundColor, accentColorField))
    } else {
        null
    }
    /**
     * Kept only when its luminance is over 0.6. Otherwise null.
     */
    val highlightColor: Color? = surfaceColorField?.takeIf { color ->
        color.luminance() > 0.6f
    }
    val accentColor: Color? get() = accentColorField
    val surfaceColor: Color? get() = surfaceColorField
    val textColor: Color? get() = textColorField
    val iconColor: Color? get() = iconColorField
    val onBackgroundColor: Color? = parseColor(mode.onBackgroundColor)
    /** The bubble colours as ARGB: the own bubbles, the others' and their texts. */
    val myDefault: Int? get() = backgroundColor?.toArgb()
    val otherDefault: Int? get() = surfaceColor?.toArgb()
    val myBubbleText: Int? get() = onBackgroundColor?.toArgb()
    val otherBubbleText: Int? get() = textColor?.toArgb()

    /**
     * True if a primary colour or a title is set. No other field counts.
     */
    val hasCustomColors: Boolean get() = primaryColor != null || title != null
}
