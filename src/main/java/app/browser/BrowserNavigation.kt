/*
 * Declares two composables; BrowserNavigation takes navController and signedIn, and both bodies
 * are empty.
 */
package app.browser

import androidx.compose.runtime.Composable
import bw.N_2

@Composable
internal fun BrowserNavigation(
    navController: N_2,
    signedIn: Boolean,
) {
}

@Composable
internal fun PageOverlay() {
}
