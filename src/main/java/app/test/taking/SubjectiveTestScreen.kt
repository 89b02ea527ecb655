/*
 * Runs a subjective attempt, whose answers are handed in as a single file rather than per
 * question. The view model loads the paper on creation only to learn the attempt id and title. It
 * then keeps the picked file's name and bytes in state until submit posts them base64-encoded. The
 * screen launches the PDF picker, passes the chosen file on for reading, and shows a
 * non-dismissable "Submitted" dialog once the view model emits Finished.
 */
package app.test.taking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import app.dialog.ErrorDialog
import com.selvario.components.text.STextView
import com.selvario.models.ErrorData
import fI.CenterAlignedAppBar
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult
import org.koin.compose.viewmodel.koinViewModel
import submission.SubmitEvent
import kotlin.io.encoding.Base64

/** The test a subjective screen answers: its title and id (ResultEventCollector's [content]). */
data class TestContent(val title: String?, val id: String)

/**
 * A non-null attemptId means the paper loaded and the upload form can be shown. fileBytes holds
 * the whole picked file in memory until it is submitted.
 */
data class SubjectiveTestState(
    val isLoading: Boolean = false,
    val attemptId: String? = null,
    val title: String? = null,
    val fileName: String? = null,
    val fileBytes: ByteArray? = null,
    val isSubmitting: Boolean = false,
    val error: ErrorData? = null,
)

/** A subjective test's attempt in progress: its answers go in as one picked PDF file. */
class SubjectiveTestViewModel(private val api: TestPaperApi, val testId: String) : ViewModel() {
    private val _state = MutableStateFlow(SubjectiveTestState())
    val state: StateFlow<SubjectiveTestState> = _state.asStateFlow()
    /**
     * Buffered, so the Finished event waits for the screen's collector instead of being lost.
     */
    private val submitEvents = Channel<SubmitEvent>(Channel.BUFFERED)
    val events: Flow<SubmitEvent> = submitEvents.receiveAsFlow()

    /**
     * Loads on creation. There is no reload, so a failed load stays failed for this view model.
     */
    init {
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val r = api.paper(testId)) {
                is EnrollResult.Success -> _state.update { it.copy(isLoading = false, attemptId = r.data?.attemptId, title = r.data?.title) }
                is EnrollResult.Error -> _state.update { it.copy(isLoading = false, error = errorOf(r)) }
            }
        }
    }

    fun content() = TestContent(_state.value.title, testId)

    /** The picked file's bytes and name (ReadBytesSuspendLambda). */
    fun onBytesRead(bytes: ByteArray, name: String) {
        // A new pick replaces the previous file's name and bytes.
        _state.update { it.copy(fileName = name, fileBytes = bytes) }
    }

    /**
     * Does nothing until the attempt has loaded and a file is picked, or while a submission is
     * running.
     */
    fun submit() {
        val s = _state.value
        val attemptId = s.attemptId ?: return
        val bytes = s.fileBytes ?: return
        if (s.isSubmitting) return
        _state.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            // The whole file is base64-encoded into the JSON body, which grows it by about a
            // third. For example, a 3 MB PDF becomes a string of about 4 MB. A missing name is
            // sent as an empty string.
            when (val r = api.submitFile(testId, attemptId, SubmitFileRequest(s.fileName.orEmpty(), Base64.encode(bytes)))) {
                is EnrollResult.Success -> {
                    _state.update { it.copy(isSubmitting = false) }
                    // The screen's collector reacts to this by raising its submitted flag.
                    submitEvents.send(SubmitEvent.Finished)
                }
                is EnrollResult.Error -> _state.update { it.copy(isSubmitting = false, error = errorOf(r)) }
            }
        }
    }

    /**
     * Only clears the error. Unlike the dynamic test, a failed load does not close the screen.
     */
    fun clearError() = _state.update { it.copy(error = null) }

    /**
     * This fallback title is also used when the paper fails to load.
     */
    private fun errorOf(r: EnrollResult.Error) = r.error ?: ErrorData(title = "Could not submit", message = r.message)
}

/**
 * Answers a subjective test with one PDF picked from this computer; once it is handed in the screen
 * says so and closes (the paper is marked later), and a ready result opens through [onResult].
 */
@Composable
fun SubjectiveTestScreen(
    viewModel: SubjectiveTestViewModel = koinViewModel(),
    onResult: (resultId: String, title: String, testId: String) -> Unit = { _, _, _ -> },
    onPopBackStack: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The picker offers only files with the pdf extension. A cancelled pick returns null and is
    // ignored. Reading runs in the composition's scope, so it stops if the screen leaves
    // composition.
    val picker = rememberFilePickerLauncher(type = FileKitType.File(listOf("pdf"))) { file ->
        file?.let { scope.launch { ReadBytesSuspendLambda(it, viewModel).invoke(this) } }
    }
    var submitted by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // content() is read once when the effect starts, so it carries the title known at that
        // moment.
        viewModel.events.collect(ResultEventCollector(onResult, viewModel.content()) { submitted = true })
    }
    Scaffold(
        topBar = { CenterAlignedAppBar(title = state.title ?: "Test", onNavigationClick = onPopBackStack) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // After loading, the form appears only with an attempt id. A failed load leaves an
            // empty box behind the error dialog.
            if (state.isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            } else if (state.attemptId != null) {
                Column(
                    Modifier.fillMaxWidth().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    STextView(
                        text = "Write your answers on paper, scan them into one PDF and upload it.",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The button shows the picked file's name, so the user can see which PDF will
                    // be sent.
                    OutlinedButton(onClick = { picker.launch() }, enabled = !state.isSubmitting) {
                        Text(state.fileName ?: "Choose PDF")
                    }
                    // Enabled only with file bytes present and no submission in flight, which
                    // matches the guards in submit.
                    Button(onClick = viewModel::submit, enabled = state.fileBytes != null && !state.isSubmitting) {
                        Text("Submit")
                    }
                }
            }
        }
    }
    if (submitted) {
        // onDismissRequest does nothing, so a tap outside the dialog or the back button cannot
        // close it. Only the button leaves, and it pops the screen.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Submitted") },
            text = { Text("Your answer file is handed in. The result comes once it is marked.") },
            confirmButton = { TextButton(onClick = onPopBackStack, content = SubjectiveTestSingletons.gotItContent) },
        )
    }
    state.error?.let { ErrorDialog(errorData = it, onDismiss = viewModel::clearError) }
}
