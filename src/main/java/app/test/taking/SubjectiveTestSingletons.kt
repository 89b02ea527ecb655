/*
 * Keeps two button-label contents for the subjective test screen as single shared lambdas, each
 * showing one Text in a RowScope.
 */
package app.test.taking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Pre-allocated composable singletons for SubjectiveTestScreen.
 */
internal object SubjectiveTestSingletons {

    val watchContent: @Composable RowScope.() -> Unit = {
        Text("Watch")
    }

    val gotItContent: @Composable RowScope.() -> Unit = {
        Text("Got it")
    }
}
