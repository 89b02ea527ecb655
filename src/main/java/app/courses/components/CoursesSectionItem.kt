package app.courses.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selvario.models.CourseResponseWrapper

/**
 * The dashboard's course row (app.dashboard.component.CoursesSectionItem) under the name and call
 * forms of the course detail page, which passes two display flags the row has no use for.
 */
@Composable
fun CoursesSectionItem(
    section: CourseResponseWrapper,
    onCourseClick: (String) -> Unit,
    showMore: Boolean = true,
    isHorizontal: Boolean = true,
    onItemClick: (Any?, Any?, Any?, Any?) -> Unit,
    modifier: Modifier = Modifier,
) = app.dashboard.component.CoursesSectionItem(
    section = section,
    onCourseClick = { id -> onCourseClick(id.toString()) },
    onAction = onItemClick,
    modifier = modifier,
)
