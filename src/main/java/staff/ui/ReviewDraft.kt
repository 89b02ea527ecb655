package staff.ui

/** Draf borang semakan. */
data class ReviewDraft(
    val mode: String = "",
    val amount: String = "",
    val txn: String = "",
    val accessNow: Boolean = false,
    val reason: String = "",
    val sending: Boolean = false,
    val error: String? = null,
)
