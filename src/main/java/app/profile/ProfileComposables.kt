package app.profile

import androidx.compose.runtime.Composable
import fI.CenterAlignedAppBar

object ProfileComposables {
    /**
     * Passes null for onBackClick, so the app bar gets no back callback.
     */
    val titleLambda: @Composable () -> Unit = {
        CenterAlignedAppBar("Profile", onBackClick = null)
    }

}
