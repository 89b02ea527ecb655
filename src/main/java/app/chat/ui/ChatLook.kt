package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.chat.ChatStore
import com.selvario.chat.ThemePattern
import com.selvario.chat.ThemePick
import com.selvario.chat.WallpaperRegistry
import kotlin.math.roundToInt

/**
 * Resolves the [ChatThemeConfig] for [pick], using the custom themes from the
 * store's settings and the store's wallpaper paths.
 */
@Composable
fun lookOf(store: ChatStore, pick: ThemePick): ChatThemeConfig? {
    val settings by store.settings.collectAsStateWithLifecycle()
    // Keeps one bound reference per store, so the resolver object stays the same across
    // recompositions.
    val pathResolver = remember(store) { store::wallpaperPath }
    return lookOf(
        pick,
        ChatThemeSettings2(
            custom = settings?.theme?.customThemes ?: emptyList(),
            photoPath = pathResolver
        )
    )
}

/**
 * Overload that takes the custom themes and the wallpaper path resolver directly.
 */
@Composable
fun lookOf(pick: ThemePick, env: ChatThemeSettings2): ChatThemeConfig? {
    // A surface luminance below 0.5 picks the dark variant.
    val dark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    // The resolver is not a key, so a new resolver alone does not resolve the look again.
    return remember(pick, dark, env.custom) {
        WallpaperRegistry.resolve(pick, dark, env.custom, env.photoPath)
            ?.let { ChatThemeConfig(it) }
    }
}

/**
 * Observes the store's theme prefs and settings, picks the theme for the chat
 * and resolves its look with [lookOf].
 */
@Composable
fun rememberChatLook(store: ChatStore, chatId: String?, chatTheme: String?): ChatThemeConfig? {
    val prefs by store.themePrefs.collectAsStateWithLifecycle()
    val settings by store.settings.collectAsStateWithLifecycle()
    val themeSettings = settings?.theme
    // prefs and themeSettings are keys only so a change in either computes the pick again.
    val pick = remember(prefs, themeSettings, chatId, chatTheme) { store.themePickFor(chatId, chatTheme) }
    return lookOf(store, pick)
}

/**
 * Provides [look] through [lookProvider] and maps its colours onto
 * [MaterialTheme.colorScheme]; roles the look has no colour for keep the
 * current scheme's values.
 *
 * When [look] is null, null is provided and the colour scheme is left as is.
 */
@Composable
fun ProvideChatLook(look: ChatThemeConfig?, content: @Composable () -> Unit) {
    if (look == null) {
        CompositionLocalProvider(lookProvider provides null, content = content)
        return
    }
    val base = MaterialTheme.colorScheme
    val scheme = remember(base, look) {
        // onSurfaceVariant uses the text colour at 66% alpha.
        base.copy(
            primaryContainer = look.backgroundColor ?: base.primaryContainer,
            onPrimaryContainer = look.onBackgroundColor ?: base.onPrimaryContainer,
            surfaceContainerHighest = look.surfaceColor ?: base.surfaceContainerHighest,
            surfaceContainerLow = look.surfaceColor ?: base.surfaceContainerLow,
            onSurface = look.textColor ?: base.onSurface,
            onSurfaceVariant = look.textColor?.copy(alpha = 0.66f) ?: base.onSurfaceVariant,
            primary = look.iconColor ?: base.primary,
            surfaceDim = look.primaryColor ?: base.surfaceDim
        )
    }
    // Typography and shapes are passed on as they are, so only colours change.
    MaterialTheme(
        colorScheme = scheme,
        typography = MaterialTheme.typography,
        shapes = MaterialTheme.shapes
    ) {
        CompositionLocalProvider(lookProvider provides look, content = content)
    }
}

/**
 * Chat wallpaper.
 *
 * Renders the look's background inside a parent [BoxScope]; nothing is drawn
 * unless the look has custom colours. Layers stack in order:
 *  1. Solid colour, or a vertical two-stop gradient when a second colour is set.
 *  2. Wallpaper image (when [ChatThemeConfig.title] is non-null), cropped to fill.
 *  3. A black dim overlay with alpha [ChatThemeConfig.scale] over the image.
 *  4. The tiled pattern, when the look has a pattern and a pattern colour.
 */
