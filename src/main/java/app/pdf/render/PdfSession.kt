/*
 * Pairs a loaded PDF document with the renderer built for it.
 */
package app.pdf.render

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer

class PdfSession(val document: PDDocument, val renderer: PDFRenderer)
