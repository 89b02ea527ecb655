package app.pdfviewer

/**
 * A request to show page [page] (counted from 1). [requestId] rises with each request, so picking
 * the same page twice still makes two requests.
 */
data class PageSelection(val page: Int, val requestId: Long) {
    fun pageIndex(): Int = page
}