@Composable
fun BoxScope.ChatWallpaper(look: ChatThemeConfig?) {
    // Without custom colours nothing is drawn, not even the base colour.
    if (look == null || !look.hasCustomColors) return
    // Without a primary colour, the gradient starts from transparent.
    val baseColor = look.primaryColor ?: Color.Transparent
    val base = Modifier.matchParentSize()
    val withBg = if (look.secondaryColor != null) {
        base.background(
            Brush.verticalGradient(listOf(baseColor, look.secondaryColor))
        )
    } else {
        base.background(baseColor)
    }
    Box(modifier = withBg) {
        val wallpaper = look.title
        if (wallpaper != null) {
            // Both cache keys come from look.subtitle, not from the data, so looks with the same
            // subtitle share one cached image.
            val imgRequest = coil3.request.ImageRequest.Builder(coil3.compose.LocalPlatformContext.current)
                .data(wallpaper)
                .memoryCacheKey("wallpaper:${look.subtitle}")
                .diskCacheKey("wallpaper:${look.subtitle}")
                .build()
            coil3.compose.AsyncImage(
                model = imgRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
            // The dim layer is drawn only over an image and only when the alpha is positive.
            if (look.scale > 0f) {
                Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = look.scale)))
            }
        }
        val pattern = look.pattern
        val patternColor = look.tertiaryColor
        if (pattern != null && patternColor != null) {
            val density = androidx.compose.ui.platform.LocalDensity.current.density
            Box(
                modifier = Modifier.fillMaxSize().drawWithCache {
                    // Throws when a look has a pattern but its mode id is null.
                    val mode = look.mode.id!!
                    val patternBitmap = renderPattern(mode, pattern, patternColor, density)
                    val brush = ShaderBrush(ImageShader(patternBitmap, TileMode.Repeated, TileMode.Repeated))
                    onDrawBehind { drawRect(brush) }
                }
            )
        }
    }
}

/**
 * Static local: a new value recomposes everything under the provider.
 */
val lookProvider = staticCompositionLocalOf<ChatThemeConfig?> { null }

/** The look of a chat, as the theme page's previews name it. */
typealias ChatLook = ChatThemeConfig

/**
 * Both caches are shared by every wallpaper. The path cache is keyed by shape id and is never
 * cleared.
 */
private val patternCache = hashMapOf<String, ImageBitmap>()
private val textCache = hashMapOf<String, androidx.compose.ui.graphics.Path>()

internal fun parseColor(s: String?): Color? {
    // A null input gives null. A leading '#' is optional.
    val clean = s?.removePrefix("#") ?: return null
    val value = clean.toLongOrNull(16) ?: return null
    return when (clean.length) {
        // Six digits get full alpha.
        6 -> Color(0xFF000000L or value) // RRGGBB -> add full alpha
        // Infix calls bind left to right, so this is (value and 0xFF) shl 24. "FF000080" gives
        // 0x80FF0000: red at about half alpha.
        8 -> Color((value and 0xFFL shl 24) or (value ushr 8)) // RRGGBBAA -> ARGB
        else -> null
    }
}

/**
 * Renders [pattern] into a tile bitmap with the SVG paths from
 * [WallpaperRegistry.shapeLibrary]. Every instance is drawn once into the tile so
 * the whole pattern fits on a single shader for cheap repeated tiling.
 * Tiles are cached by [scheme], colour and density.
 */
internal fun renderPattern(
    scheme: String,
    pattern: ThemePattern,
    patternColor: Color,
    density: Float
): ImageBitmap {
    // The key holds the scheme, the colour value and the density only, so a hit returns the stored
    // tile without reading the pattern again.
    val cacheKey = "$scheme|${patternColor.value}|$density"
    patternCache[cacheKey]?.let { return it }

    // At least one pixel wide. A tileSize of 120 at density 2.75 gives 330 px.
    val tileSize = (pattern.tileSize * density).roundToInt().coerceAtLeast(1)
    val bitmap = ImageBitmap(tileSize, tileSize)
    val shapes = WallpaperRegistry.shapeLibrary.paths

    val canvas = androidx.compose.ui.graphics.Canvas(bitmap)
    val drawScope = CanvasDrawScope()
    drawScope.draw(
        density = Density(density),
        layoutDirection = LayoutDirection.Ltr,
        canvas = canvas,
        size = Size(tileSize.toFloat(), tileSize.toFloat())
    ) {
        // Items are drawn in list order, so later items cover earlier ones.
        for (item in pattern.items) {
            // Shape ids missing from the library are skipped without error.
            val p = shapes[item.shapeId] ?: continue

            // Parsed paths are cached by shape id
            val tiledPath = textCache.getOrPut(item.shapeId) {
                PathParser().parsePathString(p).toPath()
            }
            val fill = item.filled ?: pattern.filled

            // Order matters: move to the item point, rotate and scale about it, then shift by half
            // the 24-unit box so both pivot on the shape centre.
            translate(item.x * density, item.y * density) {
                rotate(item.rotation, Offset.Zero) {
                    scale(item.scale * density, item.scale * density, Offset.Zero) {
                        // Size of the path is 24x24 so center it for easy rotation
                        translate(-12f, -12f) {
                            val color = patternColor

                            if (fill) {
                                drawPath(tiledPath, color)
                            } else {
                                // Dividing by item.scale cancels the item scale, so the stroke is
                                // strokeWidth times density in pixels. Width 1.5, scale 2, density
                                // 3 draws 4.5 px.
                                drawPath(
                                    tiledPath,
                                    color,
                                    style = Stroke(width = pattern.strokeWidth / item.scale, cap = StrokeCap.Round, join = StrokeJoin.Round)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Clearing everything once there are more than 24 entries keeps at most 25 tiles.
    if (patternCache.size > 24) patternCache.clear()
    patternCache[cacheKey] = bitmap
    return bitmap
}
