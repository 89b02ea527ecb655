package app.spans

import model.TextSegment

/** The OTP form's resend line once the countdown has ended; the clickable part asks again. */
object ResendSpans {

    fun spans(): List<TextSegment> = listOf(
        TextSegment(text = "Didn't get the code? ", isClickable = false),
        TextSegment(text = "Resend", isClickable = true),
    )
}
