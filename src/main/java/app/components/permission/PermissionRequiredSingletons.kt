package app.components.permission

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import o.aE_2

/**
 * Text content lambdas used by the permission-required screen.
 */
internal object PermissionRequiredSingletons {
    /**
     * Object vals give one shared lambda instance per label across every recomposition.
     */
    val continueButtonLambda: @Composable aE_2.() -> Unit = {
        Text("Continue")
    }
    
    val allowFromSettingsButtonLambda: @Composable aE_2.() -> Unit = {
        Text("Allow from Settings")
    }

    val grantButtonLambda: @Composable aE_2.() -> Unit = {
        Text("Grant")
    }
}
