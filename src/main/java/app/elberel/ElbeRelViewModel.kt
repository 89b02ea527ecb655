package app.elberel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.CourseData
import com.selvario.models.ErrorData
import com.selvario.models.SubcategoryItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** The screen's grid phases; the same four states as [ContentState]. */
internal typealias CourseGridPhase = ContentState

/** The paged course list of the selected subcategory. */
data class CoursePagingState(
    val items: List<CourseData> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasError: Boolean = false,
    val error: String? = null,
    val page: Int = 0,
    val hasMore: Boolean = false,
)

data class ElbeRelState(
    /** The title: the name the category was opened with, else the server's name for it. */
    val categoryName: String? = null,
    val subCategories: List<SubcategoryItem> = emptyList(),
    val selectedSubCategory: SubcategoryItem? = null,
    /** The category (with its subcategories) is loading. */
    val isLoading: Boolean = false,
    /** An error for the dialog over the screen. */
    val error: ErrorData? = null,
    val courses: CoursePagingState = CoursePagingState(),
)

/**
 * The courses of one category ([categoryId], titled [categoryName]): its subcategory chips, led by
 * an "All" chip, and the selected subcategory's courses, a page at a time.
 */
class ElbeRelViewModel(
    private val api: ElbeRelApi,
    private val categoryId: String,
    val categoryName: String?,
) : ViewModel() {

    private val _state = MutableStateFlow(ElbeRelState(categoryName = categoryName?.takeIf { it.isNotBlank() }))
    val state: StateFlow<ElbeRelState> = _state.asStateFlow()

    private var coursesJob: Job? = null
    private var categoryLoaded = false

    init {
        loadCategoryContent()
    }

    /** Loads the category's subcategories and the first page of all its courses. */
    fun loadCategoryContent() {
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val r = api.category(categoryId)) {
                is EnrollResult.Success -> {
                    categoryLoaded = true
                    val subs = r.data?.subCategories.orEmpty()
                    // The "All" chip (no id) leads whenever there is something to choose from.
                    val chips = if (subs.isEmpty()) emptyList() else listOf(SubcategoryItem()) + subs
                    _state.update {
                        it.copy(
                            isLoading = false, subCategories = chips, selectedSubCategory = chips.firstOrNull(),
                            categoryName = it.categoryName ?: r.data?.name,
                        )
                    }
                }
                is EnrollResult.Error -> _state.update {
                    it.copy(isLoading = false, error = r.error ?: ErrorData(title = "Could not load", message = r.message))
                }
            }
        }
        loadCourses()
    }

    fun onSubCategorySelected(item: SubcategoryItem) {
        _state.update { it.copy(selectedSubCategory = item) }
        loadCourses()
    }

    /** Loads the first page again (after a failure, with the category too when that failed). */
    fun retry() {
        if (!categoryLoaded) loadCategoryContent() else loadCourses()
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    private fun loadCourses() {
        coursesJob?.cancel()
        val sub = _state.value.selectedSubCategory?.id
        _state.update { it.copy(courses = CoursePagingState(isLoading = true)) }
        coursesJob = viewModelScope.launch {
            when (val r = api.courses(categoryId, sub, 1)) {
                is EnrollResult.Success -> _state.update {
                    it.copy(courses = CoursePagingState(
                        items = r.data?.items.orEmpty(),
                        page = r.data?.page ?: 1,
                        hasMore = r.data?.hasMore == true,
                    ))
                }
                is EnrollResult.Error -> _state.update {
                    it.copy(courses = CoursePagingState(hasError = true, error = r.message))
                }
            }
        }
    }

    /** The next page, unless one is loading or the last one is in. */
    fun loadMore() {
        val courses = _state.value.courses
        if (courses.isLoading || courses.isLoadingMore || !courses.hasMore) return
        val sub = _state.value.selectedSubCategory?.id
        _state.update { it.copy(courses = it.courses.copy(isLoadingMore = true)) }
        coursesJob = viewModelScope.launch {
            when (val r = api.courses(categoryId, sub, courses.page + 1)) {
                is EnrollResult.Success -> _state.update { st ->
                    val known = st.courses.items.mapNotNull { it.id }.toSet()
                    st.copy(courses = st.courses.copy(
                        items = st.courses.items + r.data?.items.orEmpty().filter { it.id == null || it.id !in known },
                        isLoadingMore = false,
                        page = r.data?.page ?: st.courses.page,
                        hasMore = r.data?.hasMore == true,
                    ))
                }
                // The loaded pages stay; the failure goes to the dialog.
                is EnrollResult.Error -> _state.update {
                    it.copy(
                        courses = it.courses.copy(isLoadingMore = false),
                        error = r.error ?: ErrorData(title = "Could not load more", message = r.message),
                    )
                }
            }
        }
    }
}
