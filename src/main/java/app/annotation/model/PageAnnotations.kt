package app.annotation.model

import Z.bE
import ao.u

/** All annotation items for one page. */
class PageAnnotations {
    /**
     * Each item kind has its own collection, built at construction.
     */
    val strokes: u<PageStroke> = bE.e()
    val highlights: u<PageHighlight> = bE.e()
    val textBoxes: u<PageTextBox> = bE.e()
}
