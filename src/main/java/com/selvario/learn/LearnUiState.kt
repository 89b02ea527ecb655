package com.selvario.learn

import kotlinx.coroutines.flow.StateFlow

/** Whether the learn area (daily questions, practice, progress by chapter) is switched on. */
data class LearnUiState(val enabled: Boolean = false)

/**
 * The learn area's state as the results page reads it: switched on once the learn home says so.
 * Loads the learn home if no card has loaded it yet.
 */
fun LearnViewModel.uiState(): StateFlow<LearnUiState> {
    reload(false)
    return learnUiState
}
