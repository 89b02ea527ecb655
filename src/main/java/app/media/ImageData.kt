/*
 * Encoded image bytes with optional size and preview, always typed JPEG.
 */
package app.media

class ImageData(
    val bytes: ByteArray,
    val width: Int?,
    val height: Int?,
    val preview: String?
) {
    val mimeType: String = "image/jpeg"
}
