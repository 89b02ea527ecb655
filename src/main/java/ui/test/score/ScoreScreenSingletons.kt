/*
 * Provides two composable lambdas stored as properties of a single object: a small centered
 * loading spinner for a lazy list item slot, and a centered icon that fills its parent.
 */
package ui.test.score

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icon.drawIcon

object ScoreScreenSingletons {
    /**
     * Typed as a LazyItemScope extension so it can be used as lazy list item content; the row
     * spans the full width with 16dp vertical padding around a 24dp spinner.
     */
    val headerLambda: @Composable (LazyItemScope.() -> Unit) =
        {
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
            }
        }

    /**
     * Uses fillMaxSize, so the 22dp icon sits centered in whatever space the parent gives it.
     */
    val footerLambda: @Composable () -> Unit =
        {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                val icon = R.u.a(M.a.d.a)
                drawIcon(imageVector = icon, modifier = Modifier.size(22.dp), tint = aA.o_2.a.a())
            }
        }
}
