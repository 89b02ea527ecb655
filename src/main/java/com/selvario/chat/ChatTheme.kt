package com.selvario.chat

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A user's choice for the look of one chat, or of all chats: the theme, the wallpaper over it
 * ([wallpaper] null = the theme's own, "none", "photo" = the picture at [wallpaperPath], else a
 * [WallpaperRegistry] id), the bubble colour ([bubble] null = the theme's) and how much a photo
 * is dimmed in dark mode ([scale], 0..0.8).
 */
@Serializable
data class ThemePick(
    val themeId: String? = null,
    val wallpaper: String? = null,
    val wallpaperPath: String? = null,
    val bubble: String? = null,
    val scale: Float = 0f,
) {
    /** The pick as one string, as a group's theme is kept on the server. */
    fun key(): String = Json.encodeToString(serializer(), this)

    companion object {
        fun fromKey(key: String?): ThemePick? =
            key?.let { runCatching { Json.decodeFromString(serializer(), it) }.getOrNull() }
    }
}

@Serializable
internal data class ThemeNameBody(val theme: String?)

/** The theme id of the theme a group was given. */
val ChatSummary.themeId: String? get() = ThemePick.fromKey(themeName)?.themeId

/** The picks kept on this device: the one for all chats and the ones of single chats. */
@Serializable
data class ThemePrefs(
    val current: ThemePick? = null,
    val byChat: Map<String, ThemePick> = emptyMap(),
)

/** The colours of one theme in light or dark mode; colours are "#RRGGBB" or "#RRGGBBAA". */
@Serializable
data class ThemeMode(
    val id: String? = null,
    /** Wallpaper colours: a solid colour, or a vertical gradient to [secondaryColor]. */
    val primaryColor: String? = null,
    val secondaryColor: String? = null,
    val patternId: String? = null,
    val tertiaryColor: String? = null,
    /** The wallpaper picture, and the key it is cached under. */
    val title: String? = null,
    val subtitle: String? = null,
    val scale: Float = 0f,
    /** The own bubbles: [backgroundColor] to [accentColor]. */
    val backgroundColor: String? = null,
    val accentColor: String? = null,
    val surfaceColor: String? = null,
    val textColor: String? = null,
    val iconColor: String? = null,
    val dividerColor: String? = null,
    val onBackgroundColor: String? = null,
    val bubbleColor: String? = null,
    val bubbleGradientEnd: String? = null,
)

/** A theme with its light and dark modes; the institute's own come with the chat settings. */
@Serializable
data class ChatThemeDef(
    val id: String,
    val name: String,
    val light: ThemeMode = ThemeMode(),
    val dark: ThemeMode = ThemeMode(),
)

/** The institute's chat themes, part of [ChatSettings]. */
@Serializable
data class InstituteThemes(val customThemes: List<ChatThemeDef> = emptyList())

/** One tile of the theme grid. */
data class ThemeChoice(val id: String, val label: String, val fromInstitute: Boolean = false)

/** A bubble colour, in light and dark mode ([ThemeMode.bubbleColor], [ThemeMode.bubbleGradientEnd]). */
data class ThemeBubble(val key: String, val name: String, val light: ThemeMode, val dark: ThemeMode) {
    val id: String get() = key
}

/** A built-in wallpaper: a solid colour, a two-colour gradient or a pattern. */
data class ThemeWallpaper(
    val id: String,
    val kind: String,
    val label: String,
    val color: String,
    val color2: String? = null,
    val patternId: String? = null,
)

/** A tile pattern drawn over a wallpaper colour, from [ShapeLibrary] shapes. */
data class ThemePattern(
    val tileSize: Float,
    val items: List<PatternItem>,
    val filled: Boolean = false,
    val strokeWidth: Float = 1.5f,
)

data class PatternItem(
    val shapeId: String,
    val x: Float,
    val y: Float,
    val rotation: Float = 0f,
    val scale: Float = 1f,
    val filled: Boolean? = null,
)

/** SVG path data of 24x24 shapes by id. */
class ShapeLibrary(val paths: Map<String, String>)

/** The built-in themes and bubble colours. */
object ThemeCatalog {
    val themes = listOf(
        // The default theme leaves the app's own colours and draws no wallpaper.
        ChatThemeDef("classic", "Classic"),
        ChatThemeDef(
            "ocean", "Ocean",
            ThemeMode("ocean", "#D6EEF8", "#A9D8EE", backgroundColor = "#1E88E5", accentColor = "#1565C0", onBackgroundColor = "#FFFFFF"),
            ThemeMode("ocean", "#0B2233", "#12374F", backgroundColor = "#1565C0", accentColor = "#0D47A1", onBackgroundColor = "#FFFFFF"),
        ),
        ChatThemeDef(
            "forest", "Forest",
            ThemeMode("forest", "#DDF0DC", backgroundColor = "#2E7D32", accentColor = "#1B5E20", onBackgroundColor = "#FFFFFF"),
            ThemeMode("forest", "#0E2410", backgroundColor = "#2E7D32", accentColor = "#1B5E20", onBackgroundColor = "#FFFFFF"),
        ),
        ChatThemeDef(
            "sunset", "Sunset",
            ThemeMode("sunset", "#FFE3CC", "#FFC7A8", backgroundColor = "#E65100", accentColor = "#BF360C", onBackgroundColor = "#FFFFFF"),
            ThemeMode("sunset", "#2B160C", "#3D1C10", backgroundColor = "#BF360C", accentColor = "#8D2A0A", onBackgroundColor = "#FFFFFF"),
        ),
    )

    val bubbles = listOf(
        ThemeBubble("teal", "Teal", ThemeMode(bubbleColor = "#00897B"), ThemeMode(bubbleColor = "#00695C")),
        ThemeBubble("purple", "Purple", ThemeMode(bubbleColor = "#7B1FA2", bubbleGradientEnd = "#4A148C"),
            ThemeMode(bubbleColor = "#6A1B9A", bubbleGradientEnd = "#38006B")),
        ThemeBubble("rose", "Rose", ThemeMode(bubbleColor = "#D81B60"), ThemeMode(bubbleColor = "#AD1457")),
    )

    fun current(): ThemeCatalog = this

    /** The built-in themes, then the institute's own. */
    fun allThemes(custom: List<ChatThemeDef>): List<ThemeChoice> =
        themes.map { ThemeChoice(it.id, it.name) } + custom.map { ThemeChoice(it.id, it.name, fromInstitute = true) }
}

/** The built-in wallpapers, and how a [ThemePick] becomes the colours of one mode. */
object WallpaperRegistry {
    val wallpapers = listOf(
        ThemeWallpaper("sand", "color", "Sand", "#F3E9D2"),
        ThemeWallpaper("mint", "color", "Mint", "#D8F3E4"),
        ThemeWallpaper("sky", "color", "Sky", "#D6E9FA"),
        ThemeWallpaper("night", "color", "Night", "#1C2331"),
        ThemeWallpaper("dawn", "gradient", "Dawn", "#FFD6C2", "#C9D6FF"),
        ThemeWallpaper("lagoon", "gradient", "Lagoon", "#B2F0E6", "#6FB7E9"),
    )

    /** No patterns or shapes ship with the app. */
    val patterns: Map<String, ThemePattern> = emptyMap()
    val shapeLibrary = ShapeLibrary(emptyMap())

    fun current(): WallpaperRegistry = this

    fun find(id: String?): ThemeWallpaper? = wallpapers.firstOrNull { it.id == id }

    /**
     * The colours [pick] gives in light or [dark] mode: its theme (an unknown one is the default),
     * with the wallpaper and the bubble colour it sets over the theme's. [photoPath] turns a saved
     * photo's name into the path it is read from.
     */
    fun resolve(pick: ThemePick, dark: Boolean, custom: List<ChatThemeDef>, photoPath: (String) -> String?): ThemeMode? {
        val def = (ThemeCatalog.themes + custom).firstOrNull { it.id == pick.themeId } ?: ThemeCatalog.themes.first()
        var mode = (if (dark) def.dark else def.light).copy(id = def.id)
        when (val wall = pick.wallpaper) {
            null -> {}
            "none" -> mode = mode.copy(primaryColor = null, secondaryColor = null, patternId = null, title = null)
            "photo" -> mode = mode.copy(title = pick.wallpaperPath?.let(photoPath), subtitle = pick.wallpaperPath)
            else -> find(wall)?.let {
                mode = mode.copy(primaryColor = it.color, secondaryColor = it.color2, patternId = it.patternId, title = null)
            }
        }
        ThemeCatalog.bubbles.firstOrNull { it.key == pick.bubble }?.let {
            val colours = if (dark) it.dark else it.light
            mode = mode.copy(
                backgroundColor = colours.bubbleColor, accentColor = colours.bubbleGradientEnd ?: colours.bubbleColor,
                onBackgroundColor = "#FFFFFF",
            )
        }
        // The photo is dimmed in dark mode only.
        return mode.copy(scale = if (dark) pick.scale else 0f)
    }
}
