/*
 * Draws the annotation screen from the view model's uiState, which supplies the title, pdfBytes,
 * error and isSaved. The body shows exactly one of three things: the annotation content once bytes
 * exist, otherwise the error with a retry button, otherwise a loading message. Save appears only
 * after the bytes are loaded, and it hands the next step to the view model through the remarks
 * dialog flag. When isSaved turns true, a snackbar confirms the upload.
 */
package pdf.annotation.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.pdfannotation.ui.LoadingMessage
import app.pdfannotation.ui.PdfAnnotationContent
import app.pdfannotation.ui.PdfAnnotationScreenSingletons
import app.pdfannotation.viewmodel.PdfAnnotationViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * The PDF annotation screen: the document from [viewModel] on the annotation board, with close,
 * and Save (which asks for remarks before the annotated PDF is uploaded).
 */
@Composable
fun PdfAnnotationScreen(
    viewModel: PdfAnnotationViewModel = koinViewModel(),
    onPopBackStack: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keying the effect on isSaved shows the snackbar once each time the flag turns true.
    // Recomposing while it stays true does not show it again, but a change from false back to true
    // shows it once more.
    LaunchedEffect(uiState.isSaved) {
        if (uiState.isSaved) snackbarHostState.showSnackbar("The annotated PDF was uploaded.")
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(uiState.title) },
                navigationIcon = {
                    IconButton(onClick = onPopBackStack, content = PdfAnnotationScreenSingletons.closeButtonLambda)
                },
                actions = {
                    if (uiState.pdfBytes != null) {
                        // This tap only sets the remarks dialog visible. Any upload happens later,
                        // in the view model, after the dialog is answered.
                        TextButton(
                            onClick = { viewModel.setRemarksDialogVisible(true) },
                            content = PdfAnnotationScreenSingletons.saveButtonLambda,
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Copying the fields into locals lets the when branches use them as non-null values.
            val bytes = uiState.pdfBytes
            val error = uiState.error
            // Bytes are checked first, so a document that has loaded stays on screen even if an
            // error is set as well.
            when {
                bytes != null -> PdfAnnotationContent(bytes, viewModel)
                error != null -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(bottom = 12.dp))
                    // Retry runs the view model's load again. What the screen shows next depends
                    // on how load updates pdfBytes and error.
                    Button(onClick = viewModel::load, content = PdfAnnotationScreenSingletons.retryButtonLambda)
                }
                else -> LoadingMessage("Loading the document…")
            }
        }
    }
}
