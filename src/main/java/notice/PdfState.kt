/*
 * States of one PDF load: in progress, failed, or loaded bytes.
 */
package notice

sealed interface PdfState {
    data object Loading : PdfState
    data object Failed : PdfState
    data class Ready(val bytes: ByteArray) : PdfState
}
