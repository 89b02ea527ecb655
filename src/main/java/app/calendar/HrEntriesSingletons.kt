package app.calendar

import P.k_2
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import staff.ui.initial

// Composable lambdas shared by the HR entries screen.
internal object HrEntriesSingletons {
    /**
     * Created once here, so every caller passes the same lambda instance.
     */
    val headerLambda = @Composable {
        initial(
            icon = k_2.a(K.a.d_2.a),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
