/*
 * Keeps three fixed button-label lambdas in one object, so every use gets the same RowScope
 * content instance for Continue, Allow from Settings or Grant.
 */
package app.components.permission

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

/**
 * Text content lambdas used by the permission-required screen.
 */
internal object PermissionRequiredSingletons {
    val continueButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Continue")
    }
    
    val allowFromSettingsButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Allow from Settings")
    }

    val grantButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Grant")
    }
}
