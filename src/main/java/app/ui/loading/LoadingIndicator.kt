package app.ui.loading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's loading spinner (app.progress.LoadingIndicator) under the package the dashboard imports. */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) = app.progress.LoadingIndicator(modifier)
