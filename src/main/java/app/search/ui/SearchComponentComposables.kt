package app.search.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import n.aO
import N.aT_2
import N.f
import N.v_2
import N.w_2
import N.y

internal object SearchComponentComposables {
    /**
     * No content description, so screen readers skip this icon; clear and month icons carry
     * labels.
     */
    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            aT_2.a(K.a.b.a),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.s()
        )
    }
    /**
     * Same tint as the search icon so the two match.
     */
    val clearIconLambda: @Composable () -> Unit = {
        Icon(
            y.a(K.a.b.a),
            contentDescription = "Clear",
            tint = MaterialTheme.colorScheme.s(),
        )
    }
    /**
     * Sized through aO.c with 18 dp rather than taken from Icon defaults.
     */
    val leadingIconLambda: @Composable () -> Unit = {
        Icon(
            f.a(K.a.b.a),
            contentDescription = null,
            modifier = aO.c(Modifier, 18.dp),
        )
    }
    val previousMonthLambda: @Composable () -> Unit = {
        Icon(
            v_2.a(K.a.b.a),
            contentDescription = "Previous month",
        )
    }
    val nextMonthLambda: @Composable () -> Unit = {
        Icon(
            w_2.a(K.a.b.a),
            contentDescription = "Next month",
        )
    }
}
