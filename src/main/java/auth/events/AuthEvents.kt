package auth.events

/*
 * One-off events the sign-in view models send their screens (collected in a LaunchedEffect).
 * Two families, as the screens name them.
 */

sealed interface UiEvent {
    /** Sign-up details are fine: go on to create the password. */
    data object NavigateToCreatePassword : UiEvent

    /** Forgot-password details are fine: go on to create the new password. */
    data object Submit : UiEvent

    /** The code was right and the user is signed in: open home. */
    data object NavigateToMain : UiEvent
}

sealed interface ChapterEvent {
    /** Signed in: open home. */
    data object NavigateToMain : ChapterEvent

    /** The code was sent: go on to enter it. */
    data object Submitted : ChapterEvent
}
