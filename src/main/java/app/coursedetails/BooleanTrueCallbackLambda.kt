/*
 * Suspending block that calls viewModel.handleResult(true) only when the flag is exactly true;
 * false and null do nothing.
 */
package app.coursedetails

import kotlinx.coroutines.CoroutineScope

internal class BooleanTrueCallbackLambda(private val flag: Boolean?, private val viewModel: CourseDetailViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        if (flag == true) { viewModel.handleResult(true) }
    }
}
