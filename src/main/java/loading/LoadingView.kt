package loading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's loading spinner (app.progress.LoadingIndicator) under the name the profile calls. */
@Composable
fun LoadingView(modifier: Modifier = Modifier) = app.progress.LoadingIndicator(modifier)
