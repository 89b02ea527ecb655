/*
 * Defines three composable lambdas that each draw a Material Icon, taking its vector from a helper
 * called with Icons.Default and setting a fixed content description for screen readers.
 */
package app.pdfviewer

import N.J_2
import N.K_2
import N.aP
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Icon content for the PDF viewer's action buttons.
 */
internal val saveToDeviceLambda: @Composable () -> Unit = {
    Icon(
        imageVector = aP.a(Icons.Default),
        contentDescription = "Save to device"
    )
}

/**
 * Same shape as saveToDeviceLambda; only the vector helper and description differ.
 */
internal val downloadedLambda: @Composable () -> Unit = {
    Icon(
        imageVector = J_2.a(Icons.Default),
        contentDescription = "Downloaded"
    )
}

internal val downloadForOfflineLambda: @Composable () -> Unit = {
    Icon(
        imageVector = K_2.a(Icons.Default),
        contentDescription = "Download for offline"
    )
}
