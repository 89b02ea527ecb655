/*
 * Builds the themed backdrop for Learn cards. learnDeep gives a dark-adjusted accent,
 * learnGradient blends it into a three-stop brush, and LearnGlow paints that brush inside a
 * rounded clip. On top it draws a sweeping white highlight and a fixed set of twinkling motes, all
 * driven by one 0..1 clock value read at draw time.
 */
package app.learn.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.sin
import kotlin.random.Random

/**
 * The deep accent the Learn glows are built on: the theme's primary,
 * darkened toward black when the surface is dark.
 */
@Composable
internal fun learnDeep(): Color {
    // A surface with luminance below 0.5 counts as dark.
    val sc = MaterialTheme.colorScheme
    val isDark = sc.surface.luminance() < 0.5f
    val accent = sc.primary
    return remember(accent, isDark) {
        // In dark mode the accent keeps 45% of its colour, moving 55% of the way toward black.
        if (isDark) lerp(accent, Color.Black, 0.55f) else accent
    }
}

/**
 * The card gradient: from the DEEP accent to a soft accent→secondary
 * **mid** to a deeper shade. Purely theme-derived, so it always tracks the
 * theme accent in both light and dark.
 */
@Composable
internal fun learnGradient(): Brush {
    val sc = MaterialTheme.colorScheme
    val deep = learnDeep()
    val isDark = sc.surface.luminance() < 0.5f
    val secondary = sc.secondary
    // Keyed on deep, secondary and the dark flag, so the brush is rebuilt only when the theme
    // colours change.
    return remember(deep, secondary, isDark) {
        // The mid stop sits 55% of the way from deep toward secondary; in dark mode secondary is
        // first moved halfway to black.
        val mid = lerp(deep, if (isDark) lerp(secondary, Color.Black, 0.5f) else secondary, 0.55f)
        // The last stop is deep moved 25% toward black.
        Brush.linearGradient(listOf(deep, mid, lerp(deep, Color.Black, 0.25f)))
    }
}

/**
 * A rounded container painted with [learnGradient], a drifting white
 * highlight and twinkling motes. When [moving] is false the effects rest at
 * a fixed phase.
 */
@Composable
internal fun LearnGlow(
    modifier: Modifier = Modifier,
    moving: Boolean = true,
    corner: Dp = 22.dp,
    content: @Composable androidx.compose.foundation.layout.BoxScope.() -> Unit = {},
) {
    // When moving, t runs linearly from 0 to 1 over 5200 ms and then restarts at 0; otherwise it
    // holds 0.3. Both branches give a float state, so drawBehind reads it in the same way.
    val t = if (moving) {
        val clock = rememberInfiniteTransition(label = "learn_glow")
        clock.animateFloat(
            0f,
            1f,
            infiniteRepeatable(tween(5200, easing = LinearEasing), RepeatMode.Restart),
            label = "learn_glow_t",
        )
    } else {
        remember { mutableFloatStateOf(0.3f) }
    }
    // White tints both the highlight and the motes.
    val deep = Color.White
    val brush = learnGradient()
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(corner))
            .background(
                brush,
            )
            .drawBehind {
                // Reading the clock inside drawBehind lets each tick redraw the box without
                // recomposing it.
                val p = t.value
                val w = size.width
                val h = size.height
                // Drifting highlight sweep — a soft radial glow moving across.
                val cx = (p * 1.6f - 0.3f) * w
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(deep.copy(alpha = 0.16f), Color.Transparent),
                        center = Offset(cx, h * 0.35f),
                        radius = w * 0.55f,
                    ),
                    radius = w * 0.55f,
                    center = Offset(cx, h * 0.35f),
                )
                // Twinkling motes.
                for (s in particles) {
                    // tw stays within 0..1. Speed is a whole number, so at p=1 each mote's sine
                    // matches its value at p=0, and the restart shows no jump.
                    val tw = 0.5f + 0.5f * sin(2f * Math.PI.toFloat() * (p * s.speed + s.phase))
                    // Alpha ranges from 0.08 when tw=0 to 0.70 when tw=1.
                    val a = 0.08f + 0.62f * tw
                    // The radius swells from 0.8x to 1.2x the mote's dp size.
                    val r = s.size.dp.toPx() * (0.8f + 0.4f * tw)
                    // At full brightness a mote rises by 3% of the box height.
                    val pos = Offset(s.x * w, (s.y - 0.03f * tw) * h)
                    // A soft halo 2.6 times wider, at 14% of the core's alpha.
                    drawCircle(deep.copy(alpha = a * 0.14f), radius = r * 2.6f, center = pos)
                    drawCircle(deep.copy(alpha = a), radius = r, center = pos)
                }
            },
        content = content,
    )
}

// A fixed-seed, deterministic set.
private val particles: List<Particle> = run {
    // A fixed seed gives the same 30 motes on every run. x and y are fractions of the box, sizes
    // fall within 0.9 to 2.4 dp, and speeds are 1, 2 or 3.
    val rng = Random(7)
    List(30) {
        Particle(
            x = rng.nextFloat(),
            y = rng.nextFloat(),
            size = 0.9f + rng.nextFloat() * 1.5f,
            phase = rng.nextFloat(),
            speed = 1f + rng.nextInt(3),
        )
    }
}
