package app.coursedetails.state

import com.selvario.models.ChaptersWrapper
import com.selvario.models.ContentType
import com.selvario.models.CourseDetailContent
import com.selvario.models.ErrorData

/**
 * What the course detail screen shows. [contents] stays null until the first load answers.
 * [sectionToggles] holds the collapsible chapter sections the user has opened or closed, by id.
 */
data class CourseDetailUiState(
    val contents: List<CourseDetailContent>? = null,
    val isLoading: Boolean = false,
    val isEnrolled: Boolean = false,
    val error: ErrorData? = null,
    val isSearchActive: Boolean = false,
    val sectionToggles: Map<String, Boolean> = emptyMap(),
    val expandedChapterIds: Set<String> = emptySet(),
    val loadingChapterIds: Set<String> = emptySet(),
    val expandedFaqIds: Set<String> = emptySet(),
)

/** Whether [section] stays in the list while searching in the course: only chapters do. */
fun matchesSearch(section: CourseDetailContent): Boolean =
    ContentType.fromValue(section.type) == ContentType.CHAPTERS

/**
 * Whether a chapters section shows its chapters: a section that can't collapse always does; a
 * collapsible one follows the user's toggle, open until toggled.
 */
fun isChaptersExpanded(wrapper: ChaptersWrapper, sectionId: String?, toggles: Map<String, Boolean>): Boolean =
    wrapper.collapsible != true || (sectionId?.let { toggles[it] } ?: true)
