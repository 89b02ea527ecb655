/*
 * Holds four Compose transitions as one immutable value, compared and copied through its
 * data-class members.
 */
package com.selvario

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition

data class AppTransitions(
    val enter: EnterTransition,
    val exit: ExitTransition,
    val popEnter: EnterTransition,
    val popExit: ExitTransition
)
