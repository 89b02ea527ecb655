package notice

import androidx.compose.runtime.Composable

/** Shows a document of a notice ([url], [title]) in the notice's own PDF viewer. */
@Composable
fun NoticeMediaViewers(url: String, title: String, onClose: () -> Unit) {
    NoticePdfViewer(url, title, onClose)
}
