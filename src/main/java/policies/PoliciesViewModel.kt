package policies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.misc.enrollCall
import com.selvario.misc.toErrorData
import com.selvario.models.ErrorData
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

/** The heading and markdown body of one policy page. */
@Serializable
data class PolicyTerms(
    val heading: String? = null,
    val body: String? = null,
)

/** One policy page as the server sends it: the bar's title and the terms. */
@Serializable
data class PolicyPage(
    val title: String? = null,
    val terms: PolicyTerms? = null,
)

data class PoliciesUiState(
    val title: String = "",
    val terms: PolicyTerms? = null,
    val error: ErrorData? = null,
)

/**
 * The policy page's state (the name the screen gives it). [policyType] is the route's 1, 2 or 3
 * (privacy policy, terms and conditions, contact us); the page is asked for when made and again
 * on [refresh].
 */
class ForgotPasswordViewModel(
    private val policyType: Int,
    private val client: HttpClient,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PoliciesUiState())
    val uiState: StateFlow<PoliciesUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        _uiState.update { it.copy(error = null) }
        viewModelScope.launch {
            when (val result = client.enrollCall<PolicyPage> { get("api/policies/$policyType") }) {
                is EnrollResult.Success -> _uiState.update {
                    it.copy(title = result.data?.title.orEmpty(), terms = result.data?.terms)
                }
                is EnrollResult.Error -> _uiState.update {
                    it.copy(error = result.toErrorData("Could not load the page"))
                }
            }
        }
    }
}
