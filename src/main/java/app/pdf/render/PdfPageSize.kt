package app.pdf.render

/**
 * Size of a PDF page, in PDF points.
 */
data class PdfPageSize(
    val widthPt: Float,
    val heightPt: Float,
)
