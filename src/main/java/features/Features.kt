package features

/** Whether the profile hides its Downloads entry. The desktop app keeps offline downloads, so no. */
fun isDownloadsHidden(): Boolean = false
