package com.selvario.chat

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the chat asks the home dashboard to do next: show a section ("progress", "practice",
 * "daily", "today_test") or run a search. The dashboard reads each and sets it back to null.
 */
object ChatControllerHolder {
    val pendingSection = MutableStateFlow<String?>(null)
    val pendingSearchQuery = MutableStateFlow<String?>(null)

    /** The section an option picked in the chat asks for (the graph's selectOption). */
    fun selectedOption(): MutableStateFlow<String?> = pendingSection
}
