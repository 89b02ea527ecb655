/*
 * Holds the button labels of the permission screen as RowScope lambdas inside an object, so each
 * one is created once and callers get the same instance on every recomposition.
 */
package app.permission

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PermissionRequiredScreenSingletons {

    val continueButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = "Continue")
    }

    val allowFromSettingsLambda: @Composable RowScope.() -> Unit = {
        Text(text = "Allow from Settings")
    }

    val grantLambda: @Composable RowScope.() -> Unit = {
        Text("Grant")
    }
}
