/*
 * Loads one handed-in paper for annotation and uploads the annotated copy with remarks, publishing
 * every step as one immutable state in a single flow. load first reads a JSON record for paperId,
 * then downloads the PDF that the record's url points to, and keeps the record's id for later.
 * updateDocument posts to that id, so it does nothing until a load has succeeded. Both coroutines
 * rethrow cancellation and turn any other failure into a message in the state.
 */
package app.pdfannotation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** What the annotation screen shows. */
data class PdfAnnotationUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val pdfBytes: ByteArray? = null,
    val title: String = "",
    val showRemarksDialog: Boolean = false,
    val remarks: String = "",
    val isSaving: Boolean = false,
    val uploadError: String? = null,
    val isSaved: Boolean = false,
)

/**
 * The PDF annotation screen's view model: fetches the handed-in paper [paperId] for annotation
 * (GET api/annotations/{paperId}, then its file) and uploads the annotated PDF with the remarks
 * (POST api/annotations/{id}).
 */
class PdfAnnotationViewModel(
    private val apiClient: HttpClient,
    private val fileClient: HttpClient,
    private val paperId: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PdfAnnotationUiState())
    val uiState: StateFlow<PdfAnnotationUiState> = _uiState.asStateFlow()

    /**
     * The id the upload posts to; it stays null until both the record and its file have returned a
     * success status.
     */
    private var documentId: String? = null

    init {
        load()
    }

    fun load() {
        // Clears the previous error and shows loading before the request starts, so a retry drops
        // the old message at once.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val response = apiClient.get("api/annotations/$paperId")
                // The body is parsed before the status check so that an error response's "message"
                // field can be shown; a body that is not a JSON object throws and is reported
                // through the catch below.
                val body = Json.parseToJsonElement(response.bodyAsText()).jsonObject
                if (!response.status.isSuccess()) {
                    // error() throws IllegalStateException with this text, and the catch below
                    // copies that text into the state.
                    error(body["message"]?.jsonPrimitive?.content ?: "The document could not be loaded.")
                }
                val url = body["url"]?.jsonPrimitive?.content.orEmpty()
                val absolute = url.startsWith("http://") || url.startsWith("https://")
                // Full http(s) addresses go to fileClient unchanged; for other addresses, leading
                // slashes are trimmed and the request goes through apiClient, e.g. "/files/p.pdf"
                // becomes apiClient.get("files/p.pdf").
                val file = (if (absolute) fileClient else apiClient).get(if (absolute) url else url.trimStart('/'))
                if (!file.status.isSuccess()) error("The document could not be loaded.")
                documentId = body["id"]?.jsonPrimitive?.content
                val bytes = file.readRawBytes()
                _uiState.update {
                    it.copy(isLoading = false, pdfBytes = bytes, title = body["title"]?.jsonPrimitive?.content.orEmpty())
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing viewModelScope ends the coroutine
                // instead of showing it as a load error.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "The document could not be loaded.") }
            }
        }
    }

    fun updateRemarks(remarks: String) {
        _uiState.update { it.copy(remarks = remarks) }
    }

    fun setRemarksDialogVisible(visible: Boolean) {
        _uiState.update { it.copy(showRemarksDialog = visible, uploadError = null) }
    }

    /** Uploads [bytes], the annotated PDF, with the remarks; the dialog closes once it is sent. */
    fun updateDocument(bytes: ByteArray) {
        // Before a successful load, this returns without touching isSaving, so the dialog gets no
        // feedback.
        val id = documentId ?: return
        _uiState.update { it.copy(isSaving = true, uploadError = null) }
        viewModelScope.launch {
            val sent = try {
                apiClient.submitFormWithBinaryData(
                    "api/annotations/$id",
                    formData {
                        // The remarks are read from the state when the form is built inside the
                        // coroutine, so the latest text typed before that point is sent.
                        append("remarks", _uiState.value.remarks)
                        append("file", bytes, Headers.build {
                            append(HttpHeaders.ContentType, "application/pdf")
                            // For id "42" the part is named annotated-42.pdf.
                            append(HttpHeaders.ContentDisposition, "filename=\"annotated-$id.pdf\"")
                        })
                    },
                ).status.isSuccess()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A thrown network error ends the same way as a non-success status.
                false
            }
            _uiState.update {
                // On success the dialog closes and isSaved is set. On failure the dialog stays
                // open with uploadError, which setRemarksDialogVisible clears.
                if (sent) it.copy(isSaving = false, isSaved = true, showRemarksDialog = false)
                else it.copy(isSaving = false, uploadError = "The annotated PDF could not be uploaded.")
            }
        }
    }
}
