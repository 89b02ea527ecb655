package app.test.taking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable content lambdas used by SubjectiveTestScreen.
 * They capture no state or parameters.
 */
internal object SubjectiveTestScreenSingletons {
    /** Watch button content */
    val watchContent: @Composable RowScope.() -> Unit = {
        Text("Watch")
    }

    /** GotIt button content */
    val gotItContent: @Composable RowScope.() -> Unit = {
        Text("Got it")
    }
}
