/*
 * Always refreshes the goods screen first. Only when submission is requested and the pending
 * selection is neither null nor blank does it submit that selection under the key. It then
 * finishes only if the current enrollment state reports the user as enrolled.
 */
package app.ui.coursedetails

import com.selvario.goods.GoodsScreensKt
import state.Provider

class AnswerSaveCoroutine(
    private val goods: GoodsScreensKt,
    private val shouldSubmit: Boolean,
    private val viewModel: AppColors,
    private val key: String,
    private val enrollmentState: Provider<CourseEnrollmentState>
) {
    operator fun invoke() {
        goods.refresh()
        shouldSubmit.takeIf { it }
            ?.let { viewModel.pendingSelection() }
            ?.takeIf { it.isNotBlank() }
            ?.let {
                goods.submit(key, viewModel.pendingSelection()!!)
                currentDetailsOf(enrollmentState).isEnrolled()
                    .takeIf { it }
                    ?.let { goods.finish() }
            }
    }
}
