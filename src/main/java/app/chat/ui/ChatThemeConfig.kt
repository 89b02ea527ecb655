package app.chat.ui

import com.selvario.chat.ThemeMode
import com.selvario.chat.ThemePattern
import com.selvario.chat.theme.WallpaperRegistry

class ChatThemeConfig(
    val mode: ThemeMode,
) {
    val primaryColor: ay.o? = ThemeColors.parseColor(mode.primaryColor)
    val secondaryColor: ay.o? = ThemeColors.parseColor(mode.secondaryColor)
    /**
     * Null when patternId is null or has no entry in the registry's patterns.
     */
    val pattern: ThemePattern? = mode.patternId?.let { id ->
        WallpaperRegistry.getInstance().patterns[id]
    }
    val tertiaryColor: ay.o? = ThemeColors.parseColor(mode.tertiaryColor)
    val title: String? = mode.title
    /**
     * Falls back to title, so both are null only when title is null.
     */
    val subtitle: String? = mode.subtitle ?: mode.title
    /**
     * Clamped to 0..0.8. For example, 1.2 becomes 0.8 and -0.1 becomes 0.
     */
    val scale: Float = mode.scale.coerceIn(0f, 0.8f)
    val backgroundColor: ay.o? = ThemeColors.parseColor(mode.backgroundColor)

    private val accentColorField: ay.o? = ThemeColors.parseColor(mode.accentColor)
    private val surfaceColorField: ay.o? = ThemeColors.parseColor(mode.surfaceColor)
    private val textColorField: ay.o? = ThemeColors.parseColor(mode.textColor)
    private val iconColorField: ay.o? = ThemeColors.parseColor(mode.iconColor)
    private val dividerColor: ay.o? = ThemeColors.parseColor(mode.dividerColor)
    /**
     * Built only when both backgroundColor and accentColorField parse. Otherwise the gradient is
     * null.
     */
    val gradient: ay.h? = if (backgroundColor != null && accentColorField != null) {
        ay.h.a.b(listOf(backgroundColor, accentColorField))
    } else {
        null
    }
    /**
     * Kept only when ay.r_2.b of its a() value is over 0.6. Otherwise null.
     */
    val highlightColor: ay.o? = surfaceColorField?.takeIf { color ->
        ay.r_2.b(color.a()) > 0.6f
    }
    val accentColor: ay.o? get() = surfaceColorField
    val surfaceColor: ay.o? get() = textColorField
    val textColor: ay.o? get() = iconColorField
    val iconColor: ay.o? get() = dividerColor

    /**
     * True when primaryColor parses or title is set. Other fields do not count.
     */
    val hasCustomColors: Boolean get() = primaryColor != null || title != null
}
