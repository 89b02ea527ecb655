package errors

import androidx.compose.runtime.Composable
import com.selvario.models.ErrorData

/** The app's error dialog (app.dialog.ErrorDialog) under the package the profile screen imports. */
@Composable
fun ErrorDialog(
    errorData: ErrorData,
    onDismiss: () -> Unit,
    buttonText: String = "Ok"
) = app.dialog.ErrorDialog(errorData, onDismiss, buttonText)
