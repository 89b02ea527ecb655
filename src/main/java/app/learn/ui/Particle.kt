package app.learn.ui

/**
 * One mote of the glow's particle field.
 *
 * Each particle has a drift + twinkle driven by one shared moving clock.
 */
internal data class Particle(
    val x: Float, val y: Float, val size: Float, val phase: Float, val speed: Float,
)
