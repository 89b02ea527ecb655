package app.coursedetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coursedetails.state.CourseDetailUiState
import app.ui.coursedetails.ChapterProgressItem
import com.selvario.audio.AudioCatalog
import com.selvario.models.ChapterContent
import com.selvario.models.ContentType
import com.selvario.models.CourseType
import com.selvario.models.ErrorData
import com.selvario.models.PricingType
import com.selvario.models.PricingWrapper
import courses.api.CourseDetailApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/**
 * The course detail page: loads the course's sections, opens chapters (their items are fetched on
 * first open), FAQ answers and collapsible sections, and turns taps into navigation, which the
 * screen receives through [handleNavigation]. Buying goes to the payment screen; the course counts
 * as bought only when the server says so on the next load.
 */
class CourseDetailViewModel(
    private val api: CourseDetailApi,
    val courseId: String?,
    courseType: String?,
) : ViewModel() {

    val courseType: CourseType = CourseType.fromValue(courseType)

    private val _uiState = MutableStateFlow(CourseDetailUiState())
    val uiState: StateFlow<CourseDetailUiState> = _uiState.asStateFlow()

    /** The loaded items of each opened chapter, by chapter id. */
    private val chapterItems = MutableStateFlow<Map<String, List<ChapterContent>>>(emptyMap())

    private val navigation = Channel<Navigation>(Channel.BUFFERED)

    private sealed interface Navigation {
        data object Back : Navigation
        data class Video(val url: String, val title: String) : Navigation
        data class Pdf(val url: String, val title: String, val courseName: String? = null) : Navigation
        data class Payment(val itemId: String, val amount: String, val type: String) : Navigation
        data class Test(val testId: String, val title: String, val courseId: String) : Navigation
        data class Instructor(val id: String) : Navigation
        data class Course(val id: String, val type: String) : Navigation
    }

    /**
     * Loads the page. Without [force] a page already loaded is kept; a payment result (true) or a
     * retry loads it again, keeping what is on screen until the answer comes.
     */
    fun load(force: Boolean = false) {
        val id = courseId ?: return
        if (!force && _uiState.value.contents != null) return
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = api.courseDetail(id)) {
                is EnrollResult.Success -> {
                    val enrolled = result.data?.isEnrolled == true
                    // Items fetched before enrolling were locked; fetch them again.
                    if (enrolled != _uiState.value.isEnrolled) chapterItems.value = emptyMap()
                    _uiState.update {
                        it.copy(
                            contents = result.data?.contents.orEmpty(),
                            isEnrolled = enrolled,
                            isLoading = false,
                            expandedChapterIds = if (enrolled != it.isEnrolled) emptySet() else it.expandedChapterIds,
                        )
                    }
                }
                is EnrollResult.Error -> _uiState.update { it.copy(isLoading = false, error = errorOf(result)) }
            }
        }
    }

    /** A payment's outcome handed back to the page: a successful one loads the page again. */
    fun handleResult(isPaid: Boolean) {
        if (isPaid) load(force = true)
    }

    /**
     * Sends the page's navigation to the screen's callbacks until the screen leaves; suspends for
     * that whole time.
     */
    suspend fun handleNavigation(
        goSystemBack: () -> Unit,
        goVideoViewer: (String, String) -> Unit,
        goPdfViewer: (String, String, String?) -> Unit,
        goPaymentScreen: (String, String, String) -> Unit,
        goTestInstruction: (String, String, String) -> Unit,
        goInstructorScreen: (String) -> Unit,
        goCourseDetail: (String, String) -> Unit,
    ) {
        for (event in navigation) {
            when (event) {
                Navigation.Back -> goSystemBack()
                is Navigation.Video -> goVideoViewer(event.url, event.title)
                is Navigation.Pdf -> goPdfViewer(event.url, event.title, event.courseName)
                is Navigation.Payment -> goPaymentScreen(event.itemId, event.amount, event.type)
                is Navigation.Test -> goTestInstruction(event.testId, event.title, event.courseId)
                is Navigation.Instructor -> goInstructorScreen(event.id)
                is Navigation.Course -> goCourseDetail(event.id, event.type)
            }
        }
    }

    /** Opens or closes a chapter; its items are fetched the first time it opens. */
    fun toggleChapter(chapterId: String) {
        val state = _uiState.value
        if (chapterId in state.expandedChapterIds) {
            _uiState.update { it.copy(expandedChapterIds = it.expandedChapterIds - chapterId) }
            return
        }
        _uiState.update { it.copy(expandedChapterIds = it.expandedChapterIds + chapterId) }
        if (chapterId in chapterItems.value || chapterId in state.loadingChapterIds) return
        val id = courseId ?: return
        _uiState.update { it.copy(loadingChapterIds = it.loadingChapterIds + chapterId) }
        viewModelScope.launch {
            val result = api.chapterContents(id, chapterId)
            if (result is EnrollResult.Success) {
                chapterItems.update { it + (chapterId to result.data?.items.orEmpty()) }
            }
            _uiState.update {
                it.copy(
                    loadingChapterIds = it.loadingChapterIds - chapterId,
                    // A chapter that could not be fetched closes again, with the error shown.
                    expandedChapterIds = if (result is EnrollResult.Error) it.expandedChapterIds - chapterId else it.expandedChapterIds,
                    error = (result as? EnrollResult.Error)?.let(::errorOf) ?: it.error,
                )
            }
        }
    }

    /** The rows of an open chapter, each with whether it is the chapter's last. */
    fun getFlattenedItems(chapterId: String): List<Pair<ChapterProgressItem, Boolean>> {
        val items = chapterItems.value[chapterId].orEmpty()
        val title = chapterTitle(chapterId)
        var depth = 0
        return items.mapIndexed { index, item ->
            // Items after a heading sit one level under it.
            val row = ChapterProgressItem(item, title, if (item.type == "heading") 0 else depth)
            if (item.type == "heading") depth = 1
            row to (index == items.lastIndex)
        }
    }

    /** Opens a chapter's item by its type; a locked one asks to enrol instead. */
    fun onItemClick(chapterId: String, chapterTitle: String, contentId: String?, contentTitle: String?) {
        val item = chapterItems.value[chapterId]?.firstOrNull { it.id == contentId } ?: return
        val title = item.title ?: contentTitle.orEmpty()
        if (item.type == "heading") return
        val url = item.url
        if (item.isLocked == true || (url.isNullOrBlank() && item.type != "test")) {
            showError("Enroll to continue", "\"$title\" in $chapterTitle opens once you are enrolled in this course.")
            return
        }
        val event = when (item.type) {
            "video" -> Navigation.Video(url!!, title)
            "pdf" -> Navigation.Pdf(url!!, title, _uiState.value.contents?.firstNotNullOfOrNull { it.title?.title })
            "test" -> Navigation.Test(contentId.orEmpty(), title, courseId.orEmpty())
            // The audio host plays the lesson's audio (or opens its book).
            "audio" -> return AudioCatalog.open(contentId.orEmpty())
            else -> return
        }
        navigation.trySend(event)
    }

    fun toggleFaq(faqId: String) {
        _uiState.update {
            it.copy(expandedFaqIds = if (faqId in it.expandedFaqIds) it.expandedFaqIds - faqId else it.expandedFaqIds + faqId)
        }
    }

    /** Opens or closes a collapsible chapters section that is now [isExpanded]. */
    fun toggleSection(sectionId: String, isExpanded: Boolean) {
        _uiState.update { it.copy(sectionToggles = it.sectionToggles + (sectionId to !isExpanded)) }
    }

    /** A related course: its own detail page. */
    fun onCourseClick(courseId: String) {
        navigation.trySend(Navigation.Course(courseId, CourseType.COURSE.name))
    }

    fun goInstructorScreen(instructorId: String) {
        if (instructorId.isNotBlank()) navigation.trySend(Navigation.Instructor(instructorId))
    }

    /** The Continue button of a plan card. */
    fun onPriceContinueClick(plan: PricingWrapper) = enroll(plan)

    /**
     * Enrols under [plan]: a free plan is enrolled by the server and the page loads again; a paid
     * one opens the payment screen with what the server asks to be paid.
     */
    fun enroll(plan: PricingWrapper) {
        val id = courseId ?: return
        val planId = plan.id ?: return
        viewModelScope.launch {
            when (val result = api.enroll(id, planId)) {
                is EnrollResult.Success -> {
                    val answer = result.data
                    if (answer?.paymentRequired == true) {
                        navigation.trySend(
                            Navigation.Payment(
                                answer.itemId ?: id,
                                answer.amount ?: (plan.discountedPrice ?: plan.price ?: 0.0).toString(),
                                answer.paymentType ?: courseType.name,
                            )
                        )
                    } else if (answer?.isEnrolled == true || plan.priceType == PricingType.FREE) {
                        load(force = true)
                    }
                }
                is EnrollResult.Error -> _uiState.update { it.copy(error = errorOf(result)) }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    private fun chapterTitle(chapterId: String): String =
        _uiState.value.contents.orEmpty()
            .filter { ContentType.fromValue(it.type) == ContentType.CHAPTERS }
            .flatMap { it.chapters?.chapterList.orEmpty() }
            .firstOrNull { it.id == chapterId }?.title.orEmpty()

    private fun showError(title: String, message: String) {
        _uiState.update { it.copy(error = ErrorData(title = title, message = message)) }
    }

    private fun errorOf(error: EnrollResult.Error): ErrorData =
        error.error ?: ErrorData(title = "Something went wrong", message = error.message)
}
