package app.pdf.render

import aA.D
import aA.v
import jx.e_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens a PDF from bytes on Dispatchers.IO. */
suspend fun openDocument(bytes: ByteArray): PdfSession = withContext(Dispatchers.IO) {
    // A null result from e_2.a throws NullPointerException here.
    val document = e_2.a(bytes)!!
    PdfSession(document, jX.e_2(document))
}

fun PdfSession.getPageCount(): Int = document.g()

/** Size of page [pageIndex]. */
fun PdfSession.getPageSize(pageIndex: Int): PdfPageSize =
    document.a(pageIndex).h().let { PdfPageSize(it.h(), it.i()) }

/**
 * Renders page [pageIndex] for a target width of [targetWidth] pixels,
 * on Dispatchers.Default. The resolution never drops below 36.
 */
suspend fun PdfSession.renderPage(pageIndex: Int, targetWidth: Int): D =
    withContext(Dispatchers.Default) {
        val pageWidthPoints = document.a(pageIndex).h().h()
        // 72 points make one PDF inch, so scale is pixels per inch; a 612-point page at 300 px
        // gives 35.3, raised to 36.
        val scale = (targetWidth * 72f / pageWidthPoints).coerceAtLeast(36f)
        val image = renderer.a(pageIndex, scale, jX.d.c)
        v.a(image)
    }

/**
 * Any exception from close is discarded, so this never throws.
 */
fun PdfSession.close() { try { document.close() } catch (e: Exception) {} }
