package util

/** Cuts [text] to its first [maxLength] characters, as the notice cards cut their titles. */
fun truncate(text: String, maxLength: Int = 10): String = text.take(maxLength)
