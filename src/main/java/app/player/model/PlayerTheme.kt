/*
 * Holds the player's fixed theme values: three values passed through a, one default from o, and
 * two private step lists.
 */
package app.player.model

import ay.a
import ay.o

object PlayerTheme {
    val accentColor = a(0xFF3B3B3BL)   // #3B3B3B
    val surfaceColor = a(0xFF222222L)  // #222222
    val textColor = a(0xFFFED766L)     // #FED766

    val defaultColor = o.e()

    /**
     * Six steps with alpha 0.05, 0.2, 0.5 and 0.8, then two entries left at o.a()'s own alpha.
     */
    private val shadowSteps = listOf(
        o.a().copy(alpha = 0.05f),
        o.a().copy(alpha = 0.2f),
        o.a().copy(alpha = 0.5f),
        o.a().copy(alpha = 0.8f),
        o.a(),
        o.a()
    )

    /**
     * Same ramp as shadowSteps without the 0.05 step, giving five entries.
     */
    private val shortShadowSteps = listOf(
        o.a().copy(alpha = 0.2f),
        o.a().copy(alpha = 0.5f),
        o.a().copy(alpha = 0.8f),
        o.a(),
        o.a()
    )
}
