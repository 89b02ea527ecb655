package app.pdf.render

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens a PDF from bytes on Dispatchers.IO; [password] opens an encrypted one. */
suspend fun openDocument(bytes: ByteArray, password: String? = null): PdfSession = withContext(Dispatchers.IO) {
    val document = if (password == null) PDDocument.load(bytes) else PDDocument.load(bytes, password)
    PdfSession(document, PDFRenderer(document))
}

fun PdfSession.getPageCount(): Int = document.numberOfPages

/** Size of page [pageIndex] as it is rendered: its crop box, turned with the page's rotation. */
fun PdfSession.getPageSize(pageIndex: Int): PdfPageSize {
    val page = document.getPage(pageIndex)
    val box = page.cropBox
    return if (page.rotation % 180 != 0) PdfPageSize(box.height, box.width) else PdfPageSize(box.width, box.height)
}

/**
 * Renders page [pageIndex] for a target width of [targetWidth] pixels,
 * on Dispatchers.Default. The resolution never drops below 36.
 */
suspend fun PdfSession.renderPage(pageIndex: Int, targetWidth: Int): ImageBitmap =
    withContext(Dispatchers.Default) {
        val pageWidthPoints = getPageSize(pageIndex).widthPt
        // 72 points make one PDF inch, so scale is pixels per inch; a 612-point page at 300 px
        // gives 35.3, raised to 36.
        val scale = (targetWidth * 72f / pageWidthPoints).coerceAtLeast(36f)
        val image = renderer.renderImageWithDPI(pageIndex, scale, ImageType.RGB)
        image.toComposeImageBitmap()
    }

/**
 * Any exception from close is discarded, so this never throws.
 */
fun PdfSession.close() { try { document.close() } catch (e: Exception) {} }
