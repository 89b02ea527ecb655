package submission

/** What a test's submission tells its screen. */
sealed class SubmitEvent {
    /** The attempt is scored; [resultId] opens its result. */
    data class ResultReady(val resultId: String?) : SubmitEvent()

    /** The answers are handed in, to be marked later. */
    data object Finished : SubmitEvent()
}
