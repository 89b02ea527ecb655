package errorview

import androidx.compose.runtime.Composable
import com.selvario.models.ErrorData

/** The error dialog under the name the category screen imports. */
@Composable
fun ErrorView(error: ErrorData, onDismiss: () -> Unit) = app.dialog.ErrorDialog(error, onDismiss)
