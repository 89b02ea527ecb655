/*
 * Media size, duration and bytes; all start null, settable only inside this class.
 */
package app.media

class MediaMetadata {
    var width: Int? = null
        private set
    var height: Int? = null
        private set
    var duration: Long? = null
        private set
    var bytes: ByteArray? = null
        private set
}
