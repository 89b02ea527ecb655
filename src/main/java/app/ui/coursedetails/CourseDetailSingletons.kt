package app.ui.coursedetails

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Cached composable lambdas for the course detail screen's in-course search field.
 *
 * Neither lambda captures screen state, so a single shared instance is reused
 * across recompositions.
 */
object CourseDetailSingletons {

  // Leading icon for the in-course search field.
  val searchInCourseLambda: @Composable () -> Unit = @Composable {
    // Screen readers announce this description; a null value would leave the icon unannounced.
    Icon(Icons.Filled.Search, contentDescription = "Search in this course")
  }

  // Placeholder text for the in-course search field.
  val searchInCoursePlaceholderLambda: @Composable () -> Unit = @Composable {
    // No style is set here, so the text field's own placeholder color and typography apply.
    Text("Search in course")
  }
}
