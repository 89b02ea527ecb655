package com.selvario.learn

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the learn area (daily questions, practice, progress by chapter) is switched on. */
data class LearnUiState(val enabled: Boolean = false)

private val learnUiState = MutableStateFlow(LearnUiState())

/**
 * The learn area's state as the results page reads it. The learn area is not in this build (see
 * LearnViewModel), so it stays switched off and the results page offers no progress link.
 */
fun LearnViewModel.uiState(): StateFlow<LearnUiState> = learnUiState.asStateFlow()
