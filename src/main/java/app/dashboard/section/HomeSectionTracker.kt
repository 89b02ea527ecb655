package app.dashboard.section

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The types of the sections the dashboard shows now, in order, for whoever asks which are there. */
object HomeSectionTracker {
    private val _sections = MutableStateFlow<List<String?>>(emptyList())
    val sections: StateFlow<List<String?>> = _sections.asStateFlow()

    fun update(types: List<String?>) {
        _sections.value = types
    }
}
