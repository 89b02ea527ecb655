package loading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's loading spinner (app.progress.LoadingIndicator) under the names the answer page and the results page call. */
@Composable
fun LoadingSpinner(modifier: Modifier = Modifier) = app.progress.LoadingIndicator(modifier)

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) = app.progress.LoadingIndicator(modifier)
