/*
 * Provides an empty box-scoped composable lambda that draws nothing when invoked.
 */
package app.learn.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object LearnGlowLambdas { val glowContent: @Composable BoxScope.() -> Unit = { } }
