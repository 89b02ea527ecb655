package answerdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.AnswerDetailResponse
import com.selvario.models.ErrorData
import courses.api.Courses2Api
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** What the answer page shows. */
data class AnswerDetailUiState(
    val isLoading: Boolean = false,
    val response: AnswerDetailResponse? = null,
    val error: ErrorData? = null,
)

/** One answered question ([questionNumber]) of the user's attempt at test [testId]. */
class AnswerDetailViewModel(
    private val api: Courses2Api,
    private val testId: String,
    private val questionNumber: Int,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AnswerDetailUiState())
    val uiState: StateFlow<AnswerDetailUiState> = _uiState.asStateFlow()

    private var job: Job? = null

    init {
        load()
    }

    fun retry() = load()

    /** The error dialog was closed: the error goes, whatever the page shows stays. */
    fun navigateBack() = clearError()

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    private fun load() {
        job?.cancel()
        _uiState.update { it.copy(isLoading = true, error = null) }
        job = viewModelScope.launch {
            when (val result = api.answer(testId, questionNumber)) {
                is EnrollResult.Success -> _uiState.update { it.copy(isLoading = false, response = result.data) }
                is EnrollResult.Error -> _uiState.update {
                    it.copy(isLoading = false, error = result.error ?: ErrorData(title = "Question", message = result.message))
                }
            }
        }
    }
}
