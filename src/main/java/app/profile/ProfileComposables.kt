package app.profile

import androidx.compose.runtime.Composable
import fI.CenterAlignedAppBar

object ProfileComposables {
    /**
     * Passes null for onBack, so the app bar gets no back callback.
     */
    val titleLambda: @Composable () -> Unit = {
        CenterAlignedAppBar("Profile", onBack = null)
    }

}
