package com.selvario

import d.EnterTransition
import d.ExitTransition

/**
 * Data class, so equality and copy() cover all four transitions together.
 */
data class AppTransitions(
    val enter: EnterTransition,
    val exit: ExitTransition,
    val popEnter: EnterTransition,
    val popExit: ExitTransition
)
