/*
 * Flattens a PDF into an annotated copy: each source page is rendered to an RGB image, which
 * becomes the full background of a same-size page in a new document, and that page's highlights,
 * strokes and text boxes are drawn over it as vector content. Annotation positions and sizes are
 * stored as fractions of the page and are scaled by the page's point size when drawn. Text boxes
 * are wrapped by splitIntoLines first, and the small helpers below write colour and graphics state
 * straight into the page's open content stream.
 */
package app.pdf.render

import app.annotation.history.AnnotationHistory
import androidx.compose.ui.graphics.toArgb
import java.awt.Color
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.util.Matrix

/**
 * Rasterizes every page of [session] at 72 dpi into a new document, draws the
 * highlights, strokes and text boxes from [history] on top of it and returns the
 * resulting PDF as a byte array.
 */
internal suspend fun renderPdf(
    session: PdfSession,
    history: AnnotationHistory,
): ByteArray = withContext(Dispatchers.Default) {
    val sourceDoc = session.document
    val renderer = session.renderer

    // Owned and closed by this function in the finally block, even when rendering or saving
    // throws; the source document is left open.
    val outputDoc = PDDocument()
    try {
        val helvetica = PDType1Font.HELVETICA

        repeat(sourceDoc.numberOfPages) { pageIdx ->
            val (widthPt, heightPt) = session.getPageSize(pageIdx)

            // At 72 dpi one image pixel equals one PDF point; the image is still stretched to the
            // page box when drawn.
            val image = renderer.renderImageWithDPI(pageIdx, 72f, ImageType.RGB)

            val newPage = PDPage(PDRectangle(widthPt, heightPt))
            outputDoc.addPage(newPage)

            val pdImage = LosslessFactory.createFromImage(outputDoc, image)
            PDPageContentStream(outputDoc, newPage).use { cs ->
                cs.drawImage(pdImage, 0f, 0f, widthPt, heightPt)

                // Pages beyond the end of history get no annotations and keep only the raster.
                val pageData = history.pages.getOrNull(pageIdx)

                // Annotation coordinates are fractions of the page with y growing downwards;
                // PDF coordinates grow upwards, hence the flips against heightPt.
                pageData?.highlights?.forEach { h ->
                    val r = h.rect
                    // Sets the fill colour, then a fill alpha of 0.38 so the page shows through,
                    // restored to 1 after the fill. For a 792pt tall page with top 0.1 and bottom
                    // 0.2, yTop is 712.8, ry is 633.6 and rh is 79.2.
                    setStrokeColor(cs, h.color.toArgb())
                    setLineWidth(cs, 0.38f)
                    val rx = r.left * widthPt
                    val yTop = heightPt - r.top * heightPt
                    val ry = heightPt - r.bottom * heightPt
                    val rw = (r.right - r.left) * widthPt
                    val rh = yTop - ry
                    cs.addRect(rx, ry, rw, rh)
                    cs.fill()
                    setLineWidth(cs, 1f)
                }

                pageData?.strokes?.forEach { stroke ->
                    val pts = stroke.points
                    // A single point cannot form a path, so such strokes are skipped.
                    if (pts.size < 2) return@forEach
                    // Sets the stroking colour used by cs.stroke(); the width scales with page
                    // width, so 0.005 of a 612pt page is 3.06pt.
                    setFillColor(cs, stroke.color.toArgb())
                    cs.setLineWidth(stroke.widthFraction * widthPt)
                    // Style 1 is round cap and round join in PDF, so segment ends and corners are
                    // rounded.
                    cs.setLineCapStyle(1)
                    cs.setLineJoinStyle(1)
                    val p0 = pts.first()
                    cs.moveTo(p0.x * widthPt, heightPt - p0.y * heightPt)
                    for (i in 1 until pts.size) {
                        val p = pts[i]
                        cs.lineTo(p.x * widthPt, heightPt - p.y * heightPt)
                    }
                    cs.stroke()
                }

                pageData?.textBoxes?.forEach { tb ->
                    val text = tb.text
                    if (text.isBlank()) return@forEach
                    // A fraction of page width, so text scales with the page: 0.02 on a 612pt page
                    // gives 12.24pt.
                    val fontSize = tb.fontSizeFraction * widthPt
                    val x = tb.rect.left * widthPt
                    val y = heightPt - tb.rect.top * heightPt
                    val maxWidth = (tb.rect.right - tb.rect.left) * widthPt
                    val leading = fontSize * 1.2f
                    val lines = splitIntoLines(text, helvetica, fontSize, maxWidth)
                    // Sets the non-stroking colour, which fills the glyphs.
                    setStrokeColor(cs, tb.color.toArgb())
                    cs.beginText()
                    cs.setFont(helvetica, fontSize)
                    for ((lineIdx, line) in lines.withIndex()) {
                        val lineY = y - fontSize - lineIdx * leading
                        cs.setTextMatrix(Matrix.getTranslateInstance(x, lineY))
                        // A line whose showText call throws is dropped and the remaining lines are
                        // still drawn.
                        runCatching { cs.showText(line) }
                    }
                    cs.endText()
                }
            }
        }

        val out = ByteArrayOutputStream()
        outputDoc.save(out)
        out.toByteArray()
    } finally {
        outputDoc.close()
    }
}

/**
 * Sets the non-stroking colour, used for fills and text; the alpha bits of the ARGB int are
 * ignored.
 */
private fun setStrokeColor(cs: PDPageContentStream, color: Int) {
    cs.setNonStrokingColor(Color(color, /* hasAlpha */ false))
}

/**
 * Sets the stroking colour, used for path outlines.
 */
private fun setFillColor(cs: PDPageContentStream, color: Int) {
    cs.setStrokingColor(Color(color, /* hasAlpha */ false))
}

/**
 * The value is written as the non-stroking alpha constant of a fresh graphics state, so it sets
 * the opacity of later fills and text.
 */
private fun setLineWidth(cs: PDPageContentStream, width: Float) {
    val graphicsState = PDExtendedGraphicsState()
    graphicsState.setNonStrokingAlphaConstant(width)
    cs.setGraphicsStateParameters(graphicsState)
}

/**
 * Greedy word wrap: words join the current line until its measured width exceeds maxWidth, then
 * the line is emitted and the word starts a new one. Each newline-separated paragraph yields at
 * least one entry, so an empty paragraph gives an empty line.
 */
private fun splitIntoLines(
    text: String,
    font: PDFont,
    fontSize: Float,
    maxWidth: Float,
): List<String> {
    val result = mutableListOf<String>()
    for (paragraph in text.split("\n")) {
        val words = paragraph.split(" ")
        var line = StringBuilder()
        for (word in words) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            val w = runCatching {
                // Glyph widths are in thousandths of an em, so 5000 units at 12pt is 60pt. A width
                // that fails to measure counts as 0, keeping the word on the line.
                font.getStringWidth(candidate) / 1000f * fontSize
            }.getOrDefault(0f)
            // The isNotEmpty check keeps a single word wider than maxWidth on its own line instead
            // of emitting an empty line.
            if (w > maxWidth && line.isNotEmpty()) {
                result += line.toString()
                line = StringBuilder(word)
            } else {
                line = StringBuilder(candidate)
            }
        }
        result += line.toString()
    }
    return result
}
