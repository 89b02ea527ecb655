/*
 * Opens an HR document from a coroutine. It marks the document id as opening, clears any earlier
 * error and asks HrActions for the document, then clears the opening mark before acting on the
 * result.
 */
package app.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.selvario.hr.HrActions
import com.selvario.hr.HrDocument
import kotlinx.coroutines.CoroutineScope

internal class OpenDocumentTask(
    private val document: HrDocument,
    private val actions: HrActions,
    private val openingState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val uriHandler: UriHandler
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setText(openingState, document.id)
        setMessage(errorState, null)
        val open = actions.openDocument(document.id)
        setText(openingState, null)
        if (open.ok) {
            // A null value trips checkNotNull and is caught here like a failed openUri, so both
            // show a fixed message.
            runCatching {
                uriHandler.openUri(
                    checkNotNull(open.value).url
                )
            }.onFailure {
                setMessage(errorState, "This phone could not open the file")
            }
        } else {
            setMessage(errorState, open.message)
        }
    }
}
