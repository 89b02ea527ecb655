package htmlviewer

import androidx.lifecycle.ViewModel

/** The HTML viewer's title and text, from the HtmlViewer route (its url carries the text). */
class HtmlViewerViewModel(val title: String, val html: String) : ViewModel()
