package connection

/** The state of the app's live connection to the institute's server. */
sealed class ConnectionStatus {
    data object Connecting : ConnectionStatus()

    data object Connected : ConnectionStatus()

    /** The connection is down: [title] says so in a word, [detail] what to do. */
    data class Problem(val title: String, val detail: String) : ConnectionStatus()
}
