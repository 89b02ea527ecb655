package app.accounts.ui

/**
 * Holds the two callbacks a screen uses; go takes two optional strings.
 */
class CallbackPair(
    val back: () -> Unit,
    val go: (String?, String?) -> Unit
)
