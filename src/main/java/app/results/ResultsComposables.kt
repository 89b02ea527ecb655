/*
 * Holds two RowScope composable lambdas, each emitting one Text label, built once so callers can
 * pass the same instance as row content.
 */
package app.results

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import bf.u

internal object ResultsComposables {

    val tryAgainLambda: @Composable RowScope.() -> Unit = {
        Text("Try again")
    }

    val seeProgressLambda: @Composable RowScope.() -> Unit = {
        Text(
            "See my progress by chapter  ›",
            fontWeight = u.a.h(),
        )
    }
}
