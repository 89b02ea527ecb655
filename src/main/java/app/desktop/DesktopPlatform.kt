package app.desktop

import androidx.compose.ui.Modifier
import aK.b
import aK.d_2
import aK.e_2
import aK.i
import app.platform.PlatformVariant
import app.platform.ScreenUtil

/**
 * A top-level val, so it is computed once on first use and does not follow later variant changes.
 */
val compactPlatform: Boolean = ScreenUtil.currentVariant().let { variant ->
    variant == PlatformVariant.PRIMARY_COMPACT ||
        variant == PlatformVariant.SECONDARY_COMPACT ||
        variant == PlatformVariant.TERTIARY_COMPACT
}

/**
 * Every compact variant also counts as wide.
 */
val widePlatform: Boolean = compactPlatform ||
    ScreenUtil.currentVariant() == PlatformVariant.WIDE

fun applyDesktopSelection(
    modifier: Modifier,
    enabled: Boolean,
    onSelect: () -> Unit
): Modifier {
    // On non-compact variants the modifier comes back unchanged, with no key handling added.
    if (!compactPlatform) {
        return modifier
    }

    return i.b(modifier) { event ->
        val backingEvent = event.a()
        val handledKey = b.a(e_2.b(backingEvent), b.a.C()) ||
            b.a(e_2.b(backingEvent), b.a.W())
        // Only the two matched keys, with none of the four flags set, return true. Every other
        // event returns false.
        if (
            handledKey &&
            !e_2.h(backingEvent) &&
            !e_2.f(backingEvent) &&
            !e_2.e(backingEvent) &&
            !e_2.g(backingEvent)
        ) {
            if (d_2.a(
                    e_2.d(backingEvent),
                    d_2.a.c()
                ) && enabled
            ) {
                onSelect()
            }
            // Matched keys count as handled even when onSelect was skipped.
            true
        } else {
            false
        }
    }
}
