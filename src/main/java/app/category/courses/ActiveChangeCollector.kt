/*
 * Collects a Boolean flow and asks the view model to reload its courses each time true arrives;
 * false is ignored.
 */
package app.category.courses

import kotlinx.coroutines.flow.FlowCollector

class ActiveChangeCollector(
    val scope: ElbeRelViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(isActive: Boolean) {
        if (isActive) {
            scope.reloadCourses()
        }
    }
}
