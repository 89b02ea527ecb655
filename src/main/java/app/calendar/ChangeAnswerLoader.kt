package app.calendar

import androidx.compose.runtime.MutableState
import com.selvario.hr.HrActions
import com.selvario.hr.HrChange
import com.selvario.hr.HrChangeAnswer
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that applies [change] through [actions] and writes the outcome back into
 * Compose state: the answer on success (an empty one when none came back), otherwise the
 * failed result.
 */
internal class ChangeAnswerLoader(
    private val actions: HrActions,
    private val change: HrChange,
    private val loading: MutableState<Boolean>,
    private val response: MutableState<HrActions.HrChangeResult<HrChangeAnswer>?>,
    private val answer: MutableState<HrChangeAnswer?>
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        loading.setLoading(true)
        // Clears any earlier failed result before the call, so an old error is not shown while the
        // new request is loading.
        response.setChangeAnswerResponse(null)
        val result = actions.applyChange(change)
        // Loading ends before either outcome is written, on success and on failure alike.
        loading.setLoading(false)
        if (result.isSuccess) {
            // A success with no value still gives a non-null, empty answer.
            answer.setChangeAnswer(result.value ?: HrChangeAnswer())
        } else {
            response.setChangeAnswerResponse(result)
        }
    }
}
