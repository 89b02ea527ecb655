/*
 * Draws a courses section and a categories section, each as a header over a horizontal list. Each
 * list's items are drawn by an item-content object built from the section's list and the click
 * handler. Taps reach the caller through callbacks typed Any, so receivers must cast the values
 * back.
 */
package app.dashboard.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.CategoryResponseWrapper
import com.selvario.models.CourseResponseWrapper
import components.home.CoursesSectionHeader

/**
 * A row of courses under its header; a tap on an available course sends its id to [onCourseClick],
 * "view more" sends the section's id and title to [onAction].
 */
@Composable
fun CoursesSectionItem(
    section: CourseResponseWrapper,
    onCourseClick: (Any) -> Unit,
    onAction: (Any?, Any?, Any?, Any?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null course list draws an empty row, with the header still shown.
    val courses = section.courses.orEmpty()
    // Keyed on the list and the callback, so the row drawer is rebuilt only when either one
    // changes.
    val row = remember(courses, onCourseClick) { CourseItemContent(courses) { id -> onCourseClick(id) } }
    Column(modifier.fillMaxWidth()) {
        // View more shows only when showMore is true, and null counts as false. It sends the
        // section's id and title, with two nulls to fill onAction's four slots.
        CoursesSectionHeader(
            title = section.title,
            description = section.description,
            image = section.image,
            shouldShowMore = section.showMore == true,
            onViewMoreClick = { onAction(section.id, section.title, null, null) },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The row drawer gets the item scope and the index, and looks up the course itself.
            items(courses.size) { index -> row(this, index) }
        }
    }
}

/** A row of categories under its header; a tap sends the category's name and id. */
@Composable
fun CategorySectionItem(
    section: CategoryResponseWrapper,
    onCategoryClick: (Any?, Any?) -> Unit,
    onViewMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val categories = section.categories.orEmpty()
    // Keyed like the courses row: rebuilt when the categories or the callback change.
    val row = remember(categories, onCategoryClick) { CategoryItemContent(categories) { name, id -> onCategoryClick(name, id) } }
    Column(modifier.fillMaxWidth()) {
        // Unlike the courses header, view more here carries no data; onViewMore decides what to
        // send.
        CoursesSectionHeader(
            title = section.title,
            description = section.description,
            image = section.image,
            shouldShowMore = section.showMore == true,
            onViewMoreClick = onViewMore,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(categories.size) { index -> row(this, index) }
        }
    }
}
