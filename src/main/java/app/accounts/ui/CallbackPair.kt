package app.accounts.ui

/**
 * Holds the two callbacks a screen uses; go takes the page key and its optional argument.
 */
class CallbackPair(
    val back: () -> Unit,
    val go: (String, String?) -> Unit
)
