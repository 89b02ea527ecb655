package support

/**
 * A code the user reads to the institute's support, with a way to open the log folder when the
 * code offers one. The status screens show it when [provider] gives one.
 */
class SupportCode(val value: String, val openLogs: (() -> Unit)? = null) {
    companion object {
        @Volatile
        var provider: (() -> SupportCode?)? = null
    }
}
