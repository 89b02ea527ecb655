package app.pdf.render

import jx.e_2

/**
 * openDocument builds renderer from this same document, so both refer to one file.
 */
class PdfSession(val document: e_2, val renderer: jX.e_2)
